/*
 * Plain data holder of eight string fields; it has no methods.
 */
package qsbk.app.core.model;

public class ColorTheme {
    public String t;
    public String ftc;
    public String b_bg;
    public String fbc;
    public String a_bg;
    public String a_fg;
    public String nc;
    public String ucc;
}
