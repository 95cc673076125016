/*
 * Draws one seat of an audio room: a number or icon for the seat, the seated user's avatar, name
 * and gift count, a mute icon and a voice wave. onUpdate fills the seat from a MicUserInfo, or
 * falls back to reset when there is no user. Emoji gift messages are queued and played one at a
 * time as frame animations. The frame view's visibility marks whether one is playing, and each
 * finished animation pulls the next one from the queue. The view must be created with a
 * LiveBaseActivity context, because the constructor casts to it.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.GiftResourceCache;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftMessage3;
import qsbk.app.live.model.MicUserInfo;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.ui.LiveBaseActivity;

public class AudioMicView extends ConstraintLayout {

    private AudioWaveView viewAudioMicWave;
    private SimpleDraweeView ivAudioMicAvatar;
    private ImageView ivAudioMicMute;
    private LinearLayout llAudioMicInfo;
    private TextView tvAudioMicName;
    private FrameAnimationView ivAudioMicFrame;
    private LinearLayout llAudioMicGift;
    private TextView tvAudioMicGift;
    /**
     * 位置
     */
    private int mPosition;
    private TextView tvAudioMicPosition;

    private UserInfo mLiveUser;
    /**
     * Pending emoji messages; while the frame view is visible, new ones only wait here.
     */
    private LinkedBlockingDeque<GiftMessage3> mExpressMessages = new LinkedBlockingDeque<>();
    private LiveBaseActivity mActivity;

    public AudioMicView(Context context) {
        this(context, null);
    }

    public AudioMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Throws if the view is inflated with anything but a LiveBaseActivity, which is later used
        // to post delays and to hand messages back.
        mActivity = (LiveBaseActivity) context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AudioMicView, 0, 0);
        // The seat number comes from the position attribute and defaults to 0. A number above 0 is
        // shown as text; 0 shows the image instead.
        mPosition = typedArray.getInteger(R.styleable.AudioMicView_position, 0);
        typedArray.recycle();

        View view = View.inflate(getContext(), R.layout.audio_mic_view, this);

        viewAudioMicWave = (AudioWaveView) view.findViewById(R.id.view_audio_mic_wave);
        ivAudioMicAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_audio_mic_avatar);
        ivAudioMicMute = (ImageView) view.findViewById(R.id.iv_audio_mic_mute);
        llAudioMicInfo = (LinearLayout) view.findViewById(R.id.ll_audio_mic_info);
        tvAudioMicName = (TextView) view.findViewById(R.id.tv_audio_mic_name);
        ivAudioMicFrame = (FrameAnimationView) view.findViewById(R.id.iv_audio_mic_frame);
        llAudioMicGift = (LinearLayout) view.findViewById(R.id.ll_audio_mic_gift);
        tvAudioMicGift = (TextView) view.findViewById(R.id.tv_audio_mic_gift);
        tvAudioMicPosition = (TextView) view.findViewById(R.id.tv_audio_mic_position);
        ImageView imgNum = (ImageView) view.findViewById(R.id.iv_audio_mic_num);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_audio_mic_num);
        if (mPosition > 0) {
            tvNum.setText(String.valueOf(mPosition));
            tvNum.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(tvNum, VISIBLE);
            imgNum.setVisibility(GONE);
        } else {
            tvNum.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(tvNum, GONE);
            imgNum.setVisibility(VISIBLE);
        }
        // Called only after every child view is looked up, because reset touches them.
        reset();
    }

    /**
     * Plays the next queued message, or does nothing when the queue is empty, which leaves the
     * frame hidden so the next onShowEmojiAnim starts playback again.
     */
    private void nextEmojiAnim() {
        final GiftMessage3 message = mExpressMessages.poll();
        if (message != null) {
            playEmojiAnim(message);
        }
    }

    /**
     * A message with id 0 or less has no frames to play, so it is skipped and the next one is
     * tried at once.
     */
    private void playEmojiAnim(final GiftMessage3 message) {
        long giftId = message.getId();
        if (giftId > 0) {
            ivAudioMicFrame.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivAudioMicFrame.disableChangedByWindowFocus();
            ivAudioMicFrame.setFramesInSdCard(
                    GiftResourceCache.instance().getGiftResPath("express_", giftId));
            ivAudioMicFrame.loop(false);
            ivAudioMicFrame.enableCache(true);
            ivAudioMicFrame.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onStart() {
                    ivAudioMicFrame.setVisibility(VISIBLE);
                }

                // Without a result picture, the frame is hidden after 500 ms. With one, the
                // picture stays for 3 s, and then the message is passed to the activity with
                // filter set to false. Either way, nextEmojiAnim runs only after hiding, so
                // messages never overlap.
                @Override
                public void onEnd() {
                    String topPic = message.getResultPic();
                    if (TextUtils.isEmpty(topPic)) {
                        mActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivAudioMicFrame.setVisibility(GONE);
                                nextEmojiAnim();
                            }
                        }, 500);
                    } else {
                        ivAudioMicFrame.setImageURI(topPic);
                        mActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivAudioMicFrame.setVisibility(GONE);
                                message.filter = false;
                                mActivity.receiveMessageAndRefreshUI(message);
                                nextEmojiAnim();
                            }
                        }, 3000);
                    }
                }
            });
            ivAudioMicFrame.play();
        } else {
            nextEmojiAnim();
        }
    }

    public UserInfo getLiveUser() {
        return mLiveUser;
    }

    public int getPosition() {
        return mPosition;
    }

    public void hideMicWave() {
        viewAudioMicWave.hide();
    }

    /**
     * Mute state is read back from the mute icon's visibility; this view keeps no separate flag.
     */
    public boolean isMute() {
        return ivAudioMicMute.getVisibility() == VISIBLE;
    }

    /**
     * A muted seat never shows the wave, even when isMicOn is true.
     */
    public void micWave(boolean isMicOn) {
        if (ivAudioMicMute.getVisibility() == VISIBLE) {
            hideMicWave();
        } else {
            viewAudioMicWave.setAnim(isMicOn);
        }
    }

    public void mute(boolean mute) {
        if (mute) {
            ivAudioMicMute.setVisibility(VISIBLE);
            hideMicWave();
        } else {
            ivAudioMicMute.setVisibility(GONE);
        }
    }

    /**
     * The result picture is prefetched while the message waits, so it can be shown right away when
     * the animation ends.
     */
    public void onShowEmojiAnim(GiftMessage3 message) {
        mExpressMessages.add(message);
        AppHelper.getInstance().getImageProvider().prefetchToBitmapCache(mActivity, message.getResultPic());
        if (ivAudioMicFrame.getVisibility() != VISIBLE) {
            nextEmojiAnim();
        }
    }

    /**
     * A null info or user clears the seat completely, including any queued emoji messages.
     * Otherwise the mute icon follows the mic state and the seat label gives way to the user's
     * name, avatar and coupon count.
     */
    public void onUpdate(MicUserInfo info) {
        if (info == null || info.user == null) {
            reset();
        } else {
            mLiveUser = info.user;
            mute(!info.isMicOpen());
            tvAudioMicPosition.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(tvAudioMicPosition, GONE);
            llAudioMicInfo.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(llAudioMicInfo, VISIBLE);
            llAudioMicGift.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(llAudioMicGift, VISIBLE);
            tvAudioMicName.setText(info.user.getName());
            updateGift(info.coupon);
            ivAudioMicAvatar.setImageURI(info.user.getAvatar());
        }
    }

    /**
     * Shows the empty-seat look: no user, an empty queue, unmuted with no wave, and the default
     * avatar. Seat 3, for example, gets the audio_room_mic text formatted with 3, while seat 0
     * gets an empty label.
     */
    public void reset() {
        mLiveUser = null;
        if (mExpressMessages != null) mExpressMessages.clear();
        mute(false);
        hideMicWave();
        tvAudioMicPosition.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(tvAudioMicPosition, VISIBLE);
        llAudioMicInfo.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(llAudioMicInfo, GONE);
        llAudioMicGift.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(llAudioMicGift, GONE);
        if (mPosition > 0) {
            tvAudioMicPosition.setText(getContext().getString(R.string.audio_room_mic, mPosition));
        } else {
            tvAudioMicPosition.setText("");
        }
        ivAudioMicAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.audio_mic_avatar_default));
    }

    public void updateGift(long gift) {
        tvAudioMicGift.setText(String.valueOf(gift));
    }
}
