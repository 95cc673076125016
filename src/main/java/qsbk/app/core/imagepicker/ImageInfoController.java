/*
 * Drives a single image loader for one folder through the activity's LoaderManager and passes the
 * resulting cursor, or a reset, to the registered callbacks. onCreate must run first, because it
 * stores the folder id, capture flag, context and LoaderManager. loadImage or restart then starts
 * the load, and onDestroy tears it down. The context is held weakly, and callbacks are skipped
 * once it is gone. The selected position is only stored, saved and restored across instance state.
 */
package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

/**
 * @description: 相册详细信息
 */
public class ImageInfoController implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    private static final int LOADER_ID = 1;
    /**
     * Folder id handed to ImageInfoLoader; -1 (ID_ALL) loads every image.
     */
    private int id = -1;
    private LoaderManager mLoaderManager;
    private WeakReference<Context> mContext;
    private ImageInfoCallbacks mCallbacks;
    private boolean isLoaderStart;
    private int mCurrentSelection;
    private boolean enableCapture = true;

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public interface ImageInfoCallbacks {
        void onImageLoad(Cursor cursor);

        void onAlbumReset();
    }

    public void loadImage() {
        // initLoader reuses an existing loader with this id, along with its data, rather than
        // querying again.
        mLoaderManager.initLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public void onCreate(FragmentActivity context, ImageInfoCallbacks callbacks, int id) {
        this.id = id;
        this.mContext = new WeakReference<Context>(context);
        this.mLoaderManager = context.getSupportLoaderManager();
        this.mCallbacks = callbacks;
    }

    public void onCreate(FragmentActivity context, ImageInfoCallbacks callbacks, int id, boolean enableCapture) {
        this.enableCapture = enableCapture;
        this.id = id;
        this.mContext = new WeakReference<Context>(context);
        this.mLoaderManager = context.getSupportLoaderManager();
        this.mCallbacks = callbacks;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Context context = this.mContext.get();
        // Returning null leaves no loader when the activity has already been collected.
        if (context == null)
            return null;
        return ImageInfoLoader.newInstance(context, id, enableCapture);
    }

    public void onDestroy() {
        // Only a loader that was started is destroyed, and the callbacks are dropped with it.
        if (isLoaderStart) {
            mLoaderManager.destroyLoader(LOADER_ID);
            mCallbacks = null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        Context context = this.mContext.get();
        if (context == null)
            return;
        this.mCallbacks.onImageLoad(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        Context context = this.mContext.get();
        if (context == null)
            return;
        this.mCallbacks.onAlbumReset();
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null)
            return;
        this.mCurrentSelection = state.getInt(STATE_CURRENT_SELECTION);
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt(STATE_CURRENT_SELECTION, this.mCurrentSelection);
    }

    public void restart() {
        // restartLoader discards the current loader and builds a fresh one through onCreateLoader,
        // using the current id and capture flag.
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.mCurrentSelection = currentSelection;
    }
}
