package qsbk.app.feed.widget.dragimage;

/** Told when a dragged picture of the gallery list moves from one position to another. */
public interface ItemMoveListener {
    void itemTouchOnMove(int oldPosition, int newPosition);
}
