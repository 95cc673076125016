/*
 * Callback that receives the selected tab's index as a string.
 */
package qsbk.app.core.widget;

public interface TabSelectListener {
    void onTabIndexSelected(String tabIndex);
}
