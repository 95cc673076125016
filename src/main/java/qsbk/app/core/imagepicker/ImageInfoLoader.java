/*
 * Loads images from external media, either all of them or a single folder's, newest first by date
 * taken, skipping files no larger than MIN_FILE_SIZE. When capture is enabled, a synthetic camera
 * row is placed ahead of the real rows. Content-change notifications are ignored, so new data
 * arrives only on a fresh load.
 */
package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * @description: 相册照片详细属性
 */
public class ImageInfoLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    /**
     * The bucket id is bound through the ? placeholder from selectionArgs.
     */
    private static final String SELECTION_ALBUM = " " + MediaStore.Images.Media.BUCKET_ID + "=? AND " + MediaStore.Images.Media.SIZE + ">" + ImageInfoLoader.MIN_FILE_SIZE;
    private static final String SELECTION_ALL = MediaStore.Images.Media.SIZE + ">" + ImageInfoLoader.MIN_FILE_SIZE;
    /**
     * 16 * 1 * 1024 = 16384 bytes; both selections keep only images larger than this.
     */
    public static final int MIN_FILE_SIZE = 16 * 1 * 1024;
    public static final int ID_ALL = -1;
    /**
     * Equal to Integer.MIN_VALUE, and used as both the bucket id and the _id of the camera row.
     */
    public static final int ITEM_ID_CAPTURE = -2147483648;
    public static final String ITEM_DISPLAY_NAME_CAPTURE = "camera";
    public int id;
    public static final String ALBUM_NAME_ALL = "相册";
    private final boolean mEnableCapture;

    static final String[] PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };

    private ImageInfoLoader(Context context, String selection, String[] selectionArgs, boolean enableCapture) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
        this.mEnableCapture = enableCapture;
    }

    private static String[] getSelectionArgsForBucket(int i) {
        return new String[]{String.valueOf(i)};
    }

    public static CursorLoader newInstance(Context context, int i, boolean enableCapture) {
        String selection;
        String[] selectionArgs;
        // Example: id 42 gives SELECTION_ALBUM with args {"42"}, while id -1 gives SELECTION_ALL
        // with no args.
        if (i == ID_ALL) {
            selection = SELECTION_ALL;
            selectionArgs = null;
        } else {
            selection = SELECTION_ALBUM;
            selectionArgs = getSelectionArgsForBucket(i);
        }
        return new ImageInfoLoader(context, selection, selectionArgs, enableCapture);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = super.loadInBackground();
        if (!mEnableCapture) {
            return result;
        }
        MatrixCursor dummy = new MatrixCursor(PROJECTION);
        // Values follow PROJECTION order: bucket id, display name, _id, data path, date modified,
        // size, mime type (empty), width and height.
        dummy.addRow(new Object[]{String.valueOf(ITEM_ID_CAPTURE), ITEM_DISPLAY_NAME_CAPTURE, String.valueOf(ITEM_ID_CAPTURE), 0, 0, 0, "", 0, 0});
        return new MergeCursor(new Cursor[]{dummy, result});
    }

    @Override
    public void onContentChanged() {
    }
}
