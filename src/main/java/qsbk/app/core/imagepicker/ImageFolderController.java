package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

/**
 * @description: 相册列表
 * Loads the album list (ImageFolderLoader: the all-images album first, then one row per bucket)
 * through the activity's loader manager and hands the cursor to the callback.
 */
public class ImageFolderController implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Distinct from ImageInfoController's loader id, as both may run in one activity.
     */
    private static final int LOADER_ID = 2;
    private WeakReference<Context> mContext;
    private LoaderManager mLoaderManager;
    private FolderLoadCallback mCallback;
    private boolean isLoaderStart;

    public interface FolderLoadCallback {
        void onFilesLoad(Cursor cursor);

        void onReset();
    }

    /**
     * Must run before load or restart.
     */
    public void onCreate(FragmentActivity activity, FolderLoadCallback callback) {
        mContext = new WeakReference<Context>(activity);
        mLoaderManager = activity.getSupportLoaderManager();
        mCallback = callback;
    }

    public void load() {
        mLoaderManager.initLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    /**
     * Discards the loaded list and queries again.
     */
    public void restart() {
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public void onDestory() {
        if (isLoaderStart && mLoaderManager != null) {
            mLoaderManager.destroyLoader(LOADER_ID);
        }
        mCallback = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }
        return ImageFolderLoader.newInstance(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mContext.get() == null || mCallback == null) {
            return;
        }
        mCallback.onFilesLoad(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mContext.get() == null || mCallback == null) {
            return;
        }
        mCallback.onReset();
    }
}
