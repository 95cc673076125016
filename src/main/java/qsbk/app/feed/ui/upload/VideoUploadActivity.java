/*
 * Lets the user pick a short local video or record a new one, and returns the choice to its caller
 * under "data". initData sets up a three-column grid, and loadData fills it on one worker thread
 * from the device media store, adding a record tile first and delivering videos in batches.
 * Tapping a video opens VideoSelectPlayActivity for a result that is forwarded unchanged. The
 * record tile, handled in the adapter, asks for camera permission or starts the recorder, and its
 * result is turned into a FeedItem here. onDestroy stops the worker.
 */
package qsbk.app.feed.ui.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;

@Route(path = "/feed/picker/video")
public class VideoUploadActivity extends BaseActivity {
    /**
     * Request codes shared with VideoUploadAdapter: preview result, camera permission request and
     * recorder result.
     */
    public static final int REQUEST_SELECT_VIDEO = 10011;
    public static final int REQUEST_FOR_CAMERA = 10012;
    public static final int REQUEST_CODE_RECORD_VIDEO = 10013;
    private TextView mEmptyView;
    private RecyclerView mRecyclerView;
    private VideoUploadAdapter mAdapter;
    private List<FeedItem> mVideos = new ArrayList<>();
    /**
     * Equals Integer.MIN_VALUE. An item with this id is drawn by the adapter as the record tile
     * rather than a video.
     */
    public static final int ITEM_ID_CAPTURE = 1 << 31;
    private ExecutorService mThreadExecutor;

