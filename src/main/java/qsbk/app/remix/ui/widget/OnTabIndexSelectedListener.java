/*
 * Callback that receives the name of the selected tab.
 */
package qsbk.app.remix.ui.widget;

public interface OnTabIndexSelectedListener {
    void onTabIndexSelected(String tabName);
}
