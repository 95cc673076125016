/*
 * Groups a list of user extra items under one field name.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

public class UserExtra implements Serializable {

    public int n;
    public String field; //对应字段名称
    public List<UserExtraItem> items;
    public int show_icon;
}
