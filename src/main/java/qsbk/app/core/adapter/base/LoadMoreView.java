/*
 * Drives the footer shown while a list pages in more data. A subclass names a layout and the ids
 * of its loading, fail and end views, and convert shows only the views whose bit is set in the
 * current status. The default status 0 hides all three. The end-gone flag, together with whether
 * an end view id exists, decides isEndGone.
 */
package qsbk.app.core.adapter.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 加载更多View
 */
public abstract class LoadMoreView {
    /**
     * The statuses are single bits (1, 2, 4), so convert tests each with a mask; for status 4, 4&1
     * and 4&2 are 0 and 4&4 is 4, so only the end view shows.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_END = 4;
    private int mStatus = STATUS_DEFAULT;
    private boolean mEndGone = false;

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    protected abstract int getLoadingViewId();

    @IdRes
    protected abstract int getFailViewId();

    @IdRes
    protected abstract int getEndViewId();

    private void setLoadingViewVisible(BaseViewHolder holder, boolean visible) {
        View view = holder.getView(getLoadingViewId());
        // A null view is skipped rather than dereferenced.
        if (view != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
        }
    }

    private void setFailViewVisible(BaseViewHolder holder, boolean visible) {
        View view = holder.getView(getFailViewId());
        if (view != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
        }
    }

    private void setEndViewVisible(BaseViewHolder holder, boolean visible) {
        View view = holder.getView(getEndViewId());
        if (view != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
        }
    }

    public void convert(BaseViewHolder holder) {
        setLoadingViewVisible(holder, (mStatus & STATUS_LOADING) == STATUS_LOADING);
        setFailViewVisible(holder, (mStatus & STATUS_FAIL) == STATUS_FAIL);
        setEndViewVisible(holder, (mStatus & STATUS_END) == STATUS_END);
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * 是否下拉到底部后隐藏
     */
    public final boolean isEndGone() {
        // An end view id of 0 counts as having no end view, so the result is true whatever the
        // flag says.
        return getEndViewId() == 0 || mEndGone;
    }

    /**
     * 下拉到底部后是否隐藏
     */
    public final void setEndGone(boolean endGone) {
        this.mEndGone = endGone;
    }

    /**
     * Only stores the value; the views change on the next convert call.
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }
}
