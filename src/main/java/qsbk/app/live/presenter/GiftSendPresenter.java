/*
 * Drives gift sending in a live room by wiring the gift box, doodle canvas, combo button and
 * add-ten button, and turning taps into live messages sent through the activity. Picking a gift in
 * the box makes it the current gift; combo taps, add-ten taps and each repeat of the combo wave
 * then call sendGift(count), which reuses that gift and the last recipient. The three-argument
 * sendGift builds either a single-recipient gift message or, in an audio room with everyone
 * selected, a send-to-all message. Showing the box posts a banner above it and, for category 6,
 * starts a two-step guide (choose a gift, then press send) whose progress is kept in GuideManager
 * flags. Special gifts are fetched from the server and retried every 10 seconds on failure.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.Identifiable;
import qsbk.app.core.model.TypeDescriptor;
import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftSendCountAdapter;
import qsbk.app.live.model.ExchangeMessage;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.util.GuideManager;
import qsbk.app.live.util.GuideUtils;
import qsbk.app.live.widget.doodle.GiftDoodleDrawView;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.gift.SendContinueButton;

/**
 * 礼物赠送管理器
 */
public class GiftSendPresenter extends LivePresenter implements GiftBox.GiftBoxListener, View.OnClickListener {

    private static final String TAG = "GiftSendPresenter";
    /**
     * The concrete box is a LiveGiftBox or an AudioRoomGiftBox; several methods below cast it to
     * LiveGiftBox without checking, and it is also published to the activity in the constructor.
     */
    private GiftBox mGiftBox;
    private GiftDoodleDrawView mGiftDoodleDrawView;
    private SimpleDraweeView mGiftBoxBanner;
    /**
     * 礼物连击按钮
     */
    private SendContinueButton mSendContinueBtn;
    /**
     * mSendContinueFL is the outer layer that holds the combo area, its mask and the ripple views;
     * mSendContinueContainer is the inner part that is scaled in and out.
     */
    private FrameLayout mSendContinueFL, mSendContinueContainer;
    /**
     * 礼物连击 礼物图片
     */
    private SimpleDraweeView mSendContinueGift;
    private ImageView mAddTenGift;
    /**
     * The last recipient passed to the three-argument sendGift, stored even when that call returns
     * early; sendGift(long) reuses it, so combo taps go to the same user until another explicit
     * send.
     */
    private Identifiable mUser;
    /**
     * The gift the combo button sends; onGiftItemClick compares it by reference to tell a newly
     * picked gift from a second tap on the same one.
     */
    private GiftData mCurrentGift;
    /**
     * Time of the last ripple in milliseconds, used to drop ripples that come within 100 ms of
     * each other.
     */
    private long mLastShowRippleTime = 0;
    /**
     * Guide overlays kept so their own click handlers can remove them; each is reset to null once
     * removed.
     */
    private Controller mGuideChooseGiftController;
    private Controller mGuideSendGiftController;

