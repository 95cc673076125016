/*
 * Holds two int values, text and icon, passed to the constructor.
 */
package qsbk.app.remix.model;

public class TextIconItem {
    public int text;
    public int icon;

    public TextIconItem(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }
}
