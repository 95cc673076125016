/*
 * Contract for objects that report their tab index as a string.
 */
package qsbk.app.core.widget;

public interface TabIndexable {
    String getTabIndex();
}
