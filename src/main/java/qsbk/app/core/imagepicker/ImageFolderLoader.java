/*
 * Queries external image media grouped by folder, with a per-folder image count on each row. It
 * then prepends a synthetic "all images" row whose count is the sum of those counts and whose
 * cover is the first grouped row's path. Content-change notifications are ignored, so the data
 * reloads only when a new load is requested.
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
 * @description: 相册列表
 */
public class ImageFolderLoader extends CursorLoader {

    /**
     * Plain column names for the synthetic row; the last one matches the COUNT alias so that the
     * merged cursor's columns line up.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            ImageFolderLoader.COLUMN_COUNT};

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            "COUNT(*) AS " + ImageFolderLoader.COLUMN_COUNT};
    public static final String COLUMN_COUNT = "count";
    /**
     * The closing parenthesis and GROUP BY are spliced into the WHERE clause so the provider's
     * query groups rows by bucket. Only images larger than MIN_FILE_SIZE bytes are counted.
     */
    private static final String SELECTION_FOR_SINGLE_MEDIA_TYPE = "_size>" + ImageInfoLoader.MIN_FILE_SIZE + ") GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
    private static final String BUCKET_ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private ImageFolderLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, BUCKET_ORDER_BY);
    }

    public static CursorLoader newInstance(Context context) {
        return new ImageFolderLoader(context, SELECTION_FOR_SINGLE_MEDIA_TYPE, null);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = super.loadInBackground();
        MatrixCursor allAlbum = new MatrixCursor(COLUMNS);
        String cover = "";
        int totalCount = 0;
        if (result != null) {
            while (result.moveToNext()) {
                // Example: two folders with counts 3 and 5 give a total of 8.
                totalCount += result.getInt(result.getColumnIndex(COLUMN_COUNT));
            }
            if (result.moveToFirst()) {
                cover = result.getString(result.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            }
        }
        // The ids of -1 are equal to ImageInfoLoader.ID_ALL.
        allAlbum.addRow(new Object[]{-1, -1, "相册", cover, String.valueOf(totalCount)});
        return new MergeCursor(new Cursor[]{allAlbum, result});
    }

    @Override
    public void onContentChanged() {
    }
}
