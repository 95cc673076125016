/*
 * Binds the picker grid over the list that VideoUploadActivity owns, drawing each FeedItem either
 * as the record tile or as a video thumbnail with its length. The record tile checks camera
 * permission and launches the system recorder for a result. A video tile opens
 * VideoSelectPlayActivity for a result. Both results come back to
 * VideoUploadActivity.onActivityResult, so the adapter must be built with that activity as its
 * context.
 */
package qsbk.app.feed.ui.upload;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.bytedance.applog.q3.a_2;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.live.util.FileUtils;
import qsbk.app.live.util.StoragePaths;

public class VideoUploadAdapter extends BaseRecyclerViewAdapter<FeedItem> {

    public VideoUploadAdapter(Context mContext, List<FeedItem> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_video_upload;
    }


    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, final FeedItem video) {
        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.iv_image);
        View shadowView = holder.getView(R.id.shadow_view);
        TextView timeView = (TextView) holder.getView(R.id.tv_time);
        // An id equal to ITEM_ID_CAPTURE selects the record tile; every other item is treated as a
        // media store video.
        if (video.id == VideoUploadActivity.ITEM_ID_CAPTURE) {
            draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            Uri imageUri = UriUtil.getUriForResourceId(R.drawable.feed_image_picker_video);
            draweeView.setImageURI(imageUri);
            shadowView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(shadowView, View.GONE);
            timeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(timeView, View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The cast assumes the context is VideoUploadActivity, which also receives the
                    // permission result under REQUEST_FOR_CAMERA.
                    VideoUploadActivity activity = (VideoUploadActivity) mContext;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionIsGranted = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA);
                        if (permissionIsGranted != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, VideoUploadActivity.REQUEST_FOR_CAMERA);
                            return;
                        }
                    }
                    Uri mVideoUri;
                    try {
                        // The output file goes under the app save root with a generated name and a
                        // .mp4 extension. Quality 0 selects the low-quality setting, the duration
                        // limit is 30 seconds, and landscape orientation is requested.
                        String currentSaveName = StoragePaths.getSaveRoot() + "/" + FileUtils.getSaveFileName() + ".mp4";
                        mVideoUri = Uri.fromFile(new File(currentSaveName));

                        Intent recordIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        recordIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        recordIntent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);
                        recordIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                        recordIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION , ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        activity.startActivityForResult(recordIntent, VideoUploadActivity.REQUEST_CODE_RECORD_VIDEO);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        ToastUtils.Short("本机暂不支持录制视频，请自行录制");
                    }
                }
            });
        } else {
            // created_at holds the duration in milliseconds, as set by
            // VideoUploadActivity.loadData; a non-numeric value throws here.
            long duration = Long.parseLong(video.created_at);
            draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            String path = video.video_url;
            // The thumbnail is loaded from the video file itself.
            Uri imageUri = UriUtil.getUriForFile(new File(path));
            draweeView.setImageURI(imageUri);
            shadowView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(shadowView, View.VISIBLE);
            // Example: 75000 ms gives 75000/60/1000 = 1 minute and 75000/1000 % 60 = 15 seconds,
            // shown as "01:15". Minutes are not wrapped, so 3600000 ms shows "60:00".
            String minutes = String.format("%02d", duration / 60 / 1000);
            String seconds = String.format("%02d", (duration / 1000) % 60);
            timeView.setText(minutes + ":" + seconds);
            timeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(timeView, View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // If the preview is confirmed, its result returns under REQUEST_SELECT_VIDEO
                    // and the activity forwards it to its own caller.
                    VideoSelectPlayActivity.launch(mContext, video, VideoUploadActivity.REQUEST_SELECT_VIDEO);
                }
            });
        }
    }
}
