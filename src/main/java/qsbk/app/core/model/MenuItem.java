package qsbk.app.core.model;

import java.io.Serializable;

/** One entry of a share grid: icon, title, the code it answers with, and whether it is selected. */
public class MenuItem implements Serializable {
    public int iconResId;
    public String title;
    public int resultCode;
    public boolean selected;

    public MenuItem(int iconResId, String title, int resultCode) {
        this(iconResId, title, resultCode, false);
    }

    public MenuItem(int iconResId, String title, int resultCode, boolean selected) {
        this.iconResId = iconResId;
        this.title = title;
        this.resultCode = resultCode;
        this.selected = selected;
    }
}
