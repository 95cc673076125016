/*
 * Callback for a row being moved by touch from one adapter position to another.
 */
package qsbk.app.remix.ui.user.edit;

public interface ItemTouchMoveListener {
    void onItemTouchMove(int fromPosition, int toPosition);
}
