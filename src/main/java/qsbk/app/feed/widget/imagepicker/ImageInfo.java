package qsbk.app.feed.widget.imagepicker;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;

/**
 * A picked picture, passed between the picker and the publish/edit screens. url is its file:// URI
 * (readers URL-decode it); two infos of the same url are the same picture.
 */
public class ImageInfo implements Serializable {
    public String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    /** The picture of the cursor's row (an image query row: its DATA column is the file path). */
    public static ImageInfo valueOf(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        return new ImageInfo(Uri.fromFile(new File(path)).toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageInfo && url != null && url.equals(((ImageInfo) o).url);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
