/*
 * Runs an audio live room screen with nine mic seats on top of the shared live-room base activity.
 * initData reads the intent, creates the AudioEngine and loads the room detail, and
 * parseLiveRoomData then joins the engine's voice room. Socket messages arrive through
 * filterMessage: a seat-list message rebuilds the seat views and the user-id-to-seat map, and
 * showBtnActions then brings the buttons, the engine's mute state and the stat timers in line with
 * the current user's seat. Incoming seat requests are queued and shown one at a time to the holder
 * of seat 0. Closing frees the user's seat, leaves the engine room and exits through doConfirm.
 */
package qsbk.app.live.ui.audio;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.soundcloud.android.crop.Crop;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.AudioVolumeManager;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PicGetHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.AvatarEditBottomSheet;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.CloseMessage;
import qsbk.app.live.model.EmojjMessage;
import qsbk.app.live.model.EnterRoomMessage;
import qsbk.app.live.model.GiftMessage3;
import qsbk.app.live.model.InviteMessage;
import qsbk.app.live.model.InviteMessage3;
import qsbk.app.live.model.ListContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.MicRequestContent;
import qsbk.app.live.model.MicRequestMessage;
import qsbk.app.live.model.MicUserInfo;
import qsbk.app.live.model.SetUserMessage;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LiveNoticeActivity;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.live.UserInfoDialog;

@Route(path = "/audio/detail")
public class AudioRoomActivity extends LiveBaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, AudioEngine.UserTalkingListener {
    protected static final String TAG = AudioRoomActivity.class.getSimpleName();
    /**
     * Request code for the RECORD_AUDIO permission; onRequestPermissionsResult only reacts to
     * results carrying this code.
     */
    private static final int REQUEST_FOR_AUDIO = 1000;
    /**
     * Request codes passed to LiveNoticeActivity; onActivityResult stores the edited intro or room
     * name when the result comes back RESULT_OK.
     */
    public static final int REQUEST_CHANGE_INTRO = 9001;
    public static final int REQUEST_CHANGE_CAPTION = 9002;
    /**
     * Values for the from field; only FROM_PUSH changes behaviour here, by sending a push click
     * stat event in initData.
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_QB_AD = 1;//广告
    public static final int FROM_FEED = 2;//feed流
    public static final int FROM_PUSH = 3;//push
    /**
     * Set first by router injection, then overwritten in initData from the intent, with
     * FROM_NORMAL when the extra is absent.
     */
    @Autowired(name = "from")
    public int from;
    /**
     * If still null after injection, initData falls back to the "liveUserId" extra; a non-empty
     * value lets the room open even without a passed-in live object.
     */
    @Autowired(name = "userId")
    public String mLiveUserId;
    @Autowired(name = "next")
    public String next;

    /**
     * Sent as creator_id only when there is neither an author on mLive nor a non-empty
     * mLiveUserId.
     */
    private String mLivePlatformId;
    /**
     * Read from the "liveUserSource" extra with a default of 2 and sent as creator_source when no
     * author is known.
     */
    private long mLiveUserSource;
    private PicGetHelper mPicGetHelper;

    private EmptyPlaceholderView mEmpty;
    private ImageView btnMicRequest;
    private ImageView btnEmojj;
    private ImageView btnMic;
    private ImageView btnAdmin;

    private AudioEngine mAudioEngine;
    /**
     * Seat views indexed by seat position 0 to 8; the occupant of index 0 is the user isEmcee
     * compares against.
     */
    private AudioMicView[] mAudioMicViews;
    /**
     * Maps a user's origin id as a string to its seat index; it is cleared and refilled on every
     * seat-list message, and getUserPosition returns -1 for ids not in it.
     */
    private Map<String, Integer> mAudioMicMap = new HashMap<>();

    /**
     * FIFO of seat requests waiting to be shown; mMicJoinRequestRunnable removes one at a time.
     */
    private LinkedList<MicRequestMessage> mMicRequestQueue = new LinkedList<>();
    /**
     * Countdown for the request panel currently shown; its listeners are removed before it is
     * cancelled so its end callback cannot hide a newly shown panel.
     */
    private ValueAnimator mMicRequestAnimator;

    /**
     * Returns an empty string when the room or its audio info is not loaded yet; callers treat
     * empty as "no audio room id".
     */
    private String getAudioRoomId() {
        if (mLiveRoom != null && mLiveRoom.audio_info != null) {
            return mLiveRoom.audio_info.audio_room_id;
        }
        return "";
    }

    /**
     * Returns -1 when the current user holds no seat in the latest seat list.
     */
    private int getMyMicPosition() {
        return getUserPosition(mUser.getOriginId());
    }

