/*
 * Payload of eleven string fields and one long, i, mapped under their own short names.
 */
package qsbk.app.live.model;

public class ShareInfoContent extends LiveBaseContent {
    public String t;
    public String s;
    public String p;
    public String sc;
    public String hw;
    public String ec;
    public String h;
    public String uc;
    public String a;
    public String ac;

    public String g;
    public long i;
}
