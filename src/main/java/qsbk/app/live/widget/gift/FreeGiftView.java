/*
 * A live-room button that shows a free gift's image and count, counts down until the gift can be
 * claimed, then turns claimable and may show a newbie guide pointing at it. startNewTask drives
 * each round: it fills the image and count, and either makes the button claimable at once or
 * starts a CountDownTimer whose finish does the same. Both paths call guideGetGift, which checks
 * shared GuideManager flags and two stored "guided" stages before guideGetGiftImmediately builds
 * the overlay. Clicking the overlay clears the guiding flags and forwards the click to this view.
 */
package qsbk.app.live.widget.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.HighLight;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.presenter.LiveMenuPanel;
import qsbk.app.live.util.GuideManager;
import qsbk.app.live.util.GuideUtils;
import qsbk.app.live.widget.CircleProgressView;

public class FreeGiftView extends FrameLayout {
    private static final String TAG = "FreeGiftView";
    protected TextView mCountTextView;
    protected CircleProgressView mCircleProgressView;
    protected SimpleDraweeView mSimpleDraweeView;
    protected TextView mTextView;
    protected boolean mShouldShow;

    /**
     * Holds the current countdown; it is cancelled before each new one starts and when the view is
     * detached, so that two timers never drive the same views.
     */
    private CountDownTimer mTimer;

    private Controller mGuideGetGiftController;
    /**
     * Set while this view's guide overlay is on screen, so that guideGetGift does not stack a
     * second overlay on it.
     */
    private boolean mGuidingGetGift;

    private LiveMenuPanel mLiveButtonPresenter;

    public FreeGiftView(Context context) {
        this(context, null);
    }

    public FreeGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // Returns true only when the strong guide has just been shown.
    private boolean guideGetGift(final Activity context, boolean strong) {
        // Every early return here gives false, so a caller treats it as "nothing shown" and may
        // try again with strong set to true.
        if (context == null) {
            Logger.e(TAG, "guideGetGift: activity is null, and return");
            return false;
        }
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {
            Logger.d(TAG, "guideGetGift: guiding quick chat, and return");
            return false;
        }
        if (GuideManager.getDefault(context).isGuidingGift()) {
            Logger.d(TAG, "guideGetGift: guiding gift, and return");
            return false;
        }
        if (mGuidingGetGift) {
            Logger.d(TAG, "guideGetGift: guiding, and return");
            return false;
        }
        // Two stages run in order. While the first is unguided, only a call with strong false
        // shows anything: the overlay with strong set to true (highlight, white background, not
        // cancellable), and the result is true. Once the first is done and the second is not, only
        // a call with strong true shows the lighter overlay, yet it still returns false.
        if (!GuideManager.isGiftGuided(context, true)) {
            if (!strong) {
                guideGetGiftImmediately(context, true);
                return true;
            }
        } else if (!GuideManager.isGiftGuided(context, false)) {
            if (strong) {
                guideGetGiftImmediately(context, false);
            }
        } else {
            Logger.d(TAG, "guideGetGift: actions have be all done, and return");
        }
        return false;
    }

