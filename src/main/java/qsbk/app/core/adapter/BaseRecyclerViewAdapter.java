/*
 * Lets a subclass build RecyclerView rows from two hooks: it supplies a layout id for each view
 * type and fills a row in updateData. Holder creation runs onCreateDefViewHolder, then
 * getLayoutId, then createBaseViewHolder. Binding runs onBindViewHolder, then convert, then
 * updateData, which receives a data index with header rows already subtracted.
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;

public abstract class BaseRecyclerViewAdapter<T> extends BaseQuickAdapter<T, BaseRecyclerViewAdapter.ViewHolder> {


    public BaseRecyclerViewAdapter(Context context) {
        // Row layouts come from getLayoutId in onCreateDefViewHolder, not from this layout
        // argument.
        super(0, null);
        mContext = context;
    }

    public BaseRecyclerViewAdapter(Context context, List<T> dataList) {
        super(0, dataList);
        mContext = context;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    protected void convert(@NonNull ViewHolder viewHolder, T item) {
        // Header rows are excluded from the index, so with one header, adapter position 3 reaches
        // updateData as data index 2.
        int pos = viewHolder.getAdapterPosition() - getHeaderLayoutCount();
        updateData(viewHolder.getItemViewType(), viewHolder, pos, item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A subclass with extra rows (a header) maps adapter positions to data indexes.
        convert(holder, getItem(getRealPosition(position - getHeaderLayoutCount())));
    }

    @Override
    protected ViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        return createBaseViewHolder(parent, layoutId);
    }


    protected abstract void updateData(int viewType, ViewHolder holder, int pos, T t);

    protected abstract @LayoutRes
    int getLayoutId(int viewType);

    /**
     * Returns 0 by default, so every row shares one type and getLayoutId is always asked for type
     * 0 unless this is overridden.
     */
    protected int getViewType(int position) {
        return 0;
    }

    /**
     * Identity by default; onBindViewHolder applies it to the header-adjusted position before
     * calling getItem.
     */
    @Deprecated
    protected int getRealPosition(int position) {
        return position;
    }

    public static class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * The view at viewId must be a SimpleDraweeView for the cast to succeed; returns this so
         * setter calls can be chained.
         */
        public ViewHolder setImageURI(int viewId, String uri) {
            SimpleDraweeView view = getView(viewId);
            view.setImageURI(uri);
            return this;
        }

        public ViewHolder setSelected(int viewId, boolean isSlected) {
            View view = getView(viewId);
            view.setSelected(isSlected);
            return this;
        }
    }
}
