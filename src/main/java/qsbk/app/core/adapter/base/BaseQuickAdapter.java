/*
 * Turns a list into RecyclerView rows. onCreateViewHolder goes through onCreateDefViewHolder,
 * which inflates mLayoutResId and builds the holder by reflection as the subclass's declared K,
 * then links the holder to this adapter and attaches the item click listener. onBindViewHolder
 * hands convert the item at the row's position less the header count, which is 0 here. Item clicks
 * are wired when a holder is created, child clicks when convert calls addOnClickListener.
 */
package qsbk.app.core.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of T: a row per item, built from one layout (or from
 * onCreateDefViewHolder) and filled in {@link #convert}. Rows report clicks to
 * {@link OnItemClickListener}, children registered with addOnClickListener to
 * {@link OnItemChildClickListener}. This adapter has no header views.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemChildClickListener<T> mOnItemChildClickListener;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        // A null list is replaced by an empty ArrayList; a given list is kept as the same object,
        // so later changes to it show after a notify call.
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    /**
     * With no layout, mLayoutResId stays 0 and the subclass must override onCreateDefViewHolder,
     * since inflating resource 0 fails.
     */
    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    protected abstract void convert(@NonNull K helper, T item);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    /**
     * Null for a position outside the data, such as an extra row a subclass adds.
     */
    @Nullable
    public T getItem(int position) {
        // Example: with 3 items, positions 0 to 2 return items and 3 returns null.
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public int getHeaderLayoutCount() {
        // Binding and click positions subtract this, so a subclass returning 1 would map adapter
        // position 3 to item 2.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        // RecyclerView's default is 0, so all rows share one view type unless a subclass overrides
        // this.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The first parent's context is kept and reused for every later holder.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder = onCreateDefViewHolder(parent, viewType);
        holder.setAdapter(this);
        // Runs at creation and only if an item listener is already set, so setOnItemClickListener
        // must come before rows are created for them to report clicks.
        bindViewClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        // For a position outside the data, convert receives null.
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        return createBaseViewHolder(getItemView(layoutResId, parent));
    }

    protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    /**
     * Builds the holder class K that the subclass names, by its (View) constructor.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass();
        // When no subclass of BaseViewHolder can be resolved, a plain BaseViewHolder is built,
        // which fits only when K is BaseViewHolder itself.
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                // Needs a constructor taking just a View; setAccessible allows a non-public one. A
                // non-static inner class takes the outer instance as an extra parameter, so its
                // constructor is not found and IllegalStateException follows.
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + holderClass.getName(), e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> findHolderClass() {
        Class<?> clazz = getClass();
        // Walks up to the class that extends BaseQuickAdapter directly and reads its second type
        // argument: class A extends BaseQuickAdapter<Item, ItemHolder> gives ItemHolder.
        while (clazz != null && clazz != BaseQuickAdapter.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) type;
                if (parameterized.getRawType() == BaseQuickAdapter.class) {
                    Type holderType = parameterized.getActualTypeArguments()[1];
                    if (holderType instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) holderType)) {
                        return (Class<?>) holderType;
                    }
                    if (holderType instanceof ParameterizedType) {
                        // Holder<X> gives the raw class Holder.
                        return (Class<?>) ((ParameterizedType) holderType).getRawType();
                    }
                    // A type variable as K, as in a generic intermediate adapter, gives null.
                    return null;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void bindViewClickListener(final K holder) {
        if (mOnItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row was removed or awaits an update; the listener is read
                // again here, so setting it to null stops delivery.
                if (position == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                    return;
                }
                mOnItemClickListener.onItemClick((BaseQuickAdapter) BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
            }
        });
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener<T> listener) {
        mOnItemChildClickListener = listener;
    }

    public final OnItemChildClickListener<T> getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }
}