    /**
     * Lays out the guide below this view and registers the shared guiding flag; the click listener
     * is the only place here that clears that flag again.
     */
    private void guideGetGiftImmediately(final Activity context, final boolean strong) {
        if (mLiveButtonPresenter != null) {
            mLiveButtonPresenter.dismissMenu();
        }
        final int resId = R.layout.guide_get_gift;
        final int width = ScreenUtils.dp2Px(163);
        // Strong: 197 + 23 = 220 dp tall, offset -220 + 70 - 23 = -173 dp; otherwise 201 dp,
        // offset -201 + 70 - 28 = -159 dp. The negative offset lifts the guide layout upward over
        // the highlighted view.
        final int height = ScreenUtils.dp2Px(197) + ScreenUtils.dp2Px(strong ? 23 : 4);
        final int offset = -height + ScreenUtils.dp2Px(70) - ScreenUtils.dp2Px(strong ? 23 : 28);
        final int offsetWidth = ScreenUtils.dp2Px(64);
        com.app.hubert.guide.model.HighlightOptions highLight = new com.app.hubert.guide.model.HighlightOptions.Builder()
                .setRelativeGuide(new com.app.hubert.guide.model.RelativeGuide(resId, Gravity.BOTTOM, offset) {
                    @Override
                    protected void offsetMargin(com.app.hubert.guide.model.RelativeGuide.MarginInfo marginInfo, ViewGroup parent, View view) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = height;
                        view.setLayoutParams(layoutParams);
                        // Moves the guide left by half of the width gap, (163 - 64) / 2 dp, about
                        // 49.5 dp, which roughly centres the 163 dp layout over the 64 dp button.
                        marginInfo.leftMargin -= (width - offsetWidth) / 2;
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        if (strong) {
                            GuideUtils.drawHighlight(canvas, rectF);
                        }
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // Records the stage as done first, so that the next guideGetGift call
                        // moves on to the following stage or stops.
                        GuideManager.setGetGiftGuided(getContext(), strong);
                        if (mGuideGetGiftController != null) {
                            mGuideGetGiftController.remove();
                            mGuideGetGiftController = null;
                        }
                        mGuidingGetGift = false;
                        GuideManager.getDefault(getContext()).setGuidingGift(false);
                        // Passes the tap on to this view's own click handling, so a tap on the
                        // guide also claims the gift.
                        performClick();
                        GuideUtils.statGiftGuideOfGet(getContext(), strong, "click");
                    }
                })
                .build();
        final int radius = ScreenUtils.dp2Px(10);
        com.app.hubert.guide.model.GuidePage guidePage = com.app.hubert.guide.model.GuidePage.newInstance()
                .addHighLightWithOptions(this, HighLight.Shape.ROUND_RECTANGLE, radius, highLight)
                .setEverywhereCancelable(!strong)
                .setBackgroundColor(strong ? 0xFFFFFFFF : 0x00000000);
        // With no presenter the anchor is null; otherwise the overlay is attached to the presenter
        // activity's decor view.
        View anchor = mLiveButtonPresenter == null ? null : mLiveButtonPresenter.getActivity().getWindow().getDecorView();
        mGuideGetGiftController = com.app.hubert.guide.NewbieGuide.with(context).setLabel("guide_get_gift").alwaysShow(true).anchor(anchor).addGuidePage(guidePage).show();
        mGuidingGetGift = true;
        GuideManager.getDefault(getContext()).setGuidingGift(true);
        GuideUtils.statGiftGuideOfGet(getContext(), strong, "show");
    }

    private void init() {
        // Inflates with this view as root and attaches the children, so the findViewById lookups
        // below search this view's own layout.
        LayoutInflater.from(getContext()).inflate(R.layout.live_free_gift_view, this, true);
        mCountTextView = (TextView) findViewById(R.id.free_gift_view_tv_count);
        mCircleProgressView = (CircleProgressView) findViewById(R.id.free_gift_view_cp);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.free_gift_view_sdv);
        mTextView = (TextView) findViewById(R.id.free_gift_view_tv);
    }

    /**
     * Puts the button into its claimable state: the progress ring is hidden and reset, the fixed
     * label and background are set, and the view is enabled again.
     */
    private void setViewsIfObtainable() {
        mCircleProgressView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mCircleProgressView, View.INVISIBLE);
        mCircleProgressView.setProgress(0);
        mTextView.setText(R.string.live_red_envelopes_single_fold);
        mTextView.setTextColor(0xFF3F3639);
        mTextView.setBackgroundResource(R.drawable.bg_free_gift_text);
        setEnabled(true);
    }

    public boolean isShouldShow() {
        return mShouldShow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void setLiveButtonPresenter(LiveMenuPanel presenter) {
        mLiveButtonPresenter = presenter;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only showing is blocked while the quick-chat guide runs; hiding always goes through.
        if (visibility == View.VISIBLE) {
            if (GuideManager.getDefault(getContext()).isGuidingQuickChat()) {
                Logger.d(TAG, "setVisibility: guiding quick chat, and return");
                return;
            }
        }
        super.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(this, visibility);
    }

    public void setVisible(boolean visible, boolean shouldShow) {
        // mShouldShow is stored even when setVisibility refused to show the view.
        setVisibility(visible ? View.VISIBLE : View.GONE);
        this.mShouldShow = shouldShow;
    }

    @SuppressLint("SetTextI18n")
    public void startNewTask(final Activity context, String giftImageUrl, final long duration, long count) {
        // Instead of updating the view, the gift data is cached in GuideManager while the
        // quick-chat guide is on screen.
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {
            Logger.d(TAG, "startNewTask: guiding quick chat, and return");
            GuideManager.cacheGiftHolder(giftImageUrl, duration, count);
            return;
        }
        mSimpleDraweeView.setImageURI(giftImageUrl);
        // A zero or negative count hides the badge and clears its text.
        if (count <= 0) {
            mCountTextView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(mCountTextView, View.INVISIBLE);
            mCountTextView.setText("");
        } else {
            mCountTextView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(mCountTextView, VISIBLE);
            mCountTextView.setText("" + count);
        }

        // A duration of 0 means the gift can be claimed now: the weak attempt runs first and, if
        // it showed nothing, the strong one.
        if (duration == 0) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            setViewsIfObtainable();
            if (!guideGetGift(context, false)) {
                guideGetGift(context, true);
            }
        } else {
            mCircleProgressView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mCircleProgressView, View.VISIBLE);
            mCircleProgressView.setProgress(0);
            // The ring's maximum is the duration in seconds, the same unit onTick uses for
            // progress.
            mCircleProgressView.setMaxProgress((int) duration);
            mTextView.setText("");
            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            // Disabled until the countdown finishes, and setViewsIfObtainable enables it again.
            this.setEnabled(false);

            if (mTimer != null) {
                mTimer.cancel();
            }
            // The weak attempt runs at the start; its result decides whether onFinish tries the
            // strong one.
            final boolean isStrongGuiding = guideGetGift(context, false);
            // Duration is in seconds: 10 gives a 10000 ms timer that ticks every 500 ms.
            mTimer = new CountDownTimer(duration * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, rounded down: at 7400 ms the label reads "7s" and the
                    // ring shows 10 - 7 = 3 of 10.
                    mTextView.setText(millisUntilFinished / 1000 + "s");
                    mCircleProgressView.setProgress((int) (duration - millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    setViewsIfObtainable();
                    // Skipped when the strong overlay already appeared at the start, so the user
                    // does not get a second overlay in the same round.
                    if (!isStrongGuiding) {
                        guideGetGift(context, true);
                    }
                }
            };
            mTimer.start();
        }
    }
}
