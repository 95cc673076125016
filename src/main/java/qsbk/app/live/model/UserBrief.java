/*
 * Plain user record of short-named fields with no serialization annotations.
 */
package qsbk.app.live.model;

public class UserBrief {

    public String n;

    public String a;

    public int l;

    public int la;

    public long p_id;

    public long s;

    public long s_id;

    public String i;

}
