/*
 * Record that adds ten short-named string, int and long fields to IdHolder's i.
 */
package qsbk.app.live.model;

public class LiveRecord extends IdHolder {

    public String a;
    public String n;
    public String t;
    public long g;
    public String m;
    public int lr;
    public int yr;
    public long c;
    public long d;
    public long b;

}