    /**
     * Slides the request panel down by 138dp plus the hidden navigation height over 120 ms. When
     * the slide ends, the panel is hidden, the countdown is stopped and the runnable is scheduled
     * 1 s later so that the next queued request can be shown.
     */
    private void hideMicJoinRequest(final View container) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0, ScreenUtils.dp2Px(138) + getNavigationHideHeight());
        animator.setDuration(120);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(container, View.GONE);
                // Listeners are removed first so that cancelling does not fire the countdown's own
                // end listener, which would call this method again.
                if (mMicRequestAnimator != null && mMicRequestAnimator.isRunning()) {
                    mMicRequestAnimator.removeAllListeners();
                    mMicRequestAnimator.cancel();
                }
                postDelayed(mMicJoinRequestRunnable, 1000);
            }
        });
        animator.start();
    }

    /**
     * With updateAnchor true, the room title and avatar are refreshed from mLive as well. The
     * follow button and the room-id row are updated only when mLive has an author.
     */
    private void initAnchorUI(boolean updateAnchor) {
        if (updateAnchor) {
            tvName.setText(mLive.getContent());
            ivAvatar.setImageURI(mLive.getAuthorAvatar());
        }
        if (mLive.author != null) {
            // The follow button is hidden once the author is followed, and its selected state
            // mirrors the follow flag.
            int followVisibility = mLive.author.isFollow() ? View.GONE : View.VISIBLE;
            btnFollowAnchor.setVisibility(followVisibility);
            VdsAgent.onSetViewVisibility(btnFollowAnchor, followVisibility);
            btnFollowAnchor.setSelected(mLive.author.isFollow());

            String audioRoomId = getAudioRoomId();
            if (!TextUtils.isEmpty(audioRoomId)) {
                tvNickId.setText(audioRoomId);
                llNickId.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(llNickId, View.VISIBLE);
            } else {
                llNickId.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(llNickId, View.GONE);
            }

            // A long press copies the author's nick_id, not the displayed audio room id, and
            // returns false so the long press is not reported as consumed.
            tvNickId.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext()
                            , mLive.author.nick_id, R.string.nick_id_copy_success);
                    return false;
                }
            });
        }
    }

    /**
     * If the passed-in live is valid, or the current user is the owner of a room with room_id 0,
     * it is rendered at once. The detail request is skipped only for that owner case. For example,
     * a viewer opening a valid live gets both an immediate render and a refresh request.
     */
    private void initLiveData() {
        mWatchLiveTime = new ElapsedTimer();
        if (mLive != null && (mLive.isValidLive() || mLive.room_id == 0 && isOwner(mUser))) {
            mLiving = true;
            mLiveStreamId = mLive.stream_id;
            mOnlineUserCount = mLive.visitors_count;
            toLoadLive();
        }
        if (mLive == null || (mLive.room_id != 0 || !isOwner(mUser))) {
            loadLiveData();
        }
    }

    /**
     * Identifies the room creator from mLive's author when present, otherwise from the intent's
     * user or platform id and source, and requests "liveDetail" through the user info provider.
     */
    private void loadLiveData() {
        final Map params = new HashMap<>();
        if (mLive != null && mLive.author != null) {
            params.put("creator_id", String.valueOf(mLive.author.getOriginId()));
            params.put("creator_source", String.valueOf(mLive.author.getOrigin()));
        } else {
            params.put("creator_id", !TextUtils.isEmpty(mLiveUserId) ? mLiveUserId : mLivePlatformId);
            params.put("creator_source", Long.toString(mLiveUserSource));
        }

        AppHelper.getInstance().getUserInfoProvider().networkRequest("liveDetail", params,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        // Returns the same map built above, so the request carries exactly the
                        // creator id and source.
                        return params;
                    }

                    @Override
                    public void onPreExecute() {
                        // The progress bar appears only when nothing valid is on screen yet;
                        // onSuccess later reads this state to tell a first load from a refresh.
                        if (mLive == null || !mLive.isValidLive()) {
                            mEmpty.showProgressBar();
                        }
                    }

                    private void showLoadingFailedLayout(int errorCode) {
                        mEmpty.showError(AudioRoomActivity.this, errorCode, AudioRoomActivity.this);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // Error -1500 is handled as an ended room: the room status is forced to 0
                        // and the end layout is shown instead of an error page.
                        if (errorCode == -1500) {
                            setLiveRoomStatus();
                            showLiveEndLayout();
                        } else {
                            ToastUtils.Short(errorMessage);
                            showLoadingFailedLayout(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        CommonVideo video = response.getResponse(new TypeToken<CommonVideo>() {
                        });
                        if (video != null) {
                            // Keeps the share info of the previous live when the response carries
                            // none, then replaces mLive and marks room_type as 1.
                            if (video.share == null && mLive != null) {
                                video.share = mLive.share;
                            }
                            mLive = video;
                            mLive.room_type = 1;
                            // Only fills roomID when it is not positive yet, so an id already
                            // known from room data is kept.
                            if (mLiveRoom != null && mLiveRoom.roomID <= 0L) {
                                mLiveRoom.roomID = mLive.room_id;
                            }

                            // A visible progress bar means this is the first load, which needs the
                            // full toLoadLive setup and family support loading; a refresh only
                            // updates the header.
                            if (mEmpty.isShowingProgressBar()) {//first load
                                toLoadLive();
                                mFamilyPresenter.loadFamilySupport();
                            } else {
                                initAnchorUI(false);
                            }
                            mEmpty.hide();
                        } else if (mLive == null) {
                            showLoadingFailedLayout(-1);
                        }
                    }
                });
    }

    /**
     * Shows the next queued seat request. It is posted when a request arrives and again 1 s after
     * a panel is hidden, so requests appear one after another.
     */
    private Runnable mMicJoinRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the holder of seat 0 handles requests; anyone else drops the whole queue.
            if (!isEmcee(mUser)) {
                mMicRequestQueue.clear();
                return;
            }
            View container = findViewById(R.id.container_mic_request);
            // While a panel is visible nothing is removed from the queue; hiding that panel
            // reposts this runnable.
            if (container != null && container.getVisibility() == View.VISIBLE) {
                return;
            }
            if (mMicRequestQueue.isEmpty()) return;

            MicRequestMessage message = mMicRequestQueue.removeFirst();
            onMicJoinRequest(message);
        }
    };

    /**
     * Inflates the request panel on first use, fills it with the requester's avatar, name, level
     * and requested seat, and starts a countdown that hides it when time runs out.
     */
    private void onMicJoinRequest(MicRequestMessage message) {
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_mic_request);
        if (viewStub != null) {
            // After the first inflate the stub has been replaced in the view tree, so later calls
            // find null and reuse the inflated panel.
            viewStub.inflate();
        }

        MicRequestContent request = message.m;
        final UserInfo user = request.user;
        // The request's user_id and user_source are copied into its UserInfo so that getOriginId
        // and getOrigin on it return the requester's ids for the accept message.
        user.id = request.user_id;
        user.origin = request.user_source;
        final int position = request.pos;
        int time = request.time;
        // A time of 0 is read as 20 seconds.
        if (time == 0) time = 20;
        final int countDuration = time;

        final View container = findViewById(R.id.container_mic_request);
        container.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(container, View.VISIBLE);

        ((SimpleDraweeView) findViewById(R.id.iv_mic_avatar)).setImageURI(user.getAvatar());
        ((TextView) findViewById(R.id.tv_mic_name)).setText(user.getName());
        TextView tvLevel = ((TextView) findViewById(R.id.tv_mic_level));
        LevelTextHelper.setLevelText(tvLevel, user.level, true);
        // The level label is hidden for users whose isMysteryMan returns true.
        int levelVisibility = user.isMysteryMan() ? View.GONE : View.VISIBLE;
        tvLevel.setVisibility(levelVisibility);
        VdsAgent.onSetViewVisibility(tvLevel, levelVisibility);
        ((TextView) findViewById(R.id.tv_mic_tips)).setText(getString(R.string.audio_room_request_mic, position));
        findViewById(R.id.btn_mic_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Accepting sends an InviteMessage of type 203 carrying the requested seat and the
                // requester's ids, then hides the panel; ignoring only hides it.
                mWebSocketPresenter.sendMessage(new InviteMessage(203, position, user.getOriginId(), user.getOrigin()));
                hideMicJoinRequest(container);
            }
        });
        findViewById(R.id.btn_mic_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                hideMicJoinRequest(container);
            }
        });

        // Progress units are hundredths of a second: a 20 s request gives a maximum of 2000,
        // counting down to 0 over 20000 ms for a smooth bar.
        final int maxValue = countDuration * 100;

        final ProgressBar pbMic = (ProgressBar) findViewById(R.id.pb_mic);
        pbMic.setMax(maxValue);

        // A countdown still running from an earlier panel is stopped without its listeners, so it
        // cannot hide the panel being shown now.
        if (mMicRequestAnimator != null && mMicRequestAnimator.isRunning()) {
            mMicRequestAnimator.removeAllListeners();
            mMicRequestAnimator.cancel();
        }
        mMicRequestAnimator = ValueAnimator.ofInt(maxValue, 0);
        mMicRequestAnimator.setDuration(countDuration * 1000);
        mMicRequestAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                pbMic.setProgress(value);
            }
        });
        mMicRequestAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideMicJoinRequest(container);
            }
        });
        mMicRequestAnimator.start();

        // Slides the panel up from 138dp plus the hidden navigation height to its resting place
        // over 400 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, ScreenUtils.dp2Px(138) + getNavigationHideHeight(), 0);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Sends a seat request (type 203) or a leave (type 204) for the given seat. Without microphone
     * permission a request only asks for it and returns, so the user has to tap again once
     * permission is granted.
     */
    private void onRequestMicAction(boolean request, boolean done, int position) {
        if (request && !PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {//申请权限
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO);
            return;
        }

        int actionType = request ? 203 : 204;
        // A request is sent without confirmation only for seat 0 or when the user is already
        // seated and is moving seats. For example, a seated user at seat 2 tapping empty seat 5
        // sends at once, while an unseated user tapping seat 3 gets the confirm dialog.
        if (request && (position == 0 || getMyMicPosition() != -1)) {
            InviteMessage inviteMessage = new InviteMessage(actionType, position);
            mWebSocketPresenter.sendMessage(inviteMessage);
            AppHelper.getInstance().getUserInfoProvider().getStatService().onAudioRoomRequestMicEvent(getLiveUser(), getRoomId());
        } else {
            String content = getString(R.string.audio_room_request_mic_to_emecc_hint);
            if (!request) {
                // done is true when the leave comes from the seat action list; the message names
                // the seat's occupant, or the numbered seat label when the occupant or name is
                // unknown.
                if (done) {//cutdown or kick-off
                    String leaveFormat = position == 0 ?
                            getString(R.string.audio_room_leave_mic_by_emecc_hint) :
                            getString(R.string.audio_room_leave_mic_hint);
                    String tmpName = getString(R.string.audio_room_mic_number, position);
                    // The bounds check keeps the seat lookup to the nine views; any other position
                    // keeps the numbered seat label.
                    if (mAudioMicViews != null && position < mAudioMicViews.length) {
                        UserInfo userInfo = mAudioMicViews[position].getLiveUser();
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                            tmpName = userInfo.getName();
                        }
                    }
                    content = String.format(leaveFormat, tmpName);
                } else {//leave self
                    // The user is leaving on their own: seat 0 has its own hint, and the other
                    // seats name the seat number.
                    content = position == 0 ?
                            getString(R.string.audio_room_leave_emecc_mic_hint) :
                            getString(R.string.audio_room_leave_mic_number_hint, position);
                }
            }
            // Copied into a final local so that the dialog's anonymous subclass can send the same
            // action type on confirm.
            final int msgType = actionType;
            DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    InviteMessage inviteMessage = new InviteMessage(msgType, position);
                    mWebSocketPresenter.sendMessage(inviteMessage);
                    AppHelper.getInstance().getUserInfoProvider().getStatService().onAudioRoomRequestMicEvent(getLiveUser(), getRoomId());
                }
            };
            builder.message(content)
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, builder);//申请上麦需二次确认
        }
    }

    /*主持设置静音/恢复*/
    private void onRequestMuteMic(int pos, final boolean mute) {
        // Used both for the user's own mic button and for the mute toggle in the seat action list,
        // with the target seat passed in.
        EnterRoomMessage roomMessage = new EnterRoomMessage(pos, mute);
        mWebSocketPresenter.sendMessage(roomMessage);
    }

    /**
     * On confirm, checks microphone permission, and only when it is granted sends an
     * InviteMessage3 placing the current user on seat 1.
     */
    private void onShowInviteMicDialog() {
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {//申请权限
                    PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO);
                } else {
                    onRequestInviteMic(mUser, 1);
                }
            }
        };
        builder.message(getString(R.string.audio_room_request_mic_hint))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, builder);//申请上麦需二次确认
    }

    /**
     * Plays the emoji animation on the sender's seat; messages from users without a seat are
     * ignored.
     */
    private void onShowMicEmojiAnim(GiftMessage3 message) {
        int position = getUserPosition(message.getUserId());
        if (position != -1 && position < mAudioMicViews.length) {
            AudioMicView audioMicView = mAudioMicViews[position];
            audioMicView.onShowEmojiAnim(message);
        }
    }

    /**
     * Asks the server whether the current user follows the author. It only acts when the answer is
     * yes, by hiding the follow button, re-laying out the user info background and closing any
     * follow tips dialog. mLive and its author must be set before the call.
     */
    private void refreshFollowStatus() {
        RequestManager.getInstance().get(ApiUrls.USER_QUERY,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("query_source", Long.toString(mLive.author.getOrigin()));
                        params.put("query_source_id", Long.toString(mLive.author.getOriginId()));
                        return params;
                    }

                    @Override
                    public void onSuccess(JSONObject jr) {
                        mLive.author.is_follow = jr.optBoolean("is_follow");
                        if (mLive.author.isFollow()) {
                            btnFollowAnchor.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(btnFollowAnchor, View.GONE);
                            mDecorPresenter.layoutUserInfoBg();
                            if (mFollowTipsDialog != null && mFollowTipsDialog.isShowing()) {
                                mFollowTipsDialog.dismiss();
                            }
                        }
                    }
                }, "user_query", true);
    }

    @Override
    protected void initData() {
        // Injection runs first, and the intent reads below then override or fill in its fields.
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", FROM_NORMAL);

            // A serialized live object passed by the caller is shown before the network detail
            // arrives.
            mLive = (CommonVideo) intent.getSerializableExtra("live");
            if (mLiveUserId == null) {
                mLiveUserId = intent.getStringExtra("liveUserId");
            }
            mLiveUserSource = intent.getLongExtra("liveUserSource", 2L);
            mLivePlatformId = intent.getStringExtra("livePlatformId");
            longitude = intent.getDoubleExtra("longitude", LocationInfo.NON_LOCATION);
            latitude = intent.getDoubleExtra("latitude", LocationInfo.NON_LOCATION);

            //点击push通知进入直播:push打点
            if (from == FROM_PUSH) {
                statEvent("push_follow_audio_room", "click", mLiveUserId,
                        AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                        AppHelper.getInstance().getUserInfoProvider().getUserOriginStr());
            }
            // The "next" extra is also kept as the schedule render target for the base activity.
            mScheduleNextRenderTarget = intent.getStringExtra("next");
        }
        // The room opens only with a live video or a non-empty user id; otherwise the activity
        // finishes before the base initData runs, so no room is loaded.
        if ((mLive != null && mLive.isLiveVideo()) || !TextUtils.isEmpty(mLiveUserId)) {
            mAudioEngine = new AudioEngine(this);
            super.initData();
            initLiveData();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_audio_room_activity;
    }

    @Override
    protected void initView() {
        super.initView();

        // Automatic location updates for red envelopes are turned off in this room.
        mRedEnvelopesPresenter.setAutoUpdateLocation(false);

        mEmpty = (EmptyPlaceholderView) findViewById(R.id.empty);

        btnMicRequest = (ImageView) findViewById(R.id.btn_mic_request);
        btnMicRequest.setOnClickListener(this);
        btnEmojj = (ImageView) findViewById(R.id.btn_emojj);
        btnEmojj.setOnClickListener(this);
        btnMic = (ImageView) findViewById(R.id.btn_mic);
        // Selected means muted, so the mic button starts out in the muted state until
        // showBtnActions reconciles it.
        btnMic.setSelected(true);
        btnMic.setOnClickListener(this);
        btnAdmin = (ImageView) findViewById(R.id.btn_admin);
        btnAdmin.setOnClickListener(this);

        // The array order defines seat positions: index i is the view for seat i, as used by the
        // seat map and the action list layout.
        mAudioMicViews = new AudioMicView[9];
        mAudioMicViews[0] = (AudioMicView) findViewById(R.id.view_audio_mic_0);
        mAudioMicViews[1] = (AudioMicView) findViewById(R.id.view_audio_mic_1);
        mAudioMicViews[2] = (AudioMicView) findViewById(R.id.view_audio_mic_2);
        mAudioMicViews[3] = (AudioMicView) findViewById(R.id.view_audio_mic_3);
        mAudioMicViews[4] = (AudioMicView) findViewById(R.id.view_audio_mic_4);
        mAudioMicViews[5] = (AudioMicView) findViewById(R.id.view_audio_mic_5);
        mAudioMicViews[6] = (AudioMicView) findViewById(R.id.view_audio_mic_6);
        mAudioMicViews[7] = (AudioMicView) findViewById(R.id.view_audio_mic_7);
        mAudioMicViews[8] = (AudioMicView) findViewById(R.id.view_audio_mic_8);
        for (final AudioMicView audioMicView : mAudioMicViews) {
            audioMicView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Unlogged users are sent to login, and a tap while the action list is open
                    // only closes the list, because onInterceptBackPressed removes it and returns
                    // true.
                    if (forwardIfNotLogin() || onInterceptBackPressed()) return;
                    final UserInfo userInfo = audioMicView.getLiveUser();
                    // An empty seat triggers a seat request for that seat, and the user's own seat
                    // opens their profile. Seat 0's holder, or the owner tapping seat 0, gets the
                    // action list; in any other case the tap opens the gift panel for that
                    // occupant.
                    if (userInfo == null) {//empty mic
                        onRequestMicAction(true, true, audioMicView.getPosition());
                    } else if (isMe(userInfo)) {//me
                        onUserNameClicked(userInfo.convertToUser());
                    } else if (isEmcee(mUser) || (isOwner(mUser) && audioMicView.getPosition() == 0)) {//emcee / owner
                        showAudioActionList(audioMicView);
                    } else {//gift
                        doGift(userInfo, audioMicView.getPosition());
                    }
                }
            });
        }

        mGiftBox.setGiftType(4);
    }

    @Override
    protected void initWebSocketPresenter() {
        // The owner gets a plain LiveWebSocketPresenter, while other users get the base activity's
        // presenter.
        if (isOwner(mUser)) {
            mWebSocketPresenter = new LiveWebSocketPresenter(this);
        } else {
            super.initWebSocketPresenter();
        }
    }

    @Override
    public void parseLiveRoomData(JSONObject jr) {
        super.parseLiveRoomData(jr);
        String audioRoomId = getAudioRoomId();
        // The engine room is joined with the current user's origin id as its user id, and only
        // when the loaded room data has an audio room id.
        if (!TextUtils.isEmpty(audioRoomId)) {
            mAudioEngine.joinRoom(String.valueOf(mUser.getOriginId()), audioRoomId);

            tvNickId.setText(audioRoomId);
            llNickId.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llNickId, View.VISIBLE);
        }
    }

    @Override
    protected void adjustVolume(int currentVolume) {
        super.adjustVolume(currentVolume);
        // Passes the music stream volume as a percentage with integer division: a current volume
        // of 7 with a maximum of 15 gives 46.
        mAudioEngine.setVolume(AudioVolumeManager.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC) * 100 / AudioVolumeManager.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void doClose(Boolean closeByUser) {
        // An open action list swallows the close request; it is removed and nothing else happens.
        if (onInterceptBackPressed()) {//先吞掉按键
            return;
        }
        // A null closeByUser closes at once. A seated user is asked to confirm first, since
        // closing also gives up the seat.
        if (closeByUser == null) {
            toCloseLive();
        } else if (getMyMicPosition() != -1) {
            DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    toCloseLive();
                }
            };
            builder.message(getString(R.string.audio_room_leave_seat_and_close_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, builder);
        } else {
            toCloseLive();
        }
    }

    /**
     * Frees the seat and leaves the engine room, disconnects the chat room, and then doConfirm
     * sets the result and finishes.
     */
    public void toCloseLive() {
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        doConfirm(false);
    }

    /**
     * Opens the notice editor with the room name as both arguments; the result comes back under
     * REQUEST_CHANGE_CAPTION and updates the title.
     */
    public void requestChangeCaption() {
        LiveNoticeActivity.launch(this, getRoomId(), mLive.content, mLive.content,
                1, true, REQUEST_CHANGE_CAPTION);
    }

    @Override
    public void finish() {
        super.finish();
        // The engine is null when initData finished early, hence the check.
        if (mAudioEngine != null) {
            mAudioEngine.release();
        }
        mGiftSendPresenter.detachActivity();

        // Reports how long the room was watched, using the timer created in onCreate and restarted
        // in initLiveData.
        if (mLive != null && mWatchLiveTime != null) {
            AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomDurationEvent(mLive.author,
                    getRoomId(), getRoomType(), getGameId(),
                    mWatchLiveTime.getDelta());
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Every click except close and confirm requires login.
        if (view.getId() != R.id.btn_close &&
                view.getId() != R.id.btn_confirm) {
            if (forwardIfNotLogin()) return;
        }

        // Any click closes an open action list, and the gift presenter sees every click before the
        // branching below.
        removeAudioActionList();
        mGiftSendPresenter.onClick(view);
        // Sending a comment bypasses the fast double-click guard, which applies to all the other
        // buttons.
        if (view.getId() == R.id.btn_send) {
            doSendComment();
        } else {
            if (AppHelper.isFastDoubleClick()) {
                return;
            }
            if (view.getId() == R.id.btn_confirm) {
                doConfirm(false);
            } else if (view.getId() == R.id.live_gift_entry_btn) {
                doGift();
            } else if (view.getId() == R.id.btn_mic_request) {
                // A selected button means the user is seated, so a tap leaves the current seat;
                // when unseated the position is -1, which takes the confirm dialog path of a
                // request.
                onRequestMicAction(!view.isSelected(), false, getMyMicPosition());
            } else if (view.getId() == R.id.btn_emojj) {
                showEmojjDialog();
            } else if (view.getId() == R.id.btn_mic) {
                // The flag lets showBtnActions toast once the server's next seat list actually
                // changes the mute state; the request asks for the opposite of the current state.
                mMuteBtnClicked = true;
                onRequestMuteMic(getMyMicPosition(), !btnMic.isSelected());
            } else if (view.getId() == R.id.btn_admin) {
                showAdminList();
            } else if (view.getId() == R.id.btn_more) {
                doMore();
            } else if (view.getId() == R.id.tv_gift_count_total) {
                // Opens the intro editor, which allows editing only for the seat 0 holder or the
                // owner.
                boolean isCharger = mUser != null && (isEmcee(mUser) || isOwner(mUser));
                if (mLiveRoom != null && mLiveRoom.audio_info != null && mLive != null) {
                    LiveNoticeActivity.launch(this, getRoomId(), mLiveRoom.audio_info.intro, mLive.content,
                            0, isCharger, REQUEST_CHANGE_INTRO);
                }
            }
            // The base class handles every click except send after the checks above.
            super.onClick(view);
        }
    }

    @Override
    public void doConfirm(boolean force) {
        // Returns at once once finishing, so repeated closes do not send the result or broadcast
        // twice.
        if (isFinishing()) {
            return;
        }

        Intent result = new Intent();
        result.putExtra("liveStreamId", mLiveStreamId);
        // liveStatus stays -1 when no room status is known; after setLiveRoomStatus it is 0.
        int liveStatus = -1;
        if (mLiveRoom != null && mLiveRoom.room_status != null) {
            liveStatus = mLiveRoom.room_status.status;
        }
        result.putExtra("liveStatus", liveStatus);
        if (mLive != null) {
            // The live object is returned with the online count observed here.
            mLive.visitors_count = mOnlineUserCount;
            result.putExtra("live", mLive);
        }
        setResult(Activity.RESULT_OK, result);

        // The same result intent is also broadcast under the exit action, so other components
        // learn the room was left.
        result.setAction("qsbk.app.live.EXIT_LIVE");
        sendBroadcast(result);

        if (mAudioRoomEndDialog != null && mAudioRoomEndDialog.isShowing()) {
            mAudioRoomEndDialog.dismiss();
        }
        finish();
        // Opens the main screen when this activity was the only one in its task, for example after
        // entry from a push.
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    @Override
    protected boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case 71:
            case 72:
            case 73:
                mFreeGiftView.setVisible(false, false);
                return true;
            case 203:
                mMicRequestQueue.add((MicRequestMessage) message);
                // Queues a seat request and posts the runnable, which shows it at once or leaves
                // it queued while a panel is visible.
                postDelayed(mMicJoinRequestRunnable);
                return true;
            case 208:
                GiftMessage3 giftMessage3 = (GiftMessage3) message;
                boolean filter = giftMessage3.filter;
                // Only messages with filter set are consumed here and animated on the sender's
                // seat; others go on to the base handling.
                if (filter) {
                    onShowMicEmojiAnim(giftMessage3);
                }
                return filter;
            case 211:
                // The seat map is cleared and rebuilt from the list order, so list index i is seat
                // i. Entries beyond nine are still mapped but have no view, and null entries are
                // passed to their view but get no map entry.
                mAudioMicMap.clear();
                ListContent listContent = (ListContent) message.getLiveMessageContent();
                if (listContent != null) {
                    List<MicUserInfo> userInfoList = listContent.ms;
                    for (int i = 0; i < userInfoList.size(); i++) {
                        MicUserInfo micUserInfo = userInfoList.get(i);
                        if (i < mAudioMicViews.length) {
                            mAudioMicViews[i].onUpdate(micUserInfo);
                        }
                        if (micUserInfo != null) {
                            mAudioMicMap.put(String.valueOf(micUserInfo.user_id), i);
                        }
                    }
                }

                // Buttons, mute state and timers are refreshed after every seat list, since the
                // user's own seat may have changed.
                showBtnActions();
                return true;
            case 212:
                // Asks the current user to confirm taking seat 1 before the invite is sent.
                onShowInviteMicDialog();
                return true;
        }

        return super.filterMessage(message);
    }

    protected void doMore() {
        AudioRoomOwnerMoreDialog dialog = new AudioRoomOwnerMoreDialog(getActivity(), isEmcee(mUser), getRoomId());
        // The navigation bar is made opaque while the dialog is up and restored when it is
        // dismissed.
        ScreenUtils.setNonTransparentNavigationBar(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
            }
        });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    public void onRequestEmceeMic(final qsbk.app.core.model.User user) {
        // Sends a SetUserMessage carrying the user's current isEmcee flag and the user's ids.
        SetUserMessage message = new SetUserMessage(user.isEmcee(), user.getOriginId(), user.getOrigin());
        mWebSocketPresenter.sendMessage(message);
    }

    public void onRequestInviteMic(final qsbk.app.core.model.User user, int pos) {
        InviteMessage3 message = new InviteMessage3(user.getOriginId(), user.getOrigin(), pos);
        mWebSocketPresenter.sendMessage(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FOR_AUDIO) {
            // Only a denial of the first permission leads to the explanation prompt; a grant does
            // nothing here, so the user has to repeat the action.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.askForPermission(getActivity(), getString(R.string.audio_room_request_mic_error));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1001, a logged-in user reloads mUser, drops the chat connection and
        // asks for the socket server address again, then refreshes the follow state; without login
        // the room closes.
        if (requestCode == 1001) {
            if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                mUser = AppHelper.getInstance().getUserInfoProvider().getUser();

                doDisconnectLiveChatRoom();
                mWebSocketPresenter.getWebSocketServerIp();

                refreshFollowStatus();
            } else {
                doClose(true);//please login
            }
        } else if (requestCode == 30001 && resultCode == Activity.RESULT_OK) {
            // Code 30001 with RESULT_OK hides the first-charge entry and rebuilds the gift panel.
            btnFirstCharge.setVisibility(View.GONE);
            mGiftBox.hideFirstCharge();
            mGiftBox.initGiftView();
        } else if (requestCode == REQUEST_CHANGE_INTRO && resultCode == Activity.RESULT_OK) {//修改简介
            // Stores the edited intro only locally on the room's audio info.
            String intro = data.getStringExtra("content");
            if (mLiveRoom.audio_info != null) {
                mLiveRoom.audio_info.intro = intro;
            }
        } else if (requestCode == REQUEST_CHANGE_CAPTION && resultCode == RESULT_OK) {//修改房间名称
            String name = data.getStringExtra("content");
            if (mLive != null && !TextUtils.isEmpty(name)) {
                mLive.content = name;
                // The title is set 500 ms later rather than right away; a blank name is ignored.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(mLive.getContent());
                    }
                }, 500);
            }
        } else if (requestCode == 6709 && data != null) {//裁剪图片
            // Code 6709 carries a cropped image; it is uploaded as a live cover with the live
            // user's platform id in a user_id header, and the cover is fetched again on success.
            String imagePath = Crop.getOutput(data).getPath();
            if (!TextUtils.isEmpty(imagePath)) {
                Map<String, String> headers = new HashMap<>();
                headers.put("user_id", Long.toString(getLiveUser().getPlatformId()));

                mPicGetHelper.submitPicture(ApiUrls.LIVE_COVER_UPLOAD, imagePath,
                        getString(R.string.live_cover_uploading), null, headers,
                        new PicGetHelper.PicSubmitCallback() {
                            @Override
                            public void onSuccess(String url) {
                                requestCover();
                            }
                        });
            }
        } else {
            // All other results go to the picture helper, which handles picking from the camera or
            // gallery.
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the room's cover and stores it without its query string: "cover.jpg?w=1" becomes
     * "cover.jpg".
     */
    private void requestCover() {
        RequestManager.getInstance().get(qsbk.app.core.request.ApiUrls.LIVE_EMCEE_LIST,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("room_id", Long.toString(getRoomId()));
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (mLive != null) {
                            mLive.thumbnail_url = response.getSimpleDataStr("cover").split("\\?")[0];
                        }
                    }
                });
    }

    @Override
    public void onCallOffHook() {
        // The engine is silenced while a phone call is active and restored when the call ends.
        mAudioEngine.silent(true);
    }

    @Override
    public void onCallIdle() {
        mAudioEngine.silent(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picture helper gets the saved state, so a picture flow interrupted by recreation can
        // continue.
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
        mWatchLiveTime = new ElapsedTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * After confirmation, sends a close message for the current user, frees the seat and leaves
     * the engine room.
     */
    public void onRequestCloseRoom() {
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                CloseMessage closeMessage = LiveMessage.createCloseMessage(mUser.getOriginId());
                sendLiveMessageAndRefreshUI(closeMessage);
                passiveCloseLive();
            }
        };
        builder.message(getString(R.string.audio_room_close_hint))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));

        AppHelper.showDialogFragment(this, builder);
    }

    @Override
    public void doGift() {//doGift按钮
        boolean hasOtherEmcee = false;
        for (AudioMicView audioMicView : mAudioMicViews) {
            UserInfo userInfo = audioMicView.getLiveUser();
            if (userInfo != null && !isMe(userInfo)) {
                doGift(userInfo, audioMicView.getPosition());
                hasOtherEmcee = true;
                break;
            }
        }
        if (!hasOtherEmcee) {
            int position = getMyMicPosition();
            if (position != -1 && position < mAudioMicViews.length) {
                UserInfo myUserInfo = mAudioMicViews[position].getLiveUser();
                doGift(myUserInfo, position);
            } else {
                ToastUtils.Short(R.string.audio_room_send_gift_failed);
            }
        }
    }

    /**
     * Sets the gift target and seat on the gift box before the base class opens it.
     */
    protected void doGift(UserInfo userInfo, int position) {
        ((AudioRoomGiftBox) mGiftBox).attach(userInfo, position);
        super.doGift();
    }

    @Override
    public void onEmptyClick(View v) {
        // Hides the placeholder and retries loading only when nothing is loaded yet.
        mEmpty.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mEmpty, View.GONE);
        if (mLive == null) {
            loadLiveData();
        }
    }

    @Override
    protected void showLiveEndLayout() {
        // Not forced, so when the activity is not resumed the room exits instead of showing the
        // end dialog.
        showLiveEndLayout(false);
    }

    /**
     * Cancels the notification whose id is the author's id cast to int, fills the header, and
     * shows either the end layout when status is 0 or the live layout with special gifts.
     */
    private void toLoadLive() {
        AppHelper.getInstance().cancelNotification((int) mLive.getAuthorId());
        initAnchorUI(true);

        if (mLive.status == 0) {
            showLiveEndLayout(true);
        } else {
            mLiving = true;
            showLiveStartLayout();//live is startup

            mGiftSendPresenter.loadSpecialGift();
        }
    }

    @Override
    protected boolean addGameView() {
        boolean render = super.addGameView();
        // The seat request button is hidden while a game view is shown and returns when it is
        // hidden.
        if (render) {
            btnMicRequest.setVisibility(View.GONE);
        }
        return render;
    }

    @Override
    public void showGameView() {
        super.showGameView();
        btnMicRequest.setVisibility(View.GONE);
    }

    @Override
    public void hideGameView() {
        super.hideGameView();
        btnMicRequest.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showBtnActions() {
        super.showBtnActions();

        // Re-derives all seat-dependent controls from the current user's seat; -1 means unseated.
        int position = getMyMicPosition();
        btnMicRequest.setSelected(position != -1);
        // First charge is offered only to unseated users when it is not a special app build and
        // first charge is enabled in config.
        btnFirstCharge.setVisibility(position == -1 && !AppHelper.getInstance().isSpecialApp() && ConfigManager.instance().isFirstCharge()
                ? View.VISIBLE : View.GONE);
        btnEmojj.setVisibility(position == -1 ? View.GONE : View.VISIBLE);
        boolean lastSelected = btnMic.isSelected();
        btnMic.setVisibility(position == -1 ? View.GONE : View.VISIBLE);
        // Muted unless the user's seat view reports unmuted; an unseated user or a seat outside
        // the array counts as muted.
        btnMic.setSelected(position == -1 || position >= mAudioMicViews.length || mAudioMicViews[position].isMute());
        // Toasts the new state only when the mic button is visible, its state changed and the user
        // tapped it, then clears the flag so a toast appears once per tap.
        if (btnMic.getVisibility() == View.VISIBLE && (lastSelected != btnMic.isSelected()) && mMuteBtnClicked) {//显示toast提示
            mMuteBtnClicked = false;
            ToastUtils.Short(!btnMic.isSelected() ? R.string.microphone_opened : R.string.microphone_closeed);
        }
        // The admin button is for the seat 0 holder who is not the owner, and the more button is
        // for the owner only.
        btnAdmin.setVisibility(isEmcee(mUser) && !isOwner(mUser) ? View.VISIBLE : View.GONE);
        btnMore.setVisibility(isOwner(mUser) ? View.VISIBLE : View.GONE);

        // The engine's microphone follows the button, so the server's seat list decides whether
        // the user's audio is sent.
        mAudioEngine.setMicrophoneMute(btnMic.isSelected());

        //上麦时长
        if (position != -1) {
            if (mMicTime == null) {
                mMicTime = new ElapsedTimer();
            }
        } else if (mMicPosition != -1) {
            if (mMicTime != null && mMicTime.getDelta() > 0) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onAudioRoomMicDurationEvent(getLiveUser(), getRoomId(), mMicPosition, mMicTime.getDelta());
                mMicTime = null;
            }
        }

        //说话时长
        if (!btnMic.isSelected()) {//非静音
            if (mTalkTime == null) {
                mTalkTime = new ElapsedTimer();
            }
        } else if (mMicPosition != -1) {
            if (mTalkTime != null && mTalkTime.getDelta() > 0) {
                AppHelper.getInstance().getUserInfoProvider().getStatService().onAudioRoomTalkDurationEvent(getLiveUser(), getRoomId(), mMicPosition, mTalkTime.getDelta());
                mTalkTime = null;
            }
        }

        // Saved so the next call can tell that the user just left a seat and which one.
        mMicPosition = position;
    }

    private ElapsedTimer mTalkTime;
    private ElapsedTimer mWatchLiveTime;
    private ElapsedTimer mMicTime;
    /**
     * Last seat seen by showBtnActions, or -1 when none.
     */
    private int mMicPosition = -1;

    @Override
    public void passiveCloseLive() {
        int position = getMyMicPosition();
        // A seated user sends a leave (type 204) for their seat before the engine room is left.
        if (position != -1) {
            InviteMessage inviteMessage = new InviteMessage(204, position);
            mWebSocketPresenter.sendMessage(inviteMessage);
        }
        mAudioEngine.leaveRoom();
    }

    @Override
    protected void doLiveClose() {
        // Marks the room as ended before freeing the seat, so a later doConfirm reports status 0.
        setLiveRoomStatus();

        passiveCloseLive();
        showLiveEndLayout(true);
    }

    protected void showLiveEndLayout(boolean forceShow) {
        // Hides the gift, red envelope and seat UI and closes the open room dialogs before
        // deciding how to end.
        super.showLiveEndLayout();

        mGiftSendPresenter.hideChooseGift();
        mGiftSendPresenter.hideSendContinue();
        mRedEnvelopesPresenter.hideOnShowInputContentView();

        btnMicRequest.setVisibility(View.GONE);
        ivBackground.setVisibility(View.VISIBLE);
        if (mAudioMicViews != null) {
            for (AudioMicView micView : mAudioMicViews) {
                micView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(micView, View.GONE);
            }
        }

        if (mFollowTipsDialog != null && mFollowTipsDialog.isShowing()) {
            mFollowTipsDialog.dismiss();
        }
        if (mAudioRoomCardDialog != null && mAudioRoomCardDialog.isShowing()) {
            mAudioRoomCardDialog.dismiss();
        }
        if (mAudioRoomEmojjDialog != null && mAudioRoomEmojjDialog.isShowing()) {
            mAudioRoomEmojjDialog.dismiss();
        }

        // When finishing, or in the background without forceShow, the room exits at once instead
        // of showing a dialog.
        if (isFinishing() || (!isOnResume && !forceShow)) {
            doConfirm(false);
        } else {
            User user = getLiveUser();
            // The owner sees the summary dialog and others the ended dialog; once shown, stats are
            // filled in and the cover and title are shown when a live is loaded.
            if (isOwner(mUser)) {
                mAudioRoomEndDialog = new AudioRoomSummaryDialog(this, user, this, getRoomId(), mLiveStreamId);
            } else {
                mAudioRoomEndDialog = new AudioRoomEndedDialog(this, user, this, getRoomId());
            }
            mAudioRoomEndDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    refreshLiveData();
                    if (mLive != null) {
                        mAudioRoomEndDialog.showInfo(mLive.getThumbUrl(), mLive.content);
                    }
                }
            });
            mAudioRoomEndDialog.show();
            VdsAgent.showDialog(mAudioRoomEndDialog);
        }
    }

    @Override
    protected void refreshLiveData() {
        // Stats are pushed only to a summary dialog that has a window and is showing.
        if (mAudioRoomEndDialog instanceof AudioRoomSummaryDialog && mAudioRoomEndDialog.getWindow() != null && mAudioRoomEndDialog.isShowing()) {
            ((AudioRoomSummaryDialog) mAudioRoomEndDialog).setLiveData(mLiveDuration, mOnlineUserCount, mLiveLikeCount, mLiveGiftTotal);
        }
    }

    /**
     * Both connecting indicators are empty in this room.
     */
    @Override
    public void showConnecting() {
        //do nothing
    }

    @Override
    protected void showConnectingDelayed() {
        //do nothing
    }

    @Override
    public void showLoadingBackground() {
        // The background is a fixed drawable rather than a cover image.
        ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_audio_room_bg));
    }

    @Override
    public void onUserTalking(final String openId, final boolean mute) {
        // The engine callback is posted as a runnable instead of touching the seat views directly,
        // and the speaker is found by the seat map.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = getUserPosition(openId);
                if (position != -1 && position < mAudioMicViews.length) {
                    mAudioMicViews[position].micWave(mute);
                }
            }
        });
    }

    @Override
    public User getLiveUser() {
        // Returns null until a live is loaded.
        return mLive != null ? mLive.author : null;
    }

    @Override
    public void onFollowAnchorSuccess(User author) {
        if (author != null) {
            if (author.isFollow()) {
                boolean needMessage;
                // Following the room author updates the author's flag and hides the follow button.
                // Following another user sends a follow message only when that user is seated, and
                // following anyone else sends none.
                if (isAnchor(author)) {
                    getLiveUser().is_follow = true;
                    btnFollowAnchor.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(btnFollowAnchor, View.GONE);
                    mDecorPresenter.layoutUserInfoBg();
                    needMessage = true;
                } else {
                    needMessage = getUserPosition(author.getOriginId()) != -1;
                }

                if (needMessage) {
                    sendLiveMessageAndRefreshUI(LiveMessage.createFollowMessage(mUser.getOriginId(), author.getOriginId()));
                }
            } else {//取消关注
                // Unfollowing only changes the UI when it is the room author.
                if (isAnchor(author)) {
                    getLiveUser().is_follow = false;
                    btnFollowAnchor.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(btnFollowAnchor, View.VISIBLE);
                }
            }
        }
    }

    public boolean isEmcee(User user) {
        // Compares both origin id and origin with seat 0's occupant; false when seat 0 is empty or
        // the user is null. The seat views must exist, so it only works after initView.
        UserInfo emcee = mAudioMicViews[0].getLiveUser();
        return emcee != null && user != null && emcee.getOriginId() == user.getOriginId() && emcee.getOrigin() == user.getOrigin();
    }

    public boolean isOwner(User user) {
        // True only when the author and the user match on both origin id and origin.
        return mLive != null && mLive.author != null && user != null && mLive.author.getOriginId() == user.getOriginId() && mLive.author.getOrigin() == user.getOrigin();
    }

    @Override
    public int getUserPosition(long originId) {
        // Converts to the string key used by the seat map.
        return getUserPosition(String.valueOf(originId));
    }

    public void sendEmojj(long emojjId) {
        EmojjMessage emojjMessage = new EmojjMessage(emojjId);
        // The emoji is sent as a live message and the local UI is refreshed.
        sendLiveMessageAndRefreshUI(emojjMessage);
    }

    /*------------------------------- 辅助函数 ------------------------------------*/
    public int getUserPosition(String originId) {
        // Returns -1 when the id has no seat or maps to null.
        if (mAudioMicMap.containsKey(originId)) {
            Integer pos = mAudioMicMap.get(originId);
            if (pos != null) {
                return pos;
            }
        }
        return -1;
    }

    protected void setLiveRoomStatus() {
        // Creates the room and its status when missing, so an ended state can be recorded even if
        // room data never loaded.
        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }

        if (mLiveRoom.room_status == null) {
            mLiveRoom.room_status = new LiveRoomStatus();
        }
        mLiveRoom.room_status.status = 0;//假设房间已结束
    }

    private AvatarEditBottomSheet mUserPicSelectDialog;

    public void toSelectPic() {
        if (mUserPicSelectDialog == null) {
            // Created once and reused on later calls.
            mUserPicSelectDialog = new AvatarEditBottomSheet(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
        VdsAgent.showDialog(mUserPicSelectDialog);
    }

    private void removeAudioActionList() {
        // Removes the floating action list from the content layout if one is shown.
        if (mAudioActionListView != null) {
            flLayoutContent.removeView(mAudioActionListView);
            mAudioActionListView = null;
        }
    }

    @Override
    public void toStartLive() {
        // Starting the room only connects the socket.
        tryConnectWebSocket();
    }

    @Override
    public boolean onInterceptBackPressed() {
        // Back closes an open action list first and is consumed; otherwise the base class decides.
        if (mAudioActionListView != null) {
            removeAudioActionList();
            return true;
        }
        return super.onInterceptBackPressed();
    }

    private View mAudioActionListView;

    /**
     * Shows a floating action list under a seat with gift, profile, mute toggle and
     * remove-from-seat actions; it does nothing for an empty seat and replaces any list already
     * shown.
     */
    private void showAudioActionList(AudioMicView audioMicView) {
        final UserInfo liveUser = audioMicView.getLiveUser();
        if (liveUser == null) return;
        final int pos = audioMicView.getPosition();
        final boolean mute = audioMicView.isMute();

        int[] xy = new int[2];
        audioMicView.getLocationOnScreen(xy);

        removeAudioActionList();
        mAudioActionListView = LayoutInflater.from(this).inflate(R.layout.live_audio_action_list, null);
        mAudioActionListView.findViewById(R.id.audio_action_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                removeAudioActionList();
                doGift(liveUser, pos);
            }
        });

        mAudioActionListView.findViewById(R.id.audio_action_info).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                removeAudioActionList();
                onUserNameClicked(liveUser.convertToUser());
            }
        });

        TextView btnMuteMic = (TextView) mAudioActionListView.findViewById(R.id.audio_action_mic_close);
        // The label and selected state show the seat's current mute state, and the tap asks for
        // the opposite.
        btnMuteMic.setText(mute ? R.string.live_mphone_on : R.string.live_mphone_off);
        btnMuteMic.setSelected(mute);
        btnMuteMic.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                removeAudioActionList();
                onRequestMuteMic(pos, !mute);
            }
        });

        mAudioActionListView.findViewById(R.id.audio_action_mic_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                removeAudioActionList();
                // Removal goes through the confirm dialog, which names the seat's occupant.
                onRequestMicAction(false, true, pos);
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        // The list is placed 65dp below the top of the seat on screen.
        lp.topMargin = xy[1] + ScreenUtils.dp2Px(65);

        ImageView ivArrow = (ImageView) mAudioActionListView.findViewById(R.id.audio_action_arrow);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ivArrow.getLayoutParams();
        // Seat 0 is centered. Seats 1, 2, 5 and 6 align to the left edge of seat 1's parent, and
        // the arrow is moved to 25dp past the seat's left. For example, a seat at x=300 with
        // parent left 40 and 25dp as 75px gives an arrow margin of 335.
        if (pos == 0) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = lp.rightMargin = 0;

            lp2.gravity = Gravity.CENTER_HORIZONTAL;
            lp2.leftMargin = lp2.rightMargin = 0;
        } else if (pos == 1 || pos == 2 || pos == 5 || pos == 6) {
            lp.gravity = Gravity.LEFT;
            lp.leftMargin = ((View) mAudioMicViews[1].getParent()).getLeft();
            lp.rightMargin = 0;

            lp2.gravity = Gravity.LEFT;
            lp2.leftMargin = xy[0] + ScreenUtils.dp2Px(25) - lp.leftMargin;
            lp2.rightMargin = 0;
        } else if (pos == 3 || pos == 4 || pos == 7 || pos == 8) {
            lp.gravity = Gravity.RIGHT;
            lp.leftMargin = 0;
            lp.rightMargin = mScreenWidth - ((View) mAudioMicViews[4].getParent()).getRight();

            lp2.gravity = Gravity.RIGHT;
            lp2.leftMargin = 0;
            lp2.rightMargin = mScreenWidth - xy[0] - ScreenUtils.dp2Px(50) - lp.rightMargin;
        }
        mAudioActionListView.setLayoutParams(lp);
        ivArrow.setLayoutParams(lp2);
        flLayoutContent.addView(mAudioActionListView);
    }

    public void showEmojjDialog() {
        // Skipped while finishing or in the background.
        if (isFinishing() || !isOnResume) {
            return;
        }

        // Created once and reused; tapping outside closes it, and the navigation bar is opaque
        // while it is shown.
        if (mAudioRoomEmojjDialog == null) {
            mAudioRoomEmojjDialog = new AudioRoomEmojjDialog(getActivity());
            mAudioRoomEmojjDialog.setCanceledOnTouchOutside(true);
        }
        ScreenUtils.setNonTransparentNavigationBar(this);
        mAudioRoomEmojjDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
            }
        });
        mAudioRoomEmojjDialog.show();
    }

    /**
     * Set by the mic button and cleared by showBtnActions once it has shown the toast.
     */
    private boolean mMuteBtnClicked = false;

    /**
     * Holds either the owner's summary dialog or the viewers' ended dialog.
     */
    private UserInfoDialog mAudioRoomEndDialog;
    private AudioRoomCardDialog mAudioRoomCardDialog;
    private AudioRoomEmojjDialog mAudioRoomEmojjDialog;

    @Override
    protected void onLiveUserClicked() {
        // Creates a new room card each time, editable for the seat 0 holder or the owner; the
        // title is refreshed 500 ms after it is dismissed.
        mAudioRoomCardDialog = new AudioRoomCardDialog(getActivity(), getRoomId(), getAudioRoomId(), mLive,
                isEmcee(mUser) || isOwner(mUser));
        ScreenUtils.setNonTransparentNavigationBar(this);
        mAudioRoomCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(mLive.getContent());
                    }
                }, 500);
            }
        });
        mAudioRoomCardDialog.show();
        VdsAgent.showDialog(mAudioRoomCardDialog);
    }
}
