/*
 * A LinearLayoutManager whose layout pass catches any Throwable from the superclass, prints its
 * stack trace and returns instead of propagating it. The static create overloads default to
 * vertical orientation and no reversed layout.
 */
package qsbk.app.core.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SafeLinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(androidx.recyclerview.widget.RecyclerView.Recycler recycler, androidx.recyclerview.widget.RecyclerView.State state) {
        // Catching Throwable includes errors as well as exceptions, so a failing pass simply ends
        // after printing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static SafeLinearLayoutManager create(@NonNull Context context) {
        return create(context, RecyclerView.VERTICAL);
    }

    public static SafeLinearLayoutManager create(@NonNull Context context, @RecyclerView.Orientation int orientation) {
        return create(context, orientation, false);
    }

    public static SafeLinearLayoutManager create(@NonNull Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
        return new SafeLinearLayoutManager(context, orientation, reverseLayout);
    }
}
