/*
 * Adapter for a picture grid that mixes Gallery entries with any other object, which is drawn as
 * an add tile. Gallery cells show the image and report taps through ItemClickListener. In edit
 * mode they also show a delete button that removes the entry from the list. The add tile opens the
 * image picker route for a result, asking for the remaining slot count, and the activity receives
 * the result under KEY_GET_GALLERY. The list is the caller's own object, so removals here change
 * the caller's list too.
 */
package qsbk.app.feed.widget.dragimage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import qsbk.app.core.model.Gallery;
import qsbk.app.feed.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    public static final int TYPE_GALLERY = 0;
    public static final int TYPE_ADD_GALLERY = 1;
    public static final int KEY_GET_GALLERY = 0x03B1;
    private ArrayList<Object> mList;
    private Activity activity;
    private ItemClickListener itemClickListener;
    /**
     * Maximum number of pictures, 8 unless a constructor sets it. It is used only to work out how
     * many more the picker may return.
     */
    private int size = 8;
    private boolean edit;

    public GalleryAdapter() {
    }

    public GalleryAdapter(ArrayList<Object> list, Activity activity) {
        mList = list;
        this.activity = activity;
    }

    public GalleryAdapter(ArrayList<Object> list, Activity activity, int size) {
        this(list, activity);
        this.size = size;
    }

    public GalleryAdapter(ArrayList<Object> list, Activity activity, int size, boolean edit) {
        this(list, activity, size);
        this.edit = edit;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Gallery, including null, counts as the add tile.
        Object o = mList.get(position);
        if (o instanceof Gallery) {
            return TYPE_GALLERY;
        } else {
            return TYPE_ADD_GALLERY;
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        Object o = mList.get(position);
        if (o instanceof Gallery) {
            Gallery gallery = (Gallery) o;
            holder.gallery.setImageURI(gallery.gallery_url);
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Passes the position captured at bind time, which is an index into mList,
                    // including any add tile before it.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });
            holder.delete.setVisibility(edit ? View.VISIBLE : View.GONE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The bounds check skips a captured position that no longer exists after
                    // earlier removals. notifyDataSetChanged then rebinds every cell, so the
                    // captured positions are refreshed.
                    if (position >= 0 && position < mList.size()) {
                        mList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            holder.gallery.setImageResource(R.drawable.feed_publish_add);
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // count is size - mList.size() + 1, because the add tile takes one list slot.
                    // With size 8 and three pictures plus the tile (4 entries), the picker may
                    // return 5.
                    ARouter.getInstance().build("/feed/picker/image")
                            .withInt("count", size - mList.size() + 1).navigation(activity, KEY_GET_GALLERY);
                }
            });
            // Holders are reused across both types, so the add tile must hide the delete button
            // and drop any listener left over from a Gallery binding.
            holder.delete.setVisibility(View.GONE);
            holder.delete.setOnClickListener(null);
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one layout; only onBindViewHolder tells them apart.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_gallery_item_list, parent, false);
        return new GalleryViewHolder(root);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView gallery;
        ImageView delete;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            gallery = (SimpleDraweeView) itemView.findViewById(R.id.gallery);
            delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
