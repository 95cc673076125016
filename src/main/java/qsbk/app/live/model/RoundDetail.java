/*
 * Round payload that extends RoundStats with a UserInfo and six short-named fields.
 */
package qsbk.app.live.model;

public class RoundDetail extends RoundStats {
    public String n;

    public int i;
    public int t;
    public UserInfo u;
    public String p;

    public int c;
    public int b;
}
