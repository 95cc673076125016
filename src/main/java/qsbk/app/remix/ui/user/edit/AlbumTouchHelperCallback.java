/*
 * Sets the drag-and-drop rules for the album grid. A long press on a photo starts a drag, and item
 * swiping is turned off. The add-photo entry can't be dragged, and while it is the last item
 * nothing can be dropped onto it. Each accepted move goes to the ItemTouchMoveListener, which must
 * reorder the backing data and notify the adapter; this callback changes no data itself.
 */
package qsbk.app.remix.ui.user.edit;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class AlbumTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Set once in the constructor; it receives every move that onMove accepts.
     */
    ItemTouchMoveListener callbackItemTouch;

    public AlbumTouchHelperCallback(ItemTouchMoveListener callbackItemTouch) {
        this.callbackItemTouch = callbackItemTouch;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        int type = recyclerView.getAdapter().getItemViewType(position);
        // View type 1 matches EditAlbumAdapter.TYPE_ADD_GALLERY, so the add entry gets zero flags
        // and never starts a drag.
        if (type == 1) {
            //如果是addphoto，返回0,不对它进行touch
            return 0;
        }
        //首先判断recyclerView是gridView还是普通的列表
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //允许上下左右移动
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            //允许上下拖动，左右滑动
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        //交换位置

        int fromPosition = viewHolder.getAdapterPosition();
        // 如果是最后一个，且是TYPE_ADD，那么就不能移动
        if (fromPosition == recyclerView.getAdapter().getItemCount() - 1 &&
                recyclerView.getAdapter().getItemViewType(fromPosition) == EditAlbumAdapter.TYPE_ADD_GALLERY) {
            // Moving the trailing add entry is refused, even if getMovementFlags has already let a
            // drag begin.
            return false;
        }

        int toPosition = target.getAdapterPosition();
        // The same test on the target keeps photos from being dropped over the trailing add entry,
        // so that entry stays last; with 5 items, a drop onto position 4 returns false.
        if (toPosition == recyclerView.getAdapter().getItemCount() - 1
                && recyclerView.getAdapter().getItemViewType(toPosition) == EditAlbumAdapter.TYPE_ADD_GALLERY) {
            return false;
        }

        // Returning true tells ItemTouchHelper the move took place, so the listener must already
        // have swapped the data and notified the adapter.
        callbackItemTouch.onItemTouchMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

}