    /**
     * Shown after the camera permission is denied. The positive button opens this app's settings
     * page, and the negative one only closes the dialog.
     */
    private void askForPermission() {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.user_edit_ask_for_camera_permission)
            .setNegativeButton(R.string.setting_cancel, null)
            .setPositiveButton(getString(R.string.permission_to_setting), new DialogInterface.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    a_2.onClick(dialog, which);
                    VdsAgent.onClick(this, dialog, which);
                    SettingsJumper.jumpAppDetailSettings(getActivity());
                }
            })
            .create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Swallows failures from release so that, inside a finally block, it cannot replace the result
     * or exception of the extraction.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a content URI, reads the file path from the DATA column of the first row. If there is no
     * row, the path is empty, or the scheme is not content, it falls back to the URI's own path.
     */
    private String getVideoPath(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (!TextUtils.isEmpty(path)) {
                            return path;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Starts the picker for a result; on success the caller gets RESULT_OK with a FeedItem under
     * "data".
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoUploadActivity.class), requestCode);
    }

    /**
     * 加载本地视频
     */
    private void loadData() {
        try {
            // A new single-thread executor is made per call. onDestroy shuts it down with
            // shutdownNow, which interrupts the query loop.
            this.mThreadExecutor = Executors.newSingleThreadExecutor();
            mThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    //查询本地视频的代码
                    List<FeedItem> nVideos = new ArrayList<>();
                    // Placeholder for the record tile, added first so it becomes the first grid
                    // cell.
                    FeedItem video = new FeedItem();
                    video.id = ITEM_ID_CAPTURE;
                    nVideos.add(video);
                    Uri nVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String keyWidth = MediaStore.Video.Media.DURATION;
                    String[] nProjection = {
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID,
                        keyWidth
                    };
                    ContentResolver nContentResolver = getApplicationContext().getContentResolver();
                    // Only videos shorter than 31000 ms are listed, newest row ID first. The
                    // duration is stored in created_at as milliseconds for the adapter to display.
                    Cursor nCursor = nContentResolver.query(nVideoUri, nProjection, keyWidth + "<31000", null, MediaStore.Video.Media._ID + " desc");
                    if (nCursor != null && nCursor.moveToFirst()) {//如果视频不为空，遍历视频
                        do {
                            try {
                                FeedItem item = new FeedItem();

                                item.id = nCursor.getInt(nCursor.getColumnIndex(MediaStore.Video.Media._ID));
                                item.video_url = nCursor.getString(nCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                item.created_at = String.valueOf(nCursor.getInt(nCursor.getColumnIndexOrThrow(keyWidth)));

                                // Any exception in a row, such as a missing metadata value making
                                // parseInt fail, is caught below, and only that row is dropped.
                                if (!TextUtils.isEmpty(item.video_url)) {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    int width;
                                    int height;
                                    int rotation;
                                    try {
                                        retriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(item.video_url)));

                                        width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                        height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                        rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));//视频旋转方向
                                    } finally {
                                        releaseRetriever(retriever);
                                    }
                                    // Keeps a clip only when its frame displays taller than wide,
                                    // or square at 0 or 180: a wider frame must be turned by 90 or
                                    // 270 degrees, and a taller or square one must be at 0 or 180.
                                    // Example: 1920x1080 at rotation 90 is kept; 1920x1080 at
                                    // rotation 0 is skipped. The width and height stored are the
                                    // raw, unrotated values.
                                    boolean rotated = false;
                                    if (width > height) {
                                        rotated = (rotation == 90 || rotation == 270);
                                    } else {
                                        rotated = (rotation == 0 || rotation == 180);
                                    }
                                    if (rotated) {
                                        item.width = width;
                                        item.height = height;
                                        nVideos.add(item);

                                        // Every ten collected entries are delivered as one batch.
                                        // The first batch includes the placeholder, so it holds
                                        // nine videos.
                                        if (nVideos.size() >= 10) {
                                            // The copy is needed because nVideos is cleared right
                                            // after posting; otherwise the posted runnable would
                                            // see an emptied or changed list.
                                            final List<FeedItem> batch = new ArrayList<>(nVideos);
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mVideos.addAll(batch);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            nVideos.clear();
                                        }
                                    }
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } while (nCursor.moveToNext() && !isFinishing());
                    }
                    if (nCursor != null) {
                        nCursor.close();
                    }
                    // Delivers whatever is left after the last full batch. When fewer than ten
                    // entries were collected, this is the only delivery.
                    final List<FeedItem> rest = new ArrayList<>(nVideos);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideos.addAll(rest);
                            mAdapter.notifyDataSetChanged();
                            if (mVideos.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(mEmptyView, View.VISIBLE);
                            }
                        }
                    });
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_upload;
    }

    @Override
    protected void initData() {
        mAdapter = new VideoUploadAdapter(this, mVideos);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2Px(2)));
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.feed_video_select));
        setUp();
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEmptyView = (TextView) $(R.id.tv_empty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed preview already carries the chosen item under "data", so its intent is
        // passed straight back to this screen's caller.
        if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO && resultCode == RESULT_OK && data != null) {
            // For a recording, the path and the raw width and height are read from the returned
            // URI and sent back as a new FeedItem. No duration or orientation check applies here.
            // If the recorder returns no URI, the screen stays open.
            Uri mVideoUri = data.getData();
            if (mVideoUri != null) {
                FeedItem item = new FeedItem();
                item.video_url = getVideoPath(mVideoUri);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getApplicationContext(), mVideoUri);
                    item.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    item.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } finally {
                    releaseRetriever(retriever);
                }
                Intent resultData = new Intent();
                resultData.putExtra("data", item);
                setResult(RESULT_OK, resultData);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //把背景透明
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getSlidrConfig());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mThreadExecutor != null && !mThreadExecutor.isShutdown()) {
            // Interrupts the running media query; clearing the field marks that the executor is
            // gone.
            mThreadExecutor.shutdownNow();
            mThreadExecutor = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial of the first permission in the camera request opens the settings dialog.
        if (requestCode == REQUEST_FOR_CAMERA && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A grant does nothing here; recording starts only when the user taps the record tile
            // again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                askForPermission();
            }
        }
    }

}
