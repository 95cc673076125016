/*
 * One profile extra item with its options and chosen values; ty starts at 1 in both constructors.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

public class UserExtraItem implements Serializable{

    public String pid;
    public String name;//显示的名称
    public int ty=1;
    public List<UserExtraOption> items;

    public List<UserExtraValue> v;

    public String icon;
    public String fcolor;
    public String color;

    public UserExtraItem(){

    }

    /**
     * Leaves items, v and the styling fields null.
     */
    public UserExtraItem(String pid,String name){
        this.pid=pid;
        this.name=name;
    }
}
