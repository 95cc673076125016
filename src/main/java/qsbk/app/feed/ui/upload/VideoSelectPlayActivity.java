/*
 * Previews a single FeedItem video and lets the user confirm it as the choice. launch passes the
 * item in the "data" extra, and initData reads it back, closing at once if it is missing. Playback
 * loops and pauses on tap, and the confirm button returns the same item under "data" with
 * RESULT_OK. initView must run before initData, since initData uses the views it assigns.
 */
package qsbk.app.feed.ui.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;

public class VideoSelectPlayActivity extends BaseActivity {
    protected VideoView mVideoView;
    protected ImageView ivPlay;
    /**
     * Only an Activity context can get a result back; any other context starts the screen plainly
     * and ignores requestCode.
     */
    public static void launch(Context context, FeedItem video, int requestCode) {
        Intent intent =  new Intent(context, VideoSelectPlayActivity.class);
        intent.putExtra("data", video);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }else{
            context.startActivity(intent);
        }
    }

    protected FeedItem mVideo;

    @Override
    protected int getLayoutId() {
        return R.layout.feed_video_select_play_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideo = (FeedItem) intent.getSerializableExtra("data");
        }
        // Without an item there is nothing to play, so the screen closes before any listener is
        // set.
        if (mVideo == null) {
            finish();
            return;
        }
        
        findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.putExtra("data", mVideo);
                // The caller receives the item it passed in, under the same "data" key it used.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The ivPlay icon is visible only while paused, so it mirrors the playback state.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    ivPlay.setVisibility(View.GONE);
                    mVideoView.start();
                }
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the preview running until the user pauses or leaves.
                mp.setLooping(true);
                mp.start();
            }
        });

        mVideoView.setVideoPath(mVideo.getVideoUrl());
        mVideoView.start();
    }

    @Override
    protected void initView() {

        setUp();
        // 处理状态栏高度
        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.iv_up));
        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.iv_confirm));
        mVideoView = (VideoView) findViewById(R.id.video_local);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //把背景透明
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The window is transparent so the slide gesture attached by Slidr, using the shared
        // config, reveals the screen below.
        Slidr.attach(this, AppHelper.getSlidrConfig());
    }


    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }


    @Override
    protected boolean isStatusBarTransparent() {
        // Together with the immersive navigation bar, this draws the screen under the system bars;
        // initView offsets the two top buttons for the status bar.
        return true;
    }

}