    public GiftSendPresenter(Activity activity) {
        super(activity);

        mGiftBox = (GiftBox) findViewById(R.id.gift_box);
        mActivity.mGiftBox = mGiftBox;
        mGiftBox.setGiftBoxListener(this);

        mGiftDoodleDrawView = findViewById(R.id.gift_doodle_draw);

        mAddTenGift = findViewById(R.id.btn_add_ten);
        mAddTenGift.setOnClickListener(this);

        mSendContinueFL = findViewById(R.id.fl_send_continue);
        mSendContinueContainer = findViewById(R.id.send_continue_container);
        mSendContinueBtn = findViewById(R.id.btn_send_continue);
        mSendContinueBtn.setOnClickListener(this);
        // Each repeat of the combo wave sends one more gift, so a running wave keeps sending; when
        // the wave ends, the combo and add-ten buttons are animated away.
        mSendContinueBtn.setOnWaveAnimListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideSendContinueBtn();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                sendGift(1);
            }
        });
        mSendContinueGift = findViewById(R.id.iv_send_continue_gift);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_send_continue || v.getId() == R.id.btn_add_ten) {// 连击
            showSendContinueBtn();
            boolean is10 = v.getId() == R.id.btn_add_ten;// 赠送十个礼物
            // Add-ten starts the wave and sends 10 at once, while a plain combo tap sends 1;
            // repeats of a running wave then add single gifts through the listener set in the
            // constructor.
            if (is10) {
                mSendContinueBtn.startWave();
                sendGift(10);
            } else {
                sendGift(1);
            }
            // Ripples are skipped when the activity reports message overload or a low-end device,
            // so bursts of taps do not stack animations.
            if (!mActivity.isMessageOverloadOrLowDevice()) {// 防止低端机动画太卡
                showRippleAnimation(is10);
            }
        }
    }

    @Override
    public void onGiftItemClick(GiftData giftData) {
        mSendContinueFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
        mActivity.hidePopupListView();

        if (giftData.isRedEnvelope()) {
            mActivity.showSendRedEnvelopesDialog();
        } else if (giftData.isWebTransparent()) {
            FullScreenWebActivity.launch(getActivity(), getWebUrl(giftData.getWebUrl()));
        } else if (giftData.isWebNormal()) {
            WebActivity.launch(getActivity(), getWebUrl(giftData.getWebUrl()));
        } else {
            // The send count is reset to "1" only when a different gift object is picked and it is
            // selected, so tapping the same gift again keeps a custom count such as 66.
            if (mCurrentGift != giftData) {
                if (giftData.selected) {
                    ((LiveGiftBox) mGiftBox).onUpdateSendCount("1");
                }
            }
            mCurrentGift = giftData;

            // The doodle canvas opens only for a selected doodle gift whose count in ConfigManager
            // is zero; in every other case any doodle is erased and hidden, and the combo image
            // switches to the gift.
            if (mCurrentGift.isDoodleGift() && giftData.selected && mGiftDoodleDrawView != null &&
                    ConfigManager.instance().getGiftCountById(giftData.gd) == 0) {
                mGiftDoodleDrawView.setGift(giftData);
                setGiftDoodleDrawViewVisible(true);
            } else {
                clearGiftDoodle(true);
                mSendContinueGift.setImageURI(mCurrentGift.ig);
            }
            return;
        }
        mGiftBox.clearGiftCheck();
    }

    /**
     * 赠送礼物
     */
    public void sendGift(long count) {
        sendGift(mCurrentGift, mUser, count);
    }

    @Override
    public void doSendGift() {
        if (mCurrentGift != null && mCurrentGift.selected) {
            mActivity.sendGift(mCurrentGift);
            if (mCurrentGift.isMagicBox()) {
                hideChooseGift();
            }
            clearGiftDoodle(false);
        }
    }

    /**
     * The canvas is cleared only while it is visible, but it is hidden in every case, so calling
     * this with the canvas already hidden is harmless.
     */
    public void clearGiftDoodle(boolean eraseDoodle) {
        if (mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE) {
            mGiftDoodleDrawView.clear(eraseDoodle);
        }
        setGiftDoodleDrawViewVisible(false);
    }

    /**
     * The draw hint is reset on both show and hide; hideChooseGift later swaps it to the
     * empty-state hint.
     */
    public void setGiftDoodleDrawViewVisible(boolean isShow) {
        if (null != mGiftDoodleDrawView) {
            int visible = isShow ? View.VISIBLE : View.GONE;
            mGiftDoodleDrawView.setVisibility(visible);
            VdsAgent.onSetViewVisibility(mGiftDoodleDrawView, visible);
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_hint);
        }
    }

    public boolean isDoodleGiftDrawing() {
        return mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE;
    }

    /**
     * 获取是否使用钻石
     */
    public int getUsingDiamond() {
        return mGiftBox.isUsingDiamond() ? 0 : 1;
    }

    @Override
    public void toPayActivity() {
        mActivity.toPayActivity();
    }

    @Override
    public void detachActivity() {
        mGiftBox.releaseResource();
    }

    /**
     * @param gift 赠送的礼物
     * @param user 接收礼物的用户。
     */
    public void sendGift(GiftData gift, Identifiable user) {
        mCurrentGift = gift;
        mSendContinueGift.setImageURI(mCurrentGift.ig);
        sendGift(gift, user, -1);
    }

    /**
     * @param gift  赠送的礼物。
     * @param user  接收礼物的用户。
     * @param count 礼物的数量。
     */
    public void sendGift(GiftData gift, Identifiable user, long count) {
        mUser = user;
        if (user == null || gift == null) {
            return;
        }
        boolean isCustom = count == -1;
        if (isCustom) {
            count = ((LiveGiftBox) mGiftBox).getSendCount();
        }
        long userId = AppHelper.getInstance().getUserInfoProvider().getUserId();
        ExchangeMessage msg = null;
        //大主播
        if (mGiftBox instanceof AudioRoomGiftBox) {
            // In an audio room with everyone selected, a send-to-all message replaces the
            // single-user one and the panel closes; otherwise the recipient argument is replaced
            // by the user the box is attached to.
            AudioRoomGiftBox giftBox = (AudioRoomGiftBox) mGiftBox;
            if (giftBox.isGiftAllSelected()) {
                //全部用户送礼
                msg = LiveMessage.createGiftSendAllMessage(userId, gift.getId());
                hideChooseGift();
            } else {
                user = giftBox.getAttachUser();
            }
        }
        // Reached for every case except send-to-all, carrying the recipient's origin and origin
        // id, the count and the diamond flag from getUsingDiamond.
        if (msg == null) {
            msg = LiveMessage.createGiftMessage(userId, gift.getId(), user.getOrigin(), user.getOriginId(), count, getUsingDiamond());
        }

        //如果是自定义数量送礼
        msg.m.a = isCustom && count > 1 ? 1 : 0;
        // msg.m.a was set to 1 only for a custom send of more than one, for example choosing 66
        // and pressing send (count -1 becomes 66, flag 1); a combo tap sends count 1 with flag 0.
        // After such a custom send the box count is reset to "1", so following combo taps do not
        // repeat the large quantity.
        mActivity.sendLiveMessageAndRefreshUI(msg);
        if (isCustom && count > 1) {
            ((LiveGiftBox) mGiftBox).onUpdateSendCount("1");
        }
    }

    /**
     * 显示礼物
     *
     * @param categoryId 显示将要被checked的category
     */
    public void showChooseGift(long categoryId) {
        // A category is opened directly only for a non-negative id on a LiveGiftBox; a negative id
        // or an audio-room box falls back to a plain show.
        if (categoryId >= 0 && mGiftBox instanceof LiveGiftBox) {
            ((LiveGiftBox) mGiftBox).show(categoryId);
        } else {
            mGiftBox.show();
        }
        ScreenUtils.setNonTransparentNavigationBar(mActivity);
        setSendContinueBottom(0);
        mActivity.mShowBottomFollowTipsDialog = false;

        // The banner is built in a posted runnable so the box has been laid out and
        // getLocationOnScreen returns its real top.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A banner left from an earlier show blocks a second one until hideChooseGift
                // removes it and sets the field back to null.
                if (mGiftBoxBanner != null || AppHelper.getInstance().isSpecialApp()) {
                    return;
                }
                final String picUrl = ConfigManager.instance().getFirstChargeBanner();
                final GiftBanner giftBanner = ConfigManager.instance().getGiftBoxBanner();
                // Needs either a first-charge picture or a gift banner with a URL; when both exist
                // the first-charge picture wins, and its click opens the pay screen.
                if (TextUtils.isEmpty(picUrl) && (giftBanner == null || TextUtils.isEmpty(giftBanner.url))) {
                    return;
                }
                mGiftBoxBanner = new SimpleDraweeView(mActivity);
                String url = TextUtils.isEmpty(picUrl) ? giftBanner.url : picUrl;
                mGiftBoxBanner.setImageURI(url);

                int[] location = new int[2];
                mGiftBox.getLocationOnScreen(location);
                // The banner is 100 dp tall and placed 90 dp above the box's top, so its lowest 10
                // dp overlap the box; at density 3 with the box top at 1200 px, topMargin is 1200
                // - 270 = 930 px.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2Px(100));
                //top坐标 - 图片自身高度 - 图片和礼物箱的间距
                lp.topMargin = location[1] - ScreenUtils.dp2Px(90);
                mGiftBoxBanner.setLayoutParams(lp);
                mGiftBoxBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        //点击Banner跳转对应的地方
                        if (!TextUtils.isEmpty(picUrl)) {
                            toPayActivity();
                        } else {
                            // Redirect type 1 opens a normal web page, 2 a full-screen one and 3
                            // the noble page; any other value opens nothing, but the panel still
                            // closes below.
                            switch (giftBanner.redirect_type) {
                                case 1:
                                    WebActivity.launch(mActivity, getWebUrl(giftBanner.redirect_url));
                                    break;
                                case 2:
                                    FullScreenWebActivity.launch(mActivity, getWebUrl(giftBanner.redirect_url));
                                    break;
                                case 3:
                                    NobleActivity.launch(getActivity(), mActivity.getLiveUser());
                                    break;
                            }
                        }
                        hideChooseGift();
                    }
                });
                // Inserting at the box's current index places the banner just before the box among
                // the children, so the box is drawn over the overlapping strip.
                mActivity.flLayoutContent.addView(mGiftBoxBanner, mActivity.flLayoutContent.indexOfChild(mGiftBox));
            }
        });
        // Only category 6 goes on to the choose-gift guide; the method returns early for any other
        // id.
        postGuideChooseGift(categoryId);
    }

    /**
     * 将url拼接获取参数后返回
     */
    public String getWebUrl(String url) {
        User user = mActivity.getLiveUser();
        if (TextUtils.isEmpty(url) || user == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        builder.append("f=live&mc_source=").append(user.getOrigin()).append("&mc_uid=").append(user.getOriginId());
        return builder.toString();
    }

    /**
     * Undoes showChooseGift: removes the combo mask, hides the box, restores the navigation bar,
     * lets the follow tips show again, drops the banner so the next show can build a fresh one,
     * and switches the doodle hint.
     */
    public void hideChooseGift() {
        mSendContinueFL.setBackgroundResource(0);
        mGiftBox.hide();
        mActivity.setTransparentNavigationBarIfNeed();
        mActivity.mShowBottomFollowTipsDialog = true;
        if (mGiftBoxBanner != null) {
            mActivity.flLayoutContent.removeView(mGiftBoxBanner);
            mGiftBoxBanner = null;
        }
        if (mGiftDoodleDrawView != null) {
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_empty);
        }
        mActivity.mGamePresenter.showGameContent();
    }

    /**
     * 设置连送按钮的位置
     */
    public void setSendContinueBottom(int bottom) {
        // Changes the bottom margin on the existing layout params object in place rather than
        // setting new params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams();
        params.bottomMargin = bottom;
    }

    public void hideSendContinue() {
        mSendContinueFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
    }

    /**
     * Skipped in an audio room with everyone selected, matching showAddTenButton, because combo
     * and add-ten sends would go to a single user there.
     */
    public void showSendContinueBtn() {
        //在大主播中全部选中的情况下，赠送十个和连击按钮都不显示
        if (mGiftBox instanceof AudioRoomGiftBox && ((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) {
            return;
        }
        // The pop-in runs only when the area is hidden, so repeated combo taps do not restart it;
        // the scale goes 0, 1, 1.1, 0.9, 1 over 200 ms, giving a small bounce.
        if (mSendContinueFL.getVisibility() != View.VISIBLE) {
            mSendContinueFL.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSendContinueFL, View.VISIBLE);

            mSendContinueContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSendContinueContainer, View.VISIBLE);

            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mSendContinueContainer, "scaleX", 0.0f, 1.0f, 1.1f, 0.9f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mSendContinueContainer, "scaleY", 0.0f, 1.0f, 1.1f, 0.9f, 1.0f);
            AnimatorSet sendContinueAnimSet = new AnimatorSet();
            sendContinueAnimSet.playTogether(scaleXAnim, scaleYAnim);
            sendContinueAnimSet.setDuration(200);
            sendContinueAnimSet.start();
        }
        // 礼物箱显示时给连击区域加遮罩
        if (mGiftBox.isShowing()) {
            mSendContinueFL.setBackgroundResource(R.drawable.live_gift_sending_mask);
        }
    }

    /**
     * Runs when the combo wave ends: the add-ten button shrinks and drops 64 dp in 160 ms, then
     * the combo container shrinks in 160 ms, 320 ms in all, before both views are hidden.
     */
    private void hideSendContinueBtn() {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mAddTenGift, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mAddTenGift, "scaleY", 1f, 0f);
        ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(mAddTenGift, "translationY", 0, ScreenUtils.dp2Px(64));
        AnimatorSet add10AnimSet = new AnimatorSet();
        add10AnimSet.playTogether(scaleXAnim, scaleYAnim, moveDownAnim);
        add10AnimSet.setDuration(160);

        ObjectAnimator btnNormalScaleXAnim = ObjectAnimator.ofFloat(mSendContinueContainer, "scaleX", 1f, 0f);
        ObjectAnimator btnNormalScaleYAnim = ObjectAnimator.ofFloat(mSendContinueContainer, "scaleY", 1f, 0f);

        AnimatorSet btnNormalAnimSet = new AnimatorSet();
        btnNormalAnimSet.playTogether(btnNormalScaleXAnim, btnNormalScaleYAnim);
        btnNormalAnimSet.setDuration(160);

        AnimatorSet endAnimSet = new AnimatorSet();
        // Played in sequence so the add-ten button is gone before the combo button starts to
        // shrink; the end values it leaves (scale 0, 64 dp down) are where the show animations
        // start again.
        endAnimSet.playSequentially(add10AnimSet, btnNormalAnimSet);
        endAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSendContinueFL.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
                mAddTenGift.setVisibility(View.GONE);
            }
        });
        endAnimSet.start();
    }

    /**
     * 添加十个的按钮显示
     */
    public void showAddTenButton() {
        // Runs only when the button is hidden and the audio-room send-to-all mode is off, so a
        // visible button is not animated again.
        if (mAddTenGift.getVisibility() != View.VISIBLE) {
            if (mGiftBox instanceof AudioRoomGiftBox && ((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) {
                return;
            }
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mAddTenGift, "scaleX", 0f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mAddTenGift, "scaleY", 0f, 1f);

            AnimatorSet scaleAnimSet = new AnimatorSet();
            scaleAnimSet.setDuration(300);
            scaleAnimSet.playTogether(scaleXAnim, scaleYAnim);

            // Rises from 64 dp below to 5 dp above in 300 ms, drops to 5 dp below in 30 ms and
            // settles at 0 in 20 ms, 350 ms in all, while the 300 ms scale-up runs alongside.
            ObjectAnimator moveAnimUp = ObjectAnimator.ofFloat(mAddTenGift, "translationY",
                    ScreenUtils.dp2Px(64), -ScreenUtils.dp2Px(5));
            ObjectAnimator moveAnimShake = ObjectAnimator.ofFloat(mAddTenGift, "translationY", -ScreenUtils.dp2Px(5), ScreenUtils.dp2Px(5));
            ObjectAnimator moveAnimDown = ObjectAnimator.ofFloat(mAddTenGift, "translationY", ScreenUtils.dp2Px(5), 0);
            moveAnimUp.setDuration(300);
            moveAnimShake.setDuration(30);
            moveAnimDown.setDuration(20);
            AnimatorSet moveAnimSet = new AnimatorSet();
            moveAnimSet.playSequentially(moveAnimUp, moveAnimShake, moveAnimDown);

            AnimatorSet totalAnimSet = new AnimatorSet();
            totalAnimSet.playTogether(scaleAnimSet, moveAnimSet);

            // Made visible before the animation starts so the first frame at scale 0 is drawn.
            mAddTenGift.setVisibility(View.VISIBLE);
            totalAnimSet.start();
        }
    }

    /**
     * 礼物 连击显示动画效果
     */
    private void showRippleAnimation(boolean isThen) {
        // Any call within 100 ms of the last shown ripple returns without adding one, which caps
        // ripples at about ten per second.
        if (System.currentTimeMillis() - mLastShowRippleTime > 100) {
            mLastShowRippleTime = System.currentTimeMillis();
        } else {
            return;
        }
        final ImageView ripple = new ImageView(getActivity());
        ripple.setImageResource(R.drawable.live_ripple_circle);
        FrameLayout.LayoutParams layoutParams;
        // The add-ten ripple is a 50 dp circle 35 dp from the right and 125 dp from the bottom;
        // the combo ripple is 100 dp with 10 dp margins on both sides.
        if (isThen) {
            layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dp2Px(50), ScreenUtils.dp2Px(50));
            layoutParams.rightMargin = ScreenUtils.dp2Px(35);
            layoutParams.bottomMargin = ScreenUtils.dp2Px(125);
        } else {
            layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dp2Px(100), ScreenUtils.dp2Px(100));
            layoutParams.rightMargin = ScreenUtils.dp2Px(10);//外边距皆为10dp
            layoutParams.bottomMargin = ScreenUtils.dp2Px(10);
        }
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        ripple.setLayoutParams(layoutParams);
        mSendContinueFL.addView(ripple);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(ripple, "scaleX", 1f, 1.4f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(ripple, "scaleY", 1f, 1.4f);
        // Each ripple grows to 1.4 times its size while fading to fully transparent over 800 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        animatorSet.setDuration(800);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The ripple view is removed in a posted runnable rather than inside the
                // animator's end callback, so each ripple leaves the frame once its animation has
                // finished.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSendContinueFL.removeView(ripple);
                    }
                });
            }
        });
        animatorSet.start();
    }

    /**
     * 直接展示发送连击
     */
    public void showSendContinueBtn(GiftData giftData) {
        mCurrentGift = giftData;
        mSendContinueGift.setImageURI(mCurrentGift.ig);
        showSendContinueBtn();
        mSendContinueFL.setBackgroundResource(0);
        mActivity.mGamePresenter.showGameContent();
        mGiftBox.clearGiftCheck();
    }

    public boolean isSendContinueVisible() {
        return null != mSendContinueFL && mSendContinueFL.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示连送数量的下拉列表
     *
     * @param anchorView 锚点
     */
    public void showSendCountOptionList(View anchorView) {
        final List<TypeDescriptor> items = new ArrayList<>();
        items.add(new TypeDescriptor(1, "", AppHelper.getString(R.string.live_gift_send_count_custom)));
        List<TypeDescriptor> config = ConfigManager.instance().getSendGiftCount();
        if (config != null) {
            items.addAll(config);
        }

        if (mCurrentGift != null) {
            int giftCount = ConfigManager.instance().getGiftCountById(mCurrentGift.getId());
            if (giftCount > 0) {
                items.add(new TypeDescriptor(2, String.valueOf(giftCount), AppHelper.getString(R.string.live_gift_send_count_all)));
            }
        }
        final GiftSendCountAdapter adapter = new GiftSendCountAdapter(mActivity, items);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.bytedance.applog.q3.a_2.onItemClick(parent, view, position, id);
                VdsAgent.onItemClick(this, parent, view, position, id);
                TypeDescriptor option = items.get(position);
                // Custom closes the panel and the doodle canvas and opens the activity's input
                // view in mode 2; any other option writes its count string into the box.
                if (option.type == 1) {
                    hideChooseGift();
                    setGiftDoodleDrawViewVisible(false);
                    mActivity.showInputCommentView(2);
                } else {
                    ((LiveGiftBox) mGiftBox).onUpdateSendCount(option.count);
                }
                mActivity.hidePopupListView();
            }
        });
        mActivity.showPopupListView(adapter, anchorView);
    }

    /**
     * 加载特殊礼物
     */
    public void loadSpecialGift() {
        // The room id is sent as the roomid parameter; each failure schedules another try after
        // 10,000 ms, with no limit on the number of tries.
        RequestManager.getInstance().get(ApiUrls.LIVE_SPEC_GIFT, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("roomid", Long.toString(mActivity.getRoomId()));
                return params;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // 10 秒之后再去请求一次
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSpecialGift();
                    }
                }, 10 * 1000);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The gift_list field is parsed as a JSON list of gifts; a null or empty result
                // leaves the box unchanged, while a non-empty one replaces its special gifts and
                // rebuilds its gift view.
                TypeToken<List<GiftData>> type = new TypeToken<List<GiftData>>() {
                };
                List<GiftData> specList = AppHelper.fromJson(response.optString("gift_list"), type);
                if (specList != null && !specList.isEmpty()) {
                    mGiftBox.setSpecialGift(specList);
                    mGiftBox.initGiftView();
                }
            }
        }, "live_spec_gift", true);
    }

    /**
     * Closes the panel only when a combo reaches 10 or more, the box is open, no game is shown,
     * and the message's user id and origin both match the signed-in user.
     */
    public void hideGiftBoxIfNeed(GiftMessage4 giftMsg) {
        // 自己连击达到 10 次且没有显示游戏时收起礼物面板
        if (giftMsg.getComboCount() >= 10 && mGiftBox.isShowing() && !mActivity.isGameVisible() &&
                giftMsg.getUserId() == AppHelper.getInstance().getUserInfoProvider().getUserId() &&
                giftMsg.getOrigin() == AppHelper.getInstance().getUserInfoProvider().getUserOrigin()) {
            hideChooseGift();
        }
    }

    /**
     * Second guide step: it needs the box's send button, yields to any quick-chat or gift guide
     * already on screen, and shows only after both the get and choose steps are done but the send
     * step is not; the strong variant is checked before the weak one.
     */
    private void guideSendGift() {
        View anchorView = mGiftBox.getGiftSendBtn();
        if (anchorView == null) {
            Logger.d(TAG, "guideSendGift: anchorView is null, and return");
            return;
        }

        final Context context = anchorView.getContext();
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {
            Logger.d(TAG, "guideSendGift: guiding quick chat, and return");
            return;
        }
        if (GuideManager.getDefault(context).isGuidingGift()) {
            Logger.d(TAG, "guideSendGift: guiding gift, and return");
            return;
        }

        boolean isGetGiftStrongGuided = GuideManager.isGetGiftGuided(context, true);
        boolean isChooseGiftStrongGuided = GuideManager.isChooseGiftGuided(context, true);
        boolean isSendGiftStrongGuided = GuideManager.isSendGiftGuided(context, true);

        if (isGetGiftStrongGuided && isChooseGiftStrongGuided && !isSendGiftStrongGuided) {
            guideSendGift(context, anchorView, true);
            return;
        }

        boolean isGetGiftWeakGuided = GuideManager.isGetGiftGuided(context, false);
        boolean isChooseGiftWeakGuided = GuideManager.isChooseGiftGuided(context, false);
        boolean isSendGiftWeakGuided = GuideManager.isSendGiftGuided(context, false);

        if (isGetGiftWeakGuided && isChooseGiftWeakGuided && !isSendGiftWeakGuided) {
            guideSendGift(context, anchorView, false);
        } else {
            Logger.d(TAG, "guideSendGift: actions have be all done, and return");
        }
    }

    /**
     * 如果礼物箱的分类为背包（id 为 6）则进行送礼指引
     *
     * @param categoryId 分类id
     */
    private void postGuideChooseGift(long categoryId) {
        if (categoryId != 6) {
            Logger.d(TAG, "postGuideChooseGift: categoryId is not CATEGORY_ID_BAG, and return");
            return;
        }

        if (!(mGiftBox instanceof LiveGiftBox)) {
            Logger.d(TAG, "postGuideChooseGift: mGiftBox (!)instanceof LiveGiftBox, and return");
            return;
        }

        // The 400 ms delay gives the pager and its recycler view time to lay out; pages are looked
        // up by a tag equal to their position, and the second visible child is used as the anchor,
        // or the first when only one exists (with 8 children, index 1).
        mGiftBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewPager giftViewPager = ((LiveGiftBox) mGiftBox).getViewPager();
                if (giftViewPager == null) {
                    Logger.e(TAG, "postGuideChooseGift: giftViewPager is null, and return");
                    return;
                }

                View giftContainer = giftViewPager.findViewWithTag(giftViewPager.getCurrentItem());
                if (giftContainer == null) {
                    Logger.e(TAG, "postGuideChooseGift: giftContainer is null, and return");
                    return;
                }

                RecyclerView giftRecyclerView = giftContainer.findViewById(R.id.recycler_view);
                if (giftRecyclerView == null) {
                    Logger.e(TAG, "postGuideChooseGift: giftRecyclerView is null, and return");
                    return;
                }

                int rvChildCount = giftRecyclerView.getChildCount();
                if (rvChildCount <= 0) {
                    Logger.e(TAG, "postGuideChooseGift: rvChildCount <= 0, and return");
                    return;
                }

                int index = rvChildCount == 1 ? 0 : 1;
                Logger.d(TAG, "postGuideChooseGift: index = %d", index);
                View itemView = giftRecyclerView.getChildAt(index);
                if (itemView == null) {
                    Logger.e(TAG, "postGuideChooseGift: itemView is null, and return");
                    return;
                }

                guideChooseGift(itemView);
            }
        }, 400);
    }

    /**
     * Shows the choose step when get is done and choose is not, or when choose is done and send is
     * not, so an unfinished send step brings back the choose step first; strong flags are checked
     * before weak ones.
     */
    private void guideChooseGift(@NonNull View anchorView) {
        final Context context = anchorView.getContext();
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {
            Logger.d(TAG, "guideChooseGift: guiding quick chat, and return");
            return;
        }
        if (GuideManager.getDefault(context).isGuidingGift()) {
            Logger.d(TAG, "guideChooseGift: guiding gift, and return");
            return;
        }

        boolean isGetGiftStrongGuided = GuideManager.isGetGiftGuided(context, true);
        boolean isChooseGiftStrongGuided = GuideManager.isChooseGiftGuided(context, true);
        boolean isSendGiftStrongGuided = GuideManager.isSendGiftGuided(context, true);

        if ((isGetGiftStrongGuided && !isChooseGiftStrongGuided)
                || (isChooseGiftStrongGuided && !isSendGiftStrongGuided)) {
            guideChooseGift(context, anchorView, true);
            return;
        }

        boolean isGetGiftWeakGuided = GuideManager.isGetGiftGuided(context, false);
        boolean isChooseGiftWeakGuided = GuideManager.isChooseGiftGuided(context, false);
        boolean isSendGiftWeakGuided = GuideManager.isSendGiftGuided(context, false);

        if ((isGetGiftWeakGuided && !isChooseGiftWeakGuided)
                || (isChooseGiftWeakGuided && !isSendGiftWeakGuided)) {
            guideChooseGift(context, anchorView, false);
        } else {
            Logger.d(TAG, "guideChooseGift: actions have be all done, and return");
        }
    }

    private void guideChooseGift(final Context context, final View anchorView, final boolean isStrong) {
        // With the strong layout the guide sits 210 - 57 + 4 = 157 dp below its usual bottom
        // offset. With the weak layout the right offset is 127 dp and the bottom offset is -127 dp
        // plus half of (127 dp minus the anchor height); at density 3 with a 240 px anchor that is
        // -381 + 70 = -311 px.
        final int width = anchorView.getWidth(), height = anchorView.getHeight();
        final int layoutResId = isStrong ? R.layout.guide_choose_gift : R.layout.guide_choose_gift_weak;
        final int handWidth = ScreenUtils.dp2Px(151);

        final int guideHeight = ScreenUtils.dp2Px(57);
        int bottomMargin;
        int rightMargin;
        if (isStrong) {
            rightMargin = handWidth;
            bottomMargin = -ScreenUtils.dp2Px(210) + guideHeight - ScreenUtils.dp2Px(4);
        } else {
            rightMargin = ScreenUtils.dp2Px(127);
            bottomMargin = -rightMargin + (rightMargin - height) / 2;
        }
        final int finalRightMargin = rightMargin;
        HighlightOptions controller = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(layoutResId, Gravity.BOTTOM, bottomMargin) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup container, View overlay) {
                        // Only the weak guide moves its hand animation, setting its left margin to
                        // (anchor width - 127 dp) / 2; with a 300 px anchor at density 3 that is
                        // (300 - 381) / 2 = -40 px after integer truncation.
                        if (!isStrong) {
                            LottieAnimationView handAnim = overlay.findViewById(R.id.choose_gift_guide_lav_hand);
                            FrameLayout.LayoutParams handParams = (FrameLayout.LayoutParams) handAnim.getLayoutParams();
                            handParams.leftMargin = (width - finalRightMargin) / 2;
                            handAnim.setLayoutParams(handParams);
                        }
                    }
                })
                .setOnHighlightDrewListener(new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rect) {
                        if (isStrong) {
                            GuideUtils.drawHighlight(canvas, rect);
                        }
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // The guiding flag is cleared before guideSendGift runs, since that method
                        // returns early while a gift guide is marked active; the gift is clicked
                        // only if not already selected, so the guide does not undo a selection.
                        GuideManager.setChooseGiftGuided(context, isStrong);

                        GuideManager.getDefault(context).setGuidingGift(false);

                        if (mGuideChooseGiftController != null) {
                            mGuideChooseGiftController.remove();
                            mGuideChooseGiftController = null;
                        }

                        if (!anchorView.isSelected()) {
                            anchorView.performClick();// 选中礼物
                        }

                        GuideUtils.statGiftGuideOfChoose(context, isStrong, "click");

                        guideSendGift();
                    }
                })
                .build();

        // A strong guide has a white background and cannot be dismissed by tapping outside the
        // highlight; a weak one is transparent and can be.
        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, controller)
                .setEverywhereCancelable(true)
                .setEverywhereCancelable(!isStrong)// 强的不可以点击空白处取消
                .setBackgroundColor(isStrong ? Color.WHITE : Color.TRANSPARENT);

        // alwaysShow(true) makes the library show the page each time, leaving the decision to the
        // GuideManager flags checked earlier; the guiding flag is set right after so other guides
        // stay back.
        mGuideChooseGiftController = com.app.hubert.guide.NewbieGuide.with(getActivity())
                .setLabel("guide_choose_gift")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(page)
                .show();
        GuideManager.getDefault(context).setGuidingGift(true);

        GuideUtils.statGiftGuideOfChoose(context, isStrong, "show");
    }

    /**
     * Highlights the box's send button; the strong guide draws its highlight with a 5 dp corner,
     * and a tap marks the send step done at that strength, clears the guiding flag and clicks the
     * button, which sends the selected gift.
     */
    private void guideSendGift(final Context context, final View anchorView, final boolean isStrong) {
        final int layoutResId = R.layout.guide_send_gift;
        HighlightOptions controller = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(layoutResId, 5, 0) {
                    @Override
                    protected void offsetMargin(RelativeGuide.MarginInfo params, ViewGroup container, View overlay) {
                        // Moves the guide layout up by 133 - 28 - 38 = 67 dp and left by 190 - 17
                        // = 173 dp from the position the library computed.
                        int topMargin = ScreenUtils.dp2Px(133) - ScreenUtils.dp2Px(28) - ScreenUtils.dp2Px(38);
                        params.topMargin -= topMargin;

                        int leftMargin = ScreenUtils.dp2Px(190) - ScreenUtils.dp2Px(17);
                        params.leftMargin -= leftMargin;
                    }
                })
                .setOnHighlightDrewListener(new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rect) {
                        if (isStrong) {
                            GuideUtils.drawHighlight(canvas, rect, ScreenUtils.dp2Px(5));
                        }
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        if (mGuideSendGiftController != null) {
                            mGuideSendGiftController.remove();
                            mGuideSendGiftController = null;
                        }

                        GuideManager.setSendGiftGuided(context, isStrong);

                        GuideManager.getDefault(context).setGuidingGift(false);

                        anchorView.performClick();// 发送礼物

                        GuideUtils.statGiftGuideOfSend(context, isStrong, "click");
                    }
                })
                .build();

        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(mGiftBox.getGiftSendBtn(), controller)
                .setEverywhereCancelable(!isStrong)
                .setBackgroundColor(isStrong ? Color.WHITE : Color.TRANSPARENT);

        mGuideSendGiftController = com.app.hubert.guide.NewbieGuide.with(getActivity())
                .setLabel("guide_send_gift")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(page)
                .show();
        GuideManager.getDefault(context).setGuidingGift(true);

        GuideUtils.statGiftGuideOfSend(context, isStrong, "show");
    }
}
