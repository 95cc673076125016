/*
 * Viewer side of a room. initData either takes the given live at once or fetches it by anchor id
 * in loadLiveData, and toLoadLive then fills the header and either starts the stream or shows the
 * end. Playback needs both the live URL and the texture's Surface, so toStartLive is called from
 * toLoadLive and from onSurfaceTextureAvailable, and whichever comes last creates the VideoPlayer.
 * passiveCloseLive releases the player and runs on switch, close, end, surface loss and destroy.
 * Leaving by hand goes through doClose, which shows a FollowDialog or calls toCloseLive, and ends
 * in doConfirm, which sets the result, broadcasts EXIT_LIVE and finishes.
 */
package qsbk.app.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.ui.follow.FollowDialog;
import qsbk.app.live.widget.live.LiveEndedDialog;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * A viewer in a live room: plays the anchor's stream and takes part in the room (chat, gifts,
 * follow …, all in {@link LiveBaseActivity}). Opened with the room ("live") or the anchor
 * ("liveUserId", "liveUserSource"), and the list it was opened from ("source", "position").
 */
@Route(path = "/live/detail")
public class LivePullActivity extends LiveBaseActivity implements TextureView.SurfaceTextureListener {
    /**
     * Kept so that repeated end events show a single ended card rather than a stack of them.
     */
    private LiveEndedDialog mLiveEndedDialog;

    /**
     * from: the room was opened from the feed.
     */
    public static final int FROM_FEED = 2;

    public int from;
    /**
     * The list the room was opened from and the room's position in it, told to the room socket.
     */
    public String stSource;
    public int tapIndex;
    /**
     * The room goes on in a small window when the screen is left for another of the app's while
     * the live is on (read by the app when this screen stops).
     */
    public boolean showOverlay;
    /**
     * Set from the stream in onPrepared, and 0 until the player is prepared.
     */
    public int mVideoWidth;
    public int mVideoHeight;

