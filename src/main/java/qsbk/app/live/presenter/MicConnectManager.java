/*
 * Runs a live-room guest connection over an RTC channel, for both the anchor and the viewer who is
 * invited. filterMessage drives it: incoming mic messages set the shared fields mMicUser,
 * mMicChannel and mMicConnectType, show or hide the guest info panel, and for operations 2 and 3
 * call doMicConnect to join the channel. RTC callbacks then record each uid's SurfaceView in
 * mUidsList and place video in the big or small container. On the anchor side they also rebuild
 * the mixed CDN layout from that map. Closing goes through doMicClose and doMicCloseConfirm, which
 * send operation 5, tear the connection down and hide the panel.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.DialogBuilder.ConfirmDialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.model.MicMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.mic.MicConfig;
import qsbk.app.live.ui.mic.MicConnectDialog;

public class MicConnectManager extends LiveMicConnector {
    private FrameLayout mMicUserInfo;
    private TextView mMicUserTips;
    private TextView mMicUserName;
    private SimpleDraweeView mMicUserIcon;
    private ImageView mMicUserClose;

    private FrameLayout mSurfaceViewContainer2;
    private MicConnectDialog mMicConnectDialog;

    /**
     * Base bottom offset of the small video window, 60dp; onNavigationBarStatusChanged adds the
     * navigation and game heights to it.
     */
    private int mMicMarginBottom = ScreenUtils.dp2Px(60);

    public int getMicMarginBottom() {
        return mMicMarginBottom;
    }

    public MicConnectManager(Activity activity) {
        super(activity);
    }

    /**
     * Posted 24 s after the anchor gets a waiting request (operation 1); it only shows a toast and
     * is cancelled by removeMicTips once the viewer answers.
     */
    private Runnable mTipsMicUserMayLeave = new Runnable() {
        @Override
        public void run() {
            ToastUtils.Short(R.string.live_mic_user_may_leave_tips);
        }
    };

    /**
     * Posted 30 s after a waiting request, 6 s after the toast above, so an unanswered request is
     * closed as if the anchor confirmed closing it.
     */
    private Runnable mCloseMicWaitWindow = new Runnable() {
        @Override
        public void run() {
            doMicCloseConfirm();
        }
    };

    /**
     * Must run whenever a request is answered or closed; otherwise a stale timer would close a
     * later connection.
     */
    private void removeMicTips() {
        removeDelayed(mTipsMicUserMayLeave);
        removeDelayed(mCloseMicWaitWindow);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Returns true for types 52 and 53 whatever the operation, so those messages stop here;
        // any other type returns false and is left for other handlers.
        switch (message.getMessageType()) {
            case 52: {
                MicMessage micMessage = (MicMessage) message;
                int operation = micMessage.getOperation();
                // The anchor handles every type 52 message; a viewer only handles those whose
                // source id and origin both match its own user.
                if (isAnchor()) {
                    switch (operation) {
                        case 1:
                            // Both timers start from the same moment, so the toast shows at 24 s
                            // and the automatic close follows at 30 s.
                            postDelayed(mTipsMicUserMayLeave, 24000L);
                            postDelayed(mCloseMicWaitWindow, 30000L);
                            mMicUser = micMessage.getMicUser();
                            showMicUserInfo(mMicUser, operation);
                            break;
                        case 2:
                        case 3:
                            mMicChannel = micMessage.getChannel();
                            mMicConnectType = operation;
                            mMicUser = micMessage.getMicUser();

                            removeMicTips();

                            showMicUserInfo(mMicUser, operation);
                            mActivity.showConnecting();
                            // The anchor stops its own push before joining; the mixed stream is
                            // later published through the RTC engine in onJoinChannelSuccess.
                            mLivePushActivity.stopPush(false);

                            // The anchor always joins in video mode here; audioMode is only used
                            // on the viewer side.
                            doMicConnect(true, false);
                            break;
                        case 4:
                            // Operation 4 is the reply a viewer sends on a system below SDK 16, as
                            // set in micConnectClick, and it is also what the anchor treats as the
                            // busy reply.
                            removeMicTips();

                            hideMicUserInfo();
                            mMicUser = null;
                            ToastUtils.Long(R.string.live_mic_user_busy_tips);
                            break;
                        case 5:
                            // A close the anchor sent itself is ignored, because doMicCloseConfirm
                            // has already torn the connection down locally.
                            if (!micMessage.isMicMsgFromMe()) {
                                ToastUtils.Long(R.string.live_mic_user_close_tips);
                                closeMicConnect(false);
                            }
                            break;
                    }
                } else if (mActivity.mUser.getOriginId() == micMessage.getSourceId() && mActivity.mUser.getOrigin() == micMessage.getSource()) {
                    switch (operation) {
                        case 1:
                            // The channel is kept so the reply built in micConnectClick names the
                            // same channel.
                            mMicChannel = micMessage.getChannel();
                            mMicConnectDialog = new MicConnectDialog(mActivity, new MicConnectDialog.MicConnectListener() {
                                @Override
                                public void micConnectClick(int operation) {
                                    // Below SDK 16 the viewer's chosen operation is replaced by 4,
                                    // so the anchor gets the busy reply whatever was clicked.
                                    if (DeviceUtils.getSystemSDKInt() < 16) {
                                        ToastUtils.Long(R.string.live_mic_system_low_tips);
                                        operation = 4;
                                    }
                                    // The viewer's own origin id is passed both as sender and as
                                    // target, so the anchor's handler can find the guest from the
                                    // source fields.
                                    LiveMessage message = LiveMessage.createMicMessage(mActivity.mUser.getOriginId(), operation, mMicChannel, mActivity.mUser.getOrigin(), mActivity.mUser.getOriginId());
                                    mActivity.sendLiveMessageAndRefreshUI(message);
                                }
                            });
                            mMicConnectDialog.show();
                            VdsAgent.showDialog(mMicConnectDialog);
                            break;
                        case 2:
                        case 3:
                            mMicChannel = micMessage.getChannel();
                            mMicConnectType = operation;
                            mMicUser = micMessage.getMicUser();

                            // The viewer's pulled stream is closed before joining, because video
                            // then comes from the RTC channel.
                            mActivity.passiveCloseLive();
                            mActivity.showConnecting();

                            // operation 2 connects with audio only
                            doMicConnect(false, operation == 2);
                            showMicUserInfo(mMicUser, operation);
                            break;
                        case 5:
                            // If the invite dialog was still open, closing it is all that happens;
                            // the connection is closed and the stream re-pulled only when no
                            // dialog was showing.
                            if (!micMessage.isMicMsgFromMe() && !hideMicConnectDialog()) {
                                ToastUtils.Long(R.string.live_mic_user_close_tips);
                                closeMicConnect(false);
                                mActivity.rePullIfMicStateChange(null);
                            }
                            break;
                    }
                }
                return true;
            }
            // Type 53 is handled the same way for anchor and viewers: the panel is updated and the
            // stream may be re-pulled for the given mic user.
            case 53: {
                MicMessage micMessage = (MicMessage) message;
                switch (micMessage.getOperation()) {
                    case 2:
                    case 3:
                        User micUser = micMessage.getMicUser();
                        showMicUserInfo(micUser, micMessage.getOperation());
                        mActivity.rePullIfMicStateChange(micUser);
                        break;
                    case 5:
                        hideMicUserInfo();
                        mActivity.rePullIfMicStateChange(micMessage.getMicUser());
                        break;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Asks for confirmation first; only the positive button reaches doMicCloseConfirm.
     */
    public void doMicClose() {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                doMicCloseConfirm();
            }
        };
        dialogBuilder.message(mActivity.getString(R.string.live_mic_close)).positiveAction(mActivity.getString(R.string.setting_confirm))
                .negativeAction(mActivity.getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(mActivity, dialogBuilder);
    }

    public void doMicCloseConfirm() {
        // With no mic user there is nothing to close, so a second call, or the 30 s timer after a
        // manual close, does nothing.
        if (mMicUser == null) {
            return;
        }
        removeMicTips();
        // Operation 5 is sent to the mic user's origin and id, the fields checked on the viewer
        // side in filterMessage.
        LiveMessage message = LiveMessage.createMicMessage(mActivity.mUser.getOriginId(), 5,
                mMicChannel, mMicUser.getOrigin(), mMicUser.getOriginId());
        mActivity.sendLiveMessageAndRefreshUI(message);

        // The channel is set only once operation 2 or 3 was handled; for a request that was still
        // waiting there is no RTC connection to close.
        if (!TextUtils.isEmpty(mMicChannel)) {
            closeMicConnect(false);
        }

        mMicUser = null;
        hideMicUserInfo();
    }

    public boolean hideMicConnectDialog() {
        if (mMicConnectDialog != null && mMicConnectDialog.isShowing()) {
            mMicConnectDialog.dismiss();
            return true;
        }
        return false;
    }

    public void hideMicUserInfo() {
        // The recycler's right margin goes back to 62dp from the 110dp set in showMicUserInfo,
        // giving the freed space back to the list.
        if (mMicUserInfo != null) {
            mMicUserInfo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMicUserInfo, View.GONE);
            ((LinearLayout.LayoutParams) mActivity.mRecyclerView.getLayoutParams()).rightMargin = ScreenUtils.dp2Px(62);
            mActivity.mRecyclerView.requestLayout();
        }
    }

    private void showMicUserInfo(final User user, int operation) {
        // The panel is inflated from its ViewStub only while the stub is found; later calls reuse
        // the views stored in the fields.
        ViewStub viewStub = (ViewStub) findViewById(R.id.live_mic_user_info);
        if (viewStub != null) {
            // In game live the stub's bottom margin is raised by 201dp before inflating, so the
            // panel sits above the game area.
            if (mActivity.isGameLive()) {
                ((FrameLayout.LayoutParams) viewStub.getLayoutParams()).bottomMargin += ScreenUtils.dp2Px(201);
            }
            mMicUserInfo = (FrameLayout) viewStub.inflate();
            mMicUserClose = (ImageView) findViewById(R.id.mic_user_close);
            mMicUserIcon = (SimpleDraweeView) findViewById(R.id.mic_user_icon);
            mMicUserTips = (TextView) findViewById(R.id.mic_user_tips);
            mMicUserName = (TextView) findViewById(R.id.mic_user_name);
        }
        // The recycler's right margin widens to 110dp so the list does not run under the panel.
        if (mMicUserInfo != null) {
            ((LinearLayout.LayoutParams) mActivity.mRecyclerView.getLayoutParams()).rightMargin = ScreenUtils.dp2Px(110);
            mActivity.mRecyclerView.requestLayout();
            mMicUserInfo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mMicUserInfo, View.VISIBLE);
            // 2: audio connection, 1: waiting for the answer, 3: video connection
            if (operation == 2) {
                mMicUserInfo.getLayoutParams().width = ScreenUtils.dp2Px(75);
                mMicUserInfo.getLayoutParams().height = ScreenUtils.dp2Px(110);
                ((FrameLayout.LayoutParams) mMicUserIcon.getLayoutParams()).topMargin = ScreenUtils.dp2Px(20);
                ((FrameLayout.LayoutParams) mMicUserTips.getLayoutParams()).topMargin = ScreenUtils.dp2Px(65);
                mMicUserIcon.setVisibility(View.VISIBLE);
                mMicUserTips.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mMicUserTips, View.VISIBLE);
                mMicUserIcon.setImageURI(user.headurl);
                mMicUserTips.setText(R.string.live_mic_connecting);
                mMicUserTips.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_mic_ic_audio, 0, 0, 0);
                mMicUserInfo.setBackgroundResource(R.drawable.bg_mic_user_info);
            } else {
                mMicUserInfo.getLayoutParams().width = ScreenUtils.dp2Px(100);
                mMicUserInfo.getLayoutParams().height = ScreenUtils.dp2Px(150);
                ((FrameLayout.LayoutParams) mMicUserIcon.getLayoutParams()).topMargin = ScreenUtils.dp2Px(31);
                ((FrameLayout.LayoutParams) mMicUserTips.getLayoutParams()).topMargin = ScreenUtils.dp2Px(73);
                // While waiting, a bundled raw animation is shown in place of the guest's avatar.
                if (operation == 1) {
                    mMicUserIcon.setVisibility(View.VISIBLE);
                    mMicUserTips.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mMicUserTips, View.VISIBLE);
                    AppHelper.getInstance().getImageProvider().loadWebpImage(mMicUserIcon, "res://raw/" + R.raw.live_mic_icon);
                    mMicUserTips.setText(R.string.live_mic_waiting);
                    mMicUserTips.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mMicUserInfo.setBackgroundResource(R.drawable.bg_mic_user_info);
                } else if (operation == 3) {
                    mMicUserIcon.setVisibility(View.GONE);
                    mMicUserTips.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mMicUserTips, View.GONE);
                    mMicUserInfo.setBackgroundResource(R.color.transparent);
                }
            }
            mMicUserName.setText(user.name);
            mMicUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    mActivity.onUserNameClicked(user);
                }
            });
            boolean isLogin = AppHelper.getInstance().getUserInfoProvider().isLogin();
            // The close button shows only for a logged-in anchor or for the guest themself; other
            // viewers see the name alone.
            mMicUserClose.setVisibility(isLogin && (isAnchor() || user.isMe()) ? View.VISIBLE : View.GONE);
            mMicUserClose.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    doMicClose();
                }
            });
        }
    }

    public void dynamicUpdateMicLocation(int marginBottom) {
        // The panel is moved only while a connection is active, but the small video container
        // moves whenever it exists, with the navigation hide height added.
        if (mMicUserInfo != null && isMicConnecting()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMicUserInfo.getLayoutParams();
            params.bottomMargin = marginBottom;
            mMicUserInfo.setLayoutParams(params);
        }
        if (mSurfaceViewContainer2 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceViewContainer2.getLayoutParams();
            params.bottomMargin = marginBottom + mActivity.getNavigationHideHeight();
            mSurfaceViewContainer2.setLayoutParams(params);
        }
    }

    /**
     * Builds the mixed stream pushed to the CDN. The canvas is canvasWidth by canvasHeight. The anchor
     * fills the whole canvas at zOrder 0, and each other uid is placed as a small window. For
     * example, with canvasWidth 360 and canvasHeight 640 the output is 360x640 and a guest sits
     * at x 259, y 435 (236 in game live), size 100x149.
     */
    private void cdnLayout() {
        LiveTranscoding transcoding = new LiveTranscoding();
        // Bitrate and frame rate come from the inherited fields, so the mixed output uses the same
        // settings as the local encoder.
        transcoding.width = canvasWidth;
        transcoding.height = canvasHeight;
        transcoding.videoBitrate = videoBitrate;
        transcoding.videoFramerate = videoFrameRate;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> list = new ArrayList<LiveTranscoding.TranscodingUser>(mUidsList.size());

        LiveTranscoding.TranscodingUser user0 = new LiveTranscoding.TranscodingUser();
        user0.uid = config().mUid;
        user0.alpha = 1.0f;
        // The anchor takes zOrder 0 at full size; guests get higher zOrders so they draw above it.
        user0.zOrder = 0;
        user0.audioChannel = 0;
        user0.x = 0;
        user0.y = 0;
        user0.width = canvasWidth;
        user0.height = canvasHeight;
        list.add(user0);

        int index = 1;
        for (Map.Entry<Integer, SurfaceView> entry : mUidsList.entrySet()) {
            // The anchor is already user0; it is skipped here so it is not added a second time.
            if (entry.getKey().intValue() == config().mUid) {//主播的无需循环处理
                continue;
            }

            LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
            user.uid = entry.getKey();
            //音频连麦透明，视屏连麦显示
            user.alpha = mMicConnectType == 3 ? 1 : 0;
            // index starts at 1 and is incremented before use, so the first guest gets zOrder 2,
            // the next 3, and so on.
            user.zOrder = ++index;
            user.audioChannel = 0;
            // Every guest gets the same rectangle, so several guests in the map would overlap at
            // one spot.
            user.x = (int) (canvasWidth * 0.720);
            if (mActivity.isGameLive()) {
                user.y = (int) (canvasHeight * 0.37);
            } else {
                user.y = (int) (canvasHeight * 0.68);
            }
            user.width = (int) (canvasWidth * 0.279);
            user.height = (int) (canvasHeight * 0.234);
            list.add(user);
        }

        transcoding.setUsers(list);

        rtcEngine().setLiveTranscoding(transcoding);
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);

        // Handled later on the poster's thread, since the RTC callback may run on another thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // An audio guest never decodes video, so the anchor adds its uid here with a null
                // surface; cdnLayout then includes it with alpha 0, still mixing its audio.
                if (mMicConnectType == 2 && isAnchor()) {
                    mUidsList.put(uid, null);
                    cdnLayout();
                }
                mActivity.hideConnecting();
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        // Only the map is updated; the CDN layout is not rebuilt here.
        if (mUidsList.containsKey(uid)) {
            mUidsList.remove(uid);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Create a SurfaceView object and add to cell
                SurfaceView surface = RtcEngine.CreateRendererView(mActivity);
                mUidsList.put(uid, surface);
                // The anchor shows a video guest in the small window and rebuilds the layout; a
                // viewer shows the remote video full size. An anchor in audio mode only stores the
                // surface.
                if (isAnchor() && mMicConnectType == 3) {
                    addSmallSurface(surface);
                    cdnLayout();
                } else if (!isAnchor()) {
                    addBigSurface(surface, uid);
                }
                // The engine can already be released by the time this runs, so remote rendering is
                // set up only if it still exists.
                if (rtcEngine() != null) {
                    // Setup remote video to render
                    rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
                mActivity.hideConnecting();
            }
        });
    }

    protected void addBigSurface(SurfaceView surface, int uid) {
        // Any previous view is removed first, so the big container only ever holds one surface.
        mSurfaceViewContainer1.removeAllViews();
        mSurfaceViewContainer1.addView(surface);

        // keep the container hidden for a moment before showing it
        mSurfaceViewContainer1.setAlpha(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSurfaceViewContainer1.setAlpha(1);
            }
        }, uid > 0 ? 0 : 2000);
    }

    protected void addSmallSurface(SurfaceView surface) {
        // The container is looked up lazily on first use and then reused by closeMicConnect and
        // the margin methods.
        if (mSurfaceViewContainer2 == null) {
            mSurfaceViewContainer2 = (FrameLayout) findViewById(R.id.surfaceViewContainer2);
        }
        // Marks the surface as a media overlay so it draws above the full-screen video surface
        // beneath it.
        surface.setZOrderMediaOverlay(true);
        mSurfaceViewContainer2.removeAllViews();
        mSurfaceViewContainer2.addView(surface);

        // keep the container hidden for two seconds before showing it
        mSurfaceViewContainer2.setAlpha(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Margins are applied again just before showing, so the window appears at the
                // current navigation and game offset.
                onNavigationBarStatusChanged();
                mSurfaceViewContainer2.setAlpha(1);
            }
        }, 2000);
    }

    @Override
    public void closeMicConnect(boolean isStart) {
        // The base class handles the connection; this subclass also clears the small window, which
        // only it manages.
        super.closeMicConnect(isStart);
        if (mSurfaceViewContainer2 != null) {
            mSurfaceViewContainer2.removeAllViews();
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A uid already in the map has its view in place, so the callback is ignored.
                if (mUidsList.containsKey(uid)) {
                    Logger.d("MicConnect", "already added to UI, ignore items. uid:" + uid + " surfaceView:" + mUidsList.get(uid));
                } else {
                    if (config() != null) {
                        config().mUid = uid;
                    }
                    // The viewer's local preview was stored under key 0 in doMicConnect; it is
                    // moved to the uid the channel assigned. With no preview, remove returns null
                    // and nothing is added.
                    SurfaceView localSurface = mUidsList.remove(0);
                    if (localSurface != null) {
                        mUidsList.put(uid, localSurface);
                    }
                    if (isAnchor() && rtcEngine() != null) {
                        // The layout is set before the publish URL is added with transcoding on,
                        // so the CDN gets the mixed picture from the start.
                        cdnLayout();
                        rtcEngine().addPublishStreamUrl(mLivePushActivity.mLivePushUrl, true);
                    }
                }
            }
        });
    }

    private void doMicConnect(boolean isAnchor, boolean audioMode) {
        initMicConnect();
        // The anchor only sets its video source; viewers get a local preview only in video mode.
        if (isAnchor) {
            setVideoSource();
        } else {
            if (!audioMode) {
                MicConfig.PRP_ENABLED = true;
                SurfaceView surface = RtcEngine.CreateRendererView(mActivity);
                // Key 0 is a placeholder until onJoinChannelSuccess gives the real uid; the
                // surface is also given uid 0 in setupLocalVideo.
                mUidsList.put(0, surface);
                addSmallSurface(surface);
                rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
                worker().preview(true, surface, 0);
            }

            // In audio mode local video is both disabled and muted; in video mode both are turned
            // back on, whatever an earlier session left.
            rtcEngine().enableLocalVideo(!audioMode);
            rtcEngine().muteLocalVideoStream(audioMode);
        }

        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        // Joins with config().mUid, which onJoinChannelSuccess overwrites with the uid the server
        // returns.
        worker().joinChannel(mMicChannel, config().mUid);
        Logger.d("MicConnect", "doMicConnect. channel:" + mMicChannel +
                " mUserId:" + mActivity.mUser.getOriginId());
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // The mic worker is released after the base detach, so no RTC session outlives the
        // activity.
        releaseMicWorker();
    }

    public void onNavigationBarStatusChanged() {
        if (mSurfaceViewContainer2 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceViewContainer2.getLayoutParams();
            // With the game shown the window also clears the game view; for example 60dp plus the
            // game height plus the navigation hide height.
            if (mActivity.isGameLive() && mActivity.isGameVisible()) {
                params.bottomMargin = mMicMarginBottom + mActivity.getGameViewHeight() + mActivity.getNavigationHideHeight();
            } else {
                params.bottomMargin = mMicMarginBottom + mActivity.getNavigationHideHeight();
            }
            mSurfaceViewContainer2.setLayoutParams(params);
        }
    }
}
