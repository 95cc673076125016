/*
 * Pairs an id with a value string v, set through the two-argument constructor or directly.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class UserExtraValue implements Serializable {
    public String id;
    public String v;

    public UserExtraValue() {

    }

    public UserExtraValue(String id,String v){
        this.id=id;
        this.v=v;
    }
}
