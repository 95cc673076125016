/*
 * Insets grid items that take a single span, alternating by adapter position rather than by
 * column. Items spanning more than one column get no inset, and so does every item while the list
 * is null or empty. The layout manager must be a GridLayoutManager, because it is cast without a
 * check.
 */
package qsbk.app.remix.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
	private int mSpace;
	private List mItems;
	public SpaceDecoration(int space, List items) {
		this.mItems = items;
		this.mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int itemPosition = parent.getChildAdapterPosition(view);
		GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
		GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
		boolean isLastSpan = lookup.getSpanSize(itemPosition) == 1;
		if (!isLastSpan) {
			outRect.set(0, 0, 0, 0);
		}else {
			if(mItems == null || mItems.size() == 0){
				outRect.set(0, 0, 0, 0);
			}else{
				int gridCt = gridLayoutManager.getSpanCount();
				lookup.getSpanIndex(itemPosition, gridCt);
				// Example: with space 8, even positions get (2, 4, 8, 0) and odd positions get (8,
				// 4, 2, 0) as left, top, right, bottom.
				switch (itemPosition % 2) {
					case 0:
						outRect.set(mSpace * 1 / 4, mSpace/2, mSpace, 0);
						break;
					case 1:
						outRect.set(mSpace, mSpace/2, mSpace / 4, 0);
						break;
				}
			}
		}
	}
}
