/*
 * Shows one album's pictures in a four-column grid. The album comes in through the fragment
 * arguments, the controller queries the media store for that album's bucket id, and each cursor it
 * delivers replaces the adapter's. The grid's PickerCallback is the hosting activity, cast when
 * the view is made, so the host must implement that interface. The controller runs from
 * onCreateView to onDestroyView.
 */
package qsbk.app.feed.widget.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.imagepicker.ImageInfoController;

/**
 * The picture grid of one album (four columns), loaded from the media store through
 * ImageInfoController; the hosting picker is the grid's PickerCallback.
 */
public class ImagePickFragment extends Fragment implements ImageInfoController.ImageInfoCallbacks {
    private final ImageInfoController mController = new ImageInfoController();
    private ImageGridAdapter mAdapter;

    public static ImagePickFragment newInstance(ImageFolderInfo folder) {
        ImagePickFragment fragment = new ImagePickFragment();
        Bundle args = new Bundle();
        args.putSerializable("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageFolderInfo folder = (ImageFolderInfo) requireArguments().getSerializable("folder");
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        // The adapter starts with no cursor, so the grid shows zero items until onImageLoad
        // delivers one.
        mAdapter = new ImageGridAdapter(inflater.getContext(), null, folder, (ImageGridAdapter.PickerCallback) requireActivity());
        grid.setAdapter(mAdapter);
        // The controller is given the activity, this fragment as its callbacks, and the bucket id
        // before loadImage starts the query.
        mController.onCreate(requireActivity(), this, folder.id);
        mController.loadImage();
        return grid;
    }

    @Override
    public void onDestroyView() {
        // Stops the controller together with the view it feeds.
        mController.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onImageLoad(Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onAlbumReset() {
        // Drops the cursor, so the grid shows nothing until the next load.
        mAdapter.swapCursor(null);
    }

    /** Queries the album again (e.g. after a photo was taken). */
    public void refreshData() {
        // Runs the controller's query again; the new cursor arrives through onImageLoad.
        mController.restart();
    }

    /** Redraws the marks after the selection changed elsewhere (e.g. in the preview). */
    public void notifyDataChange() {
        // Null before onCreateView, when there is no grid to redraw yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
