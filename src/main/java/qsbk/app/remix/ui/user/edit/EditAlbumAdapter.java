/*
 * Shows album photos and an add entry in the nested edit grid. A Gallery entry shows its image
 * and, when tapped, asks the listener to delete that photo. Any other entry shows the add icon and
 * asks the listener to fetch more photos. The list is held by reference, so a reorder made on it
 * elsewhere, as EditAdapter's drag handler does, appears after the matching notify call.
 */
package qsbk.app.remix.ui.user.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import qsbk.app.core.model.Gallery;
import qsbk.app.remix.R;

/**
 * 适用于编辑资料中的相册
 */
public class EditAlbumAdapter extends RecyclerView.Adapter<EditAlbumAdapter.GalleryViewHolder> {

    public static final int TYPE_GALLERY = 0;
    public static final int TYPE_ADD_GALLERY = 1;

    /**
     * Shared with the caller and never copied; every non-Gallery entry counts as the add entry.
     */
    private ArrayList<Object> mList;
    private AlbumActionListener onItemClickListener;

    public EditAlbumAdapter(ArrayList<Object> album) {
        mList = album;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) instanceof Gallery) {
            return TYPE_GALLERY;
        }
        return TYPE_ADD_GALLERY;
    }

    public void setOnItemClickListener(AlbumActionListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        Object o = mList.get(position);
        if (o instanceof Gallery) {
            Gallery g = (Gallery) o;
            holder.gallery.setImageURI(g.gallery_url);
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (onItemClickListener != null) {
                        // The holder's position now: a drag moves holders without binding them again.
                        onItemClickListener.onDeleteGallery(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            //增加相册的按钮
            holder.gallery.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_add_gallery));
            holder.gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (onItemClickListener != null) {
                        // The limit passed on is 8 minus the list size plus one. With 3 photos
                        // plus the add entry, the size is 4 and the limit is 8 - 4 + 1 = 5, which
                        // is 8 minus the photos already present.
                        onItemClickListener.onGetGallery(8 - mList.size() + 1);
                    }
                }
            });
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; only the bound image and the click action
        // differ.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_list, parent, false);
        return new GalleryViewHolder(view);
    }

    /**
     * EditAdapter passes the hosting EditActivity here, so that activity handles both callbacks.
     */
    public interface AlbumActionListener {
        void onGetGallery(int max);

        void onDeleteGallery(int position);
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView gallery;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            gallery = (SimpleDraweeView) itemView.findViewById(R.id.gallery);
        }
    }
}
