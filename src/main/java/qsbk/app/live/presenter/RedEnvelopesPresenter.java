/*
 * Drives the red-envelope widgets of a live room: a multi-envelope badge with a countdown, and a
 * single envelope that counts down, shakes until claimed and then folds away, plus the dialogs for
 * robbing, sending and showing results. Incoming live messages enter through filterMessage, which
 * routes each message by type to a show method. User taps go back out as live messages through the
 * activity. The two ValueAnimators, the shake animator kept in the single view's tag and the
 * delayed hide runnable are shared state: each new message cancels them before starting again, and
 * detachActivity cancels them all before the activity references are cleared.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;

import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.CoinItem;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.RedEnvelopeMessage;
import qsbk.app.live.model.RedEnvelopeMessage2;
import qsbk.app.live.model.RedEnvelopeMessage3;
import qsbk.app.live.model.RewardMessage3;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesResultDialog;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesSendDialog;
import qsbk.app.live.widget.redenvelopes.RobRedEnvelopesDialog;

public class RedEnvelopesPresenter extends LivePresenter {

    /**
     * Id of the single envelope currently on offer. Each prepare message overwrites it, and the
     * click listener reads it at tap time, so a tap unfolds the latest envelope; nothing is sent
     * while it is 0 or less.
     */
    protected long mRedEnvelopesPrepareId;
    /**
     * When false, showRedEnvelopes leaves the badge's gravity alone and
     * asyncUpdateRedEnvelopesLocation does nothing.
     */
    private boolean mAutoUpdateLocation = true;
    public FrameLayout flActivities;
    private RedEnvelopesSendDialog mSendRedEnvelopesDialog;
    /**
     * Countdown shown on the multi-envelope badge; replaced by each showRedEnvelopes call.
     */
    private ValueAnimator mCountDownAnimator = null;
    /**
     * Countdown before the single envelope becomes claimable; cancelled by a new prepare message,
     * by an unfold result and by detach.
     */
    private ValueAnimator mSingleAnimator;
    /**
     * Lowest top margin for both widgets. It is only ever raised, through
     * asyncUpdateRedEnvelopesLocation(int).
     */
    public int mTopMarginSingleEnvelope = ScreenUtils.dp2Px(165 + 20);

    public RedEnvelopesPresenter(Activity activity) {
        super(activity);
        // Container that hosts the floating reward labels added and later removed by
        // showUnfoldRedEnvelopesSingle.
        flActivities = (FrameLayout) findViewById(R.id.layout_content);
    }

    @Override
    public void detachActivity() {
        // Every animator and pending hide is stopped first, so no callback touches the views once
        // the references below are null.
        if (mCountDownAnimator != null) {
            mCountDownAnimator.cancel();
        }
        if (mSingleAnimator != null) {
            mSingleAnimator.cancel();
        }
        removeDelayed(mHideRedEnvelopesSingleRunnable);
        // The activity calls this from both finish() and onDestroy(); the second time the
        // activity is already gone.
        View singleView = mParentActivity != null ? findViewById(R.id.fl_red_envelopes_single) : null;
        if (singleView != null && singleView.getTag() instanceof ObjectAnimator) {
            ((ObjectAnimator) singleView.getTag()).cancel();
        }
        // The super call runs while the activity references are still set; they are cleared only
        // afterwards.
        super.detachActivity();
        mActivity = null;
        mBaseActivity = null;
        mParentActivity = null;
    }

    @Override
    public boolean filterMessage(LiveMessage msg) {

        // When isSpecialApp is true, no message is consumed here, so every type stays available to
        // other handlers.
        if (AppHelper.getInstance().isSpecialApp()) {
            return false;
        }

        // Types 98 and 103 both carry a RedEnvelopeMessage. Only the five types below return
        // true; every other type is left unhandled.
        switch (msg.getMessageType()) {
            case 98:
            case 103:
                showRedEnvelopes((RedEnvelopeMessage) msg);
                return true;
            case 102:
                showRedEnvelopesResultDialog((RedEnvelopeMessage3) msg);
                return true;
            case 115:
                showRedEnvelopesPrepareSingle((RedEnvelopeMessage2) msg);
                return true;
            case 116:
                showUnfoldRedEnvelopesSingle((RewardMessage3) msg);
                return true;
        }

        return false;
    }

    /**
     * Each prepare message resets the previous cycle (countdown, pending fold, shake) before
     * starting a new one, so overlapping messages do not leave two timers on the same view.
     */
    private void showRedEnvelopesPrepareSingle(RedEnvelopeMessage2 msg) {

        mRedEnvelopesPrepareId = msg.getRedEnvelopesId();

        if (mSingleAnimator != null) {
            mSingleAnimator.cancel();
        }
        removeDelayed(mHideRedEnvelopesSingleRunnable);

        final View view = findViewById(R.id.fl_red_envelopes_single);

        // With the keyboard up the envelope is made INVISIBLE rather than GONE, because
        // showOnHideInputContentView restores only INVISIBLE views.
        int visibility = mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE;
        view.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(view, visibility);

        // Clears any tilt left by a shake animator that was cancelled mid-swing.
        view.setRotation(0);

        asyncUpdateRedEnvelopesLocation();

        final TextView tvCount = (TextView) findViewById(R.id.tv_red_envelopes_count);

        Object o = view.getTag();
        if (o instanceof ObjectAnimator) {
            ((ObjectAnimator) o).cancel();
        }

        // Stay seconds drive the countdown before claiming; waiting seconds are how long the
        // envelope stays claimable before it folds.
        final long stayTime = msg.getStaySeconds();
        final long autoFoldTime = msg.getWaitingSeconds();

        // For stayTime 30 the animator runs ofInt(30, 0) linearly over 30000 ms, and the label
        // shows the formatted remaining seconds. The view stays disabled meanwhile, so taps send
        // nothing until showRedEnvelopesReceivable enables it.
        if (stayTime > 0) {
            view.setEnabled(false);
            tvCount.setText(TimeFormatter.formatDuration(stayTime));


            mSingleAnimator = ValueAnimator.ofInt((int) stayTime, 0);
            mSingleAnimator.setDuration(stayTime * 1000);
            mSingleAnimator.setInterpolator(new LinearInterpolator());
            mSingleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    tvCount.setText(TimeFormatter.formatDuration(value));
                }
            });
            mSingleAnimator.addListener(new AnimatorListenerAdapter() {
                // On Android, cancel() also calls onAnimationEnd. This flag keeps a cancelled
                // countdown from making the envelope claimable.
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled) {
                        showRedEnvelopesReceivable(view, tvCount, autoFoldTime);
                    }
                }
            });
            mSingleAnimator.start();
        } else {
            showRedEnvelopesReceivable(view, tvCount, autoFoldTime);
        }

        // The listener is replaced on every prepare message. It builds the unfold request from
        // mRedEnvelopesPrepareId, not from msg, so the id is read when the tap happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (mRedEnvelopesPrepareId > 0) {
                    RewardMessage3 msg = LiveMessage.createUnfoldRedEnvelopesMessage(mActivity.mUser.getOriginId(), mRedEnvelopesPrepareId);
                    mActivity.sendLiveMessageAndRefreshUI(msg);
                }
            }
        });
    }

    /**
     * Makes the envelope claimable. It swings between 6 and -6 degrees, 200 ms each way, reversing
     * forever. The animator is stored in the view tag so later messages and detach can cancel it.
     * The fold is then scheduled, e.g. autoFoldTime 10 posts the hide after 10000 ms, and 0 posts
     * it with no delay.
     */
    private void showRedEnvelopesReceivable(final View view, TextView tvCount, long autoFoldTime) {

        tvCount.setText(R.string.live_red_envelopes_single_fold);

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 6, -6);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setDuration(200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        view.setEnabled(true);

        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);

        view.setTag(animator);

        postDelayed(mHideRedEnvelopesSingleRunnable, autoFoldTime * 1000);
    }

    public void asyncUpdateRedEnvelopesLocation() {

        // Skipped entirely when auto update is off, leaving both widgets where the caller placed
        // them.
        if (mAutoUpdateLocation) {
            //异步更新
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = findViewById(R.id.fl_red_envelopes);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                    // Margins only move down. If the badge already sits at or below the threshold,
                    // neither widget changes. Example: threshold 200 px and badge margin 0 gives a
                    // badge margin of 200. The single envelope then goes 10 dp below the badge's
                    // current bottom if both are visible, and to 200 otherwise.
                    if (mTopMarginSingleEnvelope > lp.topMargin) {
                        lp.topMargin = mTopMarginSingleEnvelope;
                        view.setLayoutParams(lp);

                        View singleView = findViewById(R.id.fl_red_envelopes_single);
                        FrameLayout.LayoutParams singleLp = (FrameLayout.LayoutParams) singleView.getLayoutParams();

                        if (singleView.getVisibility() == View.VISIBLE && view.getVisibility() == View.VISIBLE) {
                            singleLp.topMargin = view.getBottom() + ScreenUtils.dp2Px(10);
                        } else {
                            singleLp.topMargin = mTopMarginSingleEnvelope;
                        }

                        singleView.setLayoutParams(singleLp);
                    }
                }
            });
        }
    }

    public void asyncUpdateRedEnvelopesLocation(int topLocation) {
        // Lower or equal values are ignored, e.g. with the threshold at 300 a call with 250
        // changes nothing and schedules no update.
        if (topLocation > mTopMarginSingleEnvelope) {
            mTopMarginSingleEnvelope = topLocation;
            asyncUpdateRedEnvelopesLocation();
        }
    }

    /**
     * Folds the single envelope by fading and shrinking it to zero over 400 ms. The end listener
     * then restores alpha and scale to 1 before setting GONE, so the next show starts at full
     * size.
     */
    private Runnable mHideRedEnvelopesSingleRunnable = new Runnable() {
        @Override
        public void run() {
            final View view = findViewById(R.id.fl_red_envelopes_single);
            if (view != null) {

                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0);

                AnimatorSet set = new AnimatorSet();
                set.setDuration(400);
                set.playTogether(alpha, scaleX, scaleY);
                set.start();

                set.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        View view = findViewById(R.id.fl_red_envelopes_single);
                        if (view != null) {
                            view.setAlpha(1);
                            view.setScaleX(1);
                            view.setScaleY(1);

                            view.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(view, View.GONE);
                        }
                    }
                });
            }
        }
    };

    protected void showRedEnvelopes(final RedEnvelopeMessage msg) {
        final View view = findViewById(R.id.fl_red_envelopes);

        // On Android, cancelling the old countdown calls its end listener, which writes the rob
        // text. When num > 0, the status set below then overwrites it.
        if (mCountDownAnimator != null) {
            mCountDownAnimator.cancel();
        }

        int num = msg.getNum();
        // num 0 or less hides the badge. The number label appears only for 2 or more envelopes, so
        // a single envelope shows just its status.
        if (num > 0) {
            int visibility = mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE;
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);

            final TextView tvNum = (TextView) view.findViewById(R.id.tv_red_envelopes_num);
            final TextView tvStatus = (TextView) view.findViewById(R.id.tv_red_envelopes_status);

            tvNum.setVisibility(num > 1 ? View.VISIBLE : View.GONE);
            VdsAgent.onSetViewVisibility(tvNum, num > 1 ? View.VISIBLE : View.GONE);
            tvNum.setText(String.valueOf(num));

            long leftSeconds = msg.getRedEnvelopes().leftSeconds;
            // For leftSeconds 5 the label counts 5 down to 0 over 5000 ms, then switches to the
            // rob text. Without a countdown the label shows robbed or rob, based on the id
            // recorded by showRedEnvelopesResultDialog.
            if (leftSeconds > 0) {
                tvStatus.setText(String.valueOf(leftSeconds));
                mCountDownAnimator = ValueAnimator.ofInt((int) leftSeconds, 0);
                mCountDownAnimator.setDuration(leftSeconds * 1000);
                mCountDownAnimator.setInterpolator(new LinearInterpolator());
                mCountDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        String value = animation.getAnimatedValue().toString();
                        tvStatus.setText(value);
                    }
                });
                mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvStatus.setText(R.string.live_red_envelopes_rob);
                    }
                });
                mCountDownAnimator.start();
            } else {
                if (LiveHelper.isRobedRedEnvelopes(msg.getRedEnvelopes().id)) {
                    tvStatus.setText(R.string.live_red_envelopes_robed);
                } else {
                    tvStatus.setText(R.string.live_red_envelopes_rob);
                }
            }

            RedEnvelopesConfig config = ConfigManager.instance().getRedEnvelopesConfig();
            // Defaults to top-right when no config or no position is set. Any value other than
            // top-right or bottom-right puts the badge at top-left.
            String position = "top-right";
            if (config != null && !TextUtils.isEmpty(config.position)) {
                position = config.position;
            }

            if (mAutoUpdateLocation) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                if ("top-right".equals(position)) {
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                } else if ("bottom-right".equals(position)) {
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                } else {
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                }
                view.setLayoutParams(lp);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    showRedEnvelopesDialog(msg);
                }
            });
        } else {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }

        // Runs for both branches, so the single envelope is repositioned even when the badge has
        // just been hidden; with the badge not visible it goes to the threshold margin.
        asyncUpdateRedEnvelopesLocation();
    }

    protected void showRedEnvelopesDialog(final RedEnvelopeMessage msg) {

        // No dialog opens for an envelope already recorded as robbed, or once the activity is
        // detached.
        if (!LiveHelper.isRobedRedEnvelopes(msg.getRedEnvelopes().id)) {
            if (mActivity != null) {
                RobRedEnvelopesDialog sendRedEnvelopesDialog = new RobRedEnvelopesDialog(mActivity, msg);
                sendRedEnvelopesDialog.setOnSendListener(new RobRedEnvelopesDialog.OnRobListener() {
                    @Override
                    public boolean onSend(String content, final long captcha) {
                        // Sends the rob request with the typed content and captcha, and always
                        // reports the send as accepted.
                        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createRobRedEnvelopesMessage(mActivity.mUser.getOriginId(),
                                content, captcha));

                        return true;
                    }

                    @Override
                    public void onAvartarClick(User user) {
                        mActivity.onUserNameClicked(user);
                    }
                });
                sendRedEnvelopesDialog.show();
                VdsAgent.showDialog(sendRedEnvelopesDialog);
            }
        }
    }

    private void showUnfoldRedEnvelopesSingle(RewardMessage3 msg) {

        // The reward arrives in hundredths: 1234 is divided by 100 and formatted with two decimals
        // as "12.34".
        float rewardMoney = msg.getRewardMoney();

        DecimalFormat df = new DecimalFormat("0.00");
        final String moneyString = df.format(rewardMoney / 100.0f);

        // Stops the countdown and the shake, then leaves the envelope upright and disabled, so it
        // cannot be unfolded twice while the reward label plays.
        if (mSingleAnimator != null) {
            mSingleAnimator.cancel();
        }

        final View view = findViewById(R.id.fl_red_envelopes_single);
        int visibility = mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE;
        view.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(view, visibility);
        view.setEnabled(false);

        Object o = view.getTag();
        if (o instanceof ObjectAnimator) {
            ((ObjectAnimator) o).cancel();
        }

        view.setRotation(0);

        TextView tvCount = (TextView) findViewById(R.id.tv_red_envelopes_count);
        tvCount.setText(R.string.live_red_envelopes_single_unfold);

        // The floating label takes the count text's window position, 8 dp to the left, as margins
        // inside flActivities. It is 64 dp wide and centred.
        int[] location = new int[2];
        tvCount.getLocationInWindow(location);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dp2Px(64), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = location[0] - ScreenUtils.dp2Px(8);
        params.topMargin = location[1];
        final TextView animView = new TextView(mActivity);
        animView.setLayoutParams(params);
        animView.setText(AppHelper.getString(R.string.live_red_envelopes_add, moneyString));
        animView.setTextSize(16);
        animView.setGravity(Gravity.CENTER);
        animView.setTextColor(Color.parseColor("#FFF681"));
        flActivities.addView(animView);

        // Opacity holds at 1 for the first half of the 960 ms, then fades to 0.5 while the label
        // rises 60 dp.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(animView, View.ALPHA, 1f, 1f, 0.5f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(animView, View.TRANSLATION_Y, 0f, -ScreenUtils.dp2Px(60));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(960);
        set.playTogether(alpha, translateY);
        set.start();

        // One second after the float ends, the label is removed from flActivities and the fold
        // runnable is posted.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flActivities != null && animView != null) {
                            flActivities.removeView(animView);
                        }

                        postDelayed(mHideRedEnvelopesSingleRunnable);
                    }
                }, 1000);
            }
        });
    }

    protected void showRedEnvelopesResultDialog(RedEnvelopeMessage3 msg) {

        // The id is recorded first, so later badge updates and rob taps treat this envelope as
        // robbed.
        LiveHelper.setRobedRedEnvelopes(msg.getRedEnvelopesId());

        TextView tvStatus = (TextView) findViewById(R.id.tv_red_envelopes_status);
        tvStatus.setText(R.string.live_red_envelopes_robed);

        RedEnvelopesResultDialog dialog = new RedEnvelopesResultDialog(mActivity, msg);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    public void showSendRedEnvelopesDialog() {

        RedEnvelopesConfig config = ConfigManager.instance().getRedEnvelopesConfig();
        // Without a red-envelope config no send dialog is shown at all.
        if (config == null) {
            return;
        }

        mSendRedEnvelopesDialog = new RedEnvelopesSendDialog(mActivity, config);
        mSendRedEnvelopesDialog.setOnSendListener(new RedEnvelopesSendDialog.OnSendListener() {
            @Override
            public boolean onSend(String content, CoinItem item) {
                // When the balance cannot cover the chosen item, the pay dialog opens and false is
                // returned without sending anything. Otherwise the send message goes out and true
                // is returned.
                if (mActivity.isInsufficientBalance(item.coin)) {
                    mActivity.showToPayDialog();
                    return false;
                }

                mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createSendRedEnvelopesMessage(mActivity.mUser.getOriginId(), content, item));

                mActivity.onInterceptBackPressed();

                return true;
            }
        });
        mSendRedEnvelopesDialog.show();
        VdsAgent.showDialog(mSendRedEnvelopesDialog);
    }

    /**
     * Only VISIBLE widgets become INVISIBLE, so GONE ones stay GONE. This pairs with
     * showOnHideInputContentView, which restores only INVISIBLE widgets. Both return early once
     * the activity is detached.
     */
    public void hideOnShowInputContentView(){
        if (mParentActivity == null){
            return;
        }

        View singleView = findViewById(R.id.fl_red_envelopes_single);
        if (singleView.getVisibility() == View.VISIBLE){
            singleView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(singleView, View.INVISIBLE);
        }

        View multipleView = findViewById(R.id.fl_red_envelopes);
        if (multipleView.getVisibility() == View.VISIBLE){
            multipleView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(multipleView, View.INVISIBLE);
        }
    }

    public void showOnHideInputContentView(){
        if (mParentActivity == null){
            return;
        }

        View singleView = findViewById(R.id.fl_red_envelopes_single);
        if (singleView.getVisibility() == View.INVISIBLE){
            singleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(singleView, View.VISIBLE);
        }

        View multipleView = findViewById(R.id.fl_red_envelopes);
        if (multipleView.getVisibility() == View.INVISIBLE){
            multipleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(multipleView, View.VISIBLE);
        }
    }

    /**
     * Reports only on the send dialog; the rob and result dialogs are not tracked.
     */
    public boolean isShowingInputDialog(){
        return mSendRedEnvelopesDialog != null && mSendRedEnvelopesDialog.isShowing();
    }

    public void closeInputDialog(){
        if (isShowingInputDialog()){
            mSendRedEnvelopesDialog.cancel();
        }
    }

    public void setAutoUpdateLocation(boolean autoUpdateLocation){
        mAutoUpdateLocation = autoUpdateLocation;
    }
}
