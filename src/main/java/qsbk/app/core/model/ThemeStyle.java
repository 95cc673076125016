/*
 * Plain data holder of eleven string fields, with no methods.
 */
package qsbk.app.core.model;

public class ThemeStyle {
    public String t;
    public String m;
    public String d;
    public String l;
    public String zm;
    public String c;
    public String z;
    public String r;
    public String a;
    public String la;
    public String ra;
}
