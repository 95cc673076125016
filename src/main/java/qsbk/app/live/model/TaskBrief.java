/*
 * Plain holder of short-named string, long, boolean and int fields, with no methods.
 */
package qsbk.app.live.model;

public class TaskBrief {
    public String n;
    public String t;
    public String a;
    public long   c;
    public long   p;
    public long   fi;
    public long   i;
    public boolean l;
    public int  s;
    public int e;
}
