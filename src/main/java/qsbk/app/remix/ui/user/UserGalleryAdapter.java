/*
 * Adapts a mixed list: a Gallery item becomes a thumbnail and any other object becomes the edit
 * entry, as chosen by getItemViewType. updateItems copies the given items and sets the click
 * listener. setSelectedItem moves the highlight by redrawing only the old and new rows. A click
 * reports the row's current position to an AdapterView listener, passing null as the parent view.
 */
package qsbk.app.remix.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Gallery;
import qsbk.app.remix.R;

/**
 * The thumbnail strip of a user page: each Gallery as a thumbnail (the selected one marked), and
 * any other item as the "edit album" entry. A tap goes to the listener with the item's position.
 */
public class UserGalleryAdapter extends RecyclerView.Adapter<UserGalleryAdapter.ViewHolder> {
    private static final int TYPE_GALLERY = 0;
    private static final int TYPE_EDIT = 1;

    private final Context mContext;
    private final List<Object> mItems = new ArrayList<>();
    private AdapterView.OnItemClickListener mListener;
    /**
     * This starts at 0, so the first item is shown as selected before setSelectedItem is ever
     * called.
     */
    private int mSelectedItem;

    public UserGalleryAdapter(Context context) {
        mContext = context;
    }

    public void updateItems(List<Object> items, AdapterView.OnItemClickListener listener) {
        mItems.clear();
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // don't show until the next call.
        mItems.addAll(items);
        mListener = listener;
        notifyDataSetChanged();
    }

    public void setSelectedItem(int position) {
        int previous = mSelectedItem;
        mSelectedItem = position;
        // Both rows rebind, so the old row clears its highlight and the new one sets it; for
        // example, moving from 2 to 5 redraws rows 2 and 5. Passing the current position again
        // just rebinds that row twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof Gallery ? TYPE_GALLERY : TYPE_EDIT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GALLERY ? R.layout.item_user_gallery : R.layout.item_user_gallery_edit;
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = mItems.get(position);
        if (item instanceof Gallery) {
            holder.image.setImageURI(((Gallery) item).gallery_url);
            // Only gallery rows get a selected state; an edit row is never marked.
            holder.itemView.setSelected(position == mSelectedItem);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so a row that has
                // moved reports where it is now. NO_POSITION, for a row being removed, is ignored.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    // The position is passed both as the position and as the id.
                    mListener.onItemClick(null, v, pos, pos);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gallery);
        }
    }
}
