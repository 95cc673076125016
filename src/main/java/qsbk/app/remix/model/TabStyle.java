/*
 * Plain field holder for a tab's colors, name, icons, position index and key.
 */
package qsbk.app.remix.model;

/**
 * Tab图片资源
 */
public class TabStyle {
    public String normalcolor;
    public String selectedcolor;
    public String name;
    public String icon;
    public String selectedicon;
    public int index;
    public String key;
}
