/*
 * Callback for a tab click that carries no arguments.
 */
package qsbk.app.core.widget;

public interface TabClickListener {
    void onTabClick();
}
