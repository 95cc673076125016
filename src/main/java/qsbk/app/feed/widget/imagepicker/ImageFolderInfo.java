package qsbk.app.feed.widget.imagepicker;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

import qsbk.app.core.imagepicker.ImageFolderLoader;

/**
 * One album of the picker's folder list (a row of ImageFolderLoader: bucket id, name, cover path,
 * picture count). Bucket id -1 is the album of all pictures.
 */
public class ImageFolderInfo implements Serializable {
    public int id;
    public String name;
    public String photoPath;
    public int count;

    /** The album of the cursor's current row, or null when the cursor has no row there. */
    public static ImageFolderInfo valueOf(Cursor cursor) {
        if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        ImageFolderInfo info = new ImageFolderInfo();
        info.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        info.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        info.photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        info.count = cursor.getInt(cursor.getColumnIndex(ImageFolderLoader.COLUMN_COUNT));
        return info;
    }

    public String getName() {
        return name;
    }
}