    /**
     * Used only when no valid live came in the intent, as the id loadLiveData asks for.
     */
    private String mLiveUserId;
    private long mLiveUserSource;
    /**
     * At most one player at a time; null whenever nothing is playing.
     */
    private VideoPlayer mPlayer;
    /**
     * Wraps the TextureView's texture, and is null before onSurfaceTextureAvailable and after
     * onSurfaceTextureDestroyed; toStartLive waits for it.
     */
    private Surface mSurface;

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        stSource = intent.getStringExtra("source");
        tapIndex = intent.getIntExtra("position", 0);
        mLive = (CommonVideo) intent.getSerializableExtra("live");
        mLiveUserId = intent.getStringExtra("liveUserId");
        // A caller that gives only the anchor id gets source 2 by default.
        mLiveUserSource = intent.getLongExtra("liveUserSource", 2L);
        longitude = intent.getDoubleExtra("longitude", LocationInfo.NON_LOCATION);
        latitude = intent.getDoubleExtra("latitude", LocationInfo.NON_LOCATION);
        mScheduleNextRenderTarget = intent.getStringExtra("next");
        // Needs a valid live or an anchor id; with neither, the screen closes before any listener
        // or base setup is done.
        if ((mLive == null || !mLive.isValidLive()) && TextUtils.isEmpty(mLiveUserId)) {
            finish();
            return;
        }
        // Set before loading, so that whichever of the stream URL or the texture arrives second
        // starts playback.
        mCameraView.setSurfaceTextureListener(this);
        if (mLive != null && mLive.isValidLive()) {
            // super.initData runs only once mLive holds a valid live, either here or in
            // loadLiveData's success, so the base setup always sees a live.
            super.initData();
            toLoadLive();
        } else {
            loadLiveData();
        }
    }

    /**
     * The anchor's room by the anchor's id, when only that was given.
     */
    private void loadLiveData() {
        final Map<String, String> params = new HashMap<>();
        params.put("creator_id", mLiveUserId);
        params.put("creator_source", Long.toString(mLiveUserSource));
        // liveDetail with creator_id and creator_source answers with the anchor's current live.
        AppHelper.getInstance().getUserInfoProvider().networkRequest("liveDetail", params, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                CommonVideo video = response.getResponse(new TypeToken<CommonVideo>() {
                });
                // A missing or invalid live closes the screen, just as a failed request does.
                if (video == null || !video.isValidLive()) {
                    finish();
                    return;
                }
                mLive = video;
                // Written with LivePullActivity.super because this runs inside the anonymous
                // callback.
                LivePullActivity.super.initData();
                toLoadLive();
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtils.Short(message);
                finish();
            }
        });
    }

    private void toLoadLive() {
        mLiveStreamId = mLive.stream_id;
        // A count of 0 or less keeps the count the base already holds.
        if (mLive.visitors_count > 0) {
            mOnlineUserCount = mLive.visitors_count;
        }
        User anchor = mLive.author;
        tvName.setText(anchor.getName());
        ivAvatar.setImageURI(anchor.getAvatar());
        // The follow button shows only when the viewer doesn't follow the anchor yet.
        btnFollowAnchor.setVisibility(anchor.isFollow() ? View.GONE : View.VISIBLE);
        // The background covers the video until onPrepared hides it.
        showLoadingBackground();
        // Status 0 leaves mLiving false and shows the ended layout, so toStartLive will not play;
        // any other status starts the stream.
        if (mLive.status == 0) {
            mLiving = false;
            showLiveEndLayout();
        } else {
            mLiving = true;
            showLiveStartLayout();
            toStartLive();
        }
    }

    /**
     * The room in the list next to this one: the stream and the room socket switch to it.
     */
    public void switchLive(CommonVideo live) {
        if (live == null || !live.isValidLive()) {
            return;
        }
        // The old stream and socket are dropped first, so nothing from the old room reaches the
        // new one.
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        mLive = live;
        // The new room carries only its id, so getLiveRoomServerIp returns null until srvIP is
        // set.
        mLiveRoom = new LiveRoom();
        mLiveRoom.roomID = live.room_id;
        mItems.clear();
        mWebSocketPresenter.initWebSocket(mLiveRoom);
        toLoadLive();
    }

    /** Opened by the anchor's id, the room has no socket until its live has come (loadLiveData). */
    @Override
    protected void tryConnectWebSocket() {
        // Does nothing while mWebSocketPresenter is still null.
        if (mWebSocketPresenter != null) {
            super.tryConnectWebSocket();
        }
    }

    public String getLiveRoomServerIp() {
        return mLiveRoom != null ? mLiveRoom.srvIP : null;
    }

    @Override
    public User getLiveUser() {
        return mLive != null ? mLive.author : null;
    }

    /**
     * Starts playing the anchor's stream on the room's texture once it is there.
     */
    @Override
    public void toStartLive() {
        // Any missing piece stops this call: the live, its URL, the surface, or live status. It is
        // called again by the path that supplies the piece.
        if (mLive == null || TextUtils.isEmpty(mLive.getLiveUrl()) || mSurface == null || !mLiving) {
            return;
        }
        // A player left from an earlier call is released before the new one is made, for example
        // when the surface comes back.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mCameraView.setVisibility(View.VISIBLE);
        mPlayer = VideoPlayer.create();
        mPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer player) {
                mVideoWidth = player.getVideoWidth();
                mVideoHeight = player.getVideoHeight();
                // The size is recorded and playback starts only once the stream is prepared, and
                // only then is the loading background hidden.
                player.start();
                ivBackground.setVisibility(View.GONE);
            }
        });
        mPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer player, int what, int extra) {
                // An error only brings back the loading background; nothing here retries.
                showLoadingBackground();
            }
        });
        // The player draws at the view's current size, and onSurfaceTextureSizeChanged keeps it in
        // step later.
        mPlayer.setSurface(mSurface, mCameraView.getWidth(), mCameraView.getHeight());
        mPlayer.setDataSource(mLive.getLiveUrl());
        // Returns at once; onPrepared then starts playback.
        mPlayer.prepareAsync();
    }

    /**
     * Stops playing the stream.
     */
    @Override
    public void passiveCloseLive() {
        // Stop, release, then null, so a second call does nothing and toStartLive will make a
        // fresh player.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void doClose(Boolean closeByUser) {
        // An open panel or similar consumes the back press, and the room stays.
        if (onInterceptBackPressed()) {
            return;
        }
        User anchor = getLiveUser();
        // Leaving by hand a live room whose anchor isn't followed yet asks first.
        if (Boolean.TRUE.equals(closeByUser) && mLiving && anchor != null && !anchor.isFollow() && !isAnchor()) {
            // The dialog takes the place of leaving, and the screen stays open behind it.
            new FollowDialog(this, anchor).show();
        } else {
            toCloseLive();
        }
    }

    public void toCloseLive() {
        // The stream stops and the socket disconnects before doConfirm returns the result and
        // finishes.
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        doConfirm(false);
    }

    @Override
    protected void doLiveClose() {
        // The room ended while open: playback stops and the ended layout shows, but the screen
        // stays.
        passiveCloseLive();
        showLiveEndLayout();
    }

    /** The ended room also shows the ended card: the anchor, follow, other lives, and the way out. */
    @Override
    protected void showLiveEndLayout() {
        super.showLiveEndLayout();
        // Returns when the screen is finishing or a card is already up.
        if (isFinishing() || (mLiveEndedDialog != null && mLiveEndedDialog.isShowing())) {
            return;
        }
        mLiveEndedDialog = new LiveEndedDialog(this, getLiveUser(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's way out leaves through doConfirm, so the list gets the result.
                doConfirm(false);
            }
        }, getRoomId());
        mLiveEndedDialog.show();
    }

    @Override
    public void doConfirm(boolean showInputView) {
        // Guards against a second call, such as the ended card's button after a close.
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("liveStreamId", mLiveStreamId);
        // -1 means the room's status never arrived.
        int liveStatus = -1;
        if (mLiveRoom != null && mLiveRoom.room_status != null) {
            liveStatus = mLiveRoom.room_status.status;
        }
        result.putExtra("liveStatus", liveStatus);
        if (mLive != null) {
            // The current online count is written back into the live, so the caller's list gets
            // the updated number.
            mLive.visitors_count = mOnlineUserCount;
            result.putExtra("live", mLive);
        }
        setResult(Activity.RESULT_OK, result);
        // The same intent serves as the activity result and, with this action, as a broadcast.
        result.setAction("qsbk.app.live.EXIT_LIVE");
        sendBroadcast(result);
        finish();
        // When this screen was the root of its task, for example when opened from outside the app,
        // the main screen opens after it.
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    @Override
    public void onCallOffHook() {
        // During a call the player pauses, and onCallIdle starts it again; with no player both do
        // nothing.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onCallIdle() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The small window is wanted only while the live is on and the screen isn't finishing.
        showOverlay = mLiving && !isFinishing();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the base tears the room down.
        passiveCloseLive();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Once the texture exists, playback can start if the live is already known.
        mSurface = new Surface(surfaceTexture);
        toStartLive();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mPlayer != null) {
            mPlayer.resetSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player stops before the surface it draws into is released; returning true lets the
        // TextureView release the SurfaceTexture itself.
        passiveCloseLive();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
