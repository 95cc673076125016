/*
 * Plain data holder of five string fields, with no behaviour.
 */
package qsbk.app.core.model;

public class CardInfo {
    public String c;
    public String cd;
    public String ce;
    public String cu;
    public String u;
}
