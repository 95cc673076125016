/*
 * Gives each RecyclerView row a click listener while it is attached and clears it on detach. Every
 * tap then goes to the one ItemClickListener set on the helper, together with the row's adapter
 * position. The listener is read at tap time, so it can be set or replaced at any point after
 * addTo.
 */
package qsbk.app.feed.widget.imagepicker.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: each row attached to the list reports a tap with its position.
 */
public class RecyclerPickHelper {

    public interface ItemClickListener {
        void onItemClicked(RecyclerView recycler, int position, View view);
    }

    private final RecyclerView mRecyclerView;
    private ItemClickListener mItemClickListener;

    private RecyclerPickHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // This replaces any click listener already on the row's view.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at tap time, so it follows inserts and moves.
                        // A row with no adapter position gives NO_POSITION, and its tap is
                        // dropped.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                            mItemClickListener.onItemClicked(mRecyclerView, position, v);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public static RecyclerPickHelper addTo(RecyclerView recyclerView) {
        return new RecyclerPickHelper(recyclerView);
    }

    public RecyclerPickHelper setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }
}
