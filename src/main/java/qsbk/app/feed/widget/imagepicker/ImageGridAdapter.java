/*
 * Binds each row of an album's image cursor to a grid cell. The camera row is told apart by its
 * media id, and every other row becomes an ImageInfo. All selection state lives behind
 * PickerCallback: binding asks it for each picture's place in the selection, taps on the mark go
 * to it, and the whole grid is then redrawn so each shown order number follows the change. Taps on
 * a cell go to the callback as a camera or preview request, and the preview also gets the
 * adapter's album.
 */
package qsbk.app.feed.widget.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.imagepicker.ImageInfoLoader;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.feed.R;
import qsbk.app.feed.widget.imagepicker.recyclerview.CursorRecyclerViewAdapter;

/**
 * The picture grid of one album: the camera tile (ImageInfoLoader's capture row) opens the camera;
 * a picture opens the preview; its mark selects or unselects it (shown with its order), up to the
 * picker's limit.
 */
public class ImageGridAdapter extends CursorRecyclerViewAdapter<ImageGridAdapter.ImageHolder> {
    /**
     * The type comes from the row's media id, not its position, so the capture row is recognised
     * wherever the cursor puts it.
     */
    private static final int TYPE_CAPTURE = 1;
    private static final int TYPE_IMAGE = 0;

    /** What the grid asks of the picker holding the selection. */
    public interface PickerCallback {
        /**
         * Zero-based place of the image in the selection, negative when it is not selected; the
         * mark shows this plus one.
         */
        int indexOfSelect(ImageInfo image);

        void select(ImageInfo image);

        void unSelect(ImageInfo image);

        boolean isMaxCount();

        boolean isMediaSelected(ImageInfo image);

        void goPreview(ImageFolderInfo folder, ImageInfo image);

        int getMaxChooseCount();

        void startCamera();
    }

    /**
     * Both view types use this holder. In the capture cell the mark is only hidden.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView check;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            check = itemView.findViewById(R.id.tv_check);
        }
    }

    private final PickerCallback mCallback;
    private final ImageFolderInfo mFolder;

    public ImageGridAdapter(Context context, Cursor cursor, ImageFolderInfo folder, PickerCallback callback) {
        super(context, cursor);
        mFolder = folder;
        mCallback = callback;
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        // The base adapter has already moved the cursor to this position before calling here.
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        return id == ImageInfoLoader.ITEM_ID_CAPTURE ? TYPE_CAPTURE : TYPE_IMAGE;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout, so binding alone makes the capture cell look
        // different.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_image_grid_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, Cursor cursor) {
        // Holders are recycled, so each branch sets the mark's visibility and the cell's click
        // listener again rather than keeping what an earlier row left.
        if (holder.getItemViewType() == TYPE_CAPTURE) {
            holder.image.setImageResource(R.drawable.feed_publish_add);
            holder.check.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.startCamera();
                }
            });
            return;
        }
        final ImageInfo image = ImageInfo.valueOf(cursor);
        holder.image.setImageURI(Uri.parse(image.url));
        holder.check.setVisibility(View.VISIBLE);
        int index = mCallback.indexOfSelect(image);
        holder.check.setSelected(index >= 0);
        // For example, index 0 shows "1" and index 2 shows "3"; an unselected picture shows an
        // empty mark.
        holder.check.setText(index >= 0 ? String.valueOf(index + 1) : "");
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselecting always goes through. At the limit, selecting only shows the toast
                // and returns before the redraw, so the grid stays as it was.
                if (mCallback.isMediaSelected(image)) {
                    mCallback.unSelect(image);
                } else if (mCallback.isMaxCount()) {
                    ToastUtils.Short(mContext.getString(R.string.feed_image_select_limit, mCallback.getMaxChooseCount()));
                    return;
                } else {
                    mCallback.select(image);
                }
                // The whole grid is redrawn because unselecting one picture shifts the order
                // numbers of the pictures selected after it, which may be in other cells.
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.goPreview(mFolder, image);
            }
        });
    }
}
