/*
 * Base frame for the game panels shown over a live activity: it inflates a subclass layout into
 * itself, wires the shared balance display with its diamond/like payment toggle, and tracks the
 * current game and round from incoming messages. Messages enter through loadGameData, which
 * filters by game id and round before a subclass acts on them. A round's timing runs
 * zoomInCountDownTimer, then a CountDownTimer that ticks the countdown text, then a zoom-out plus
 * a result tip. One Handler is shared by tip hiding, delayed heart animations and tip end
 * callbacks, and release clears it along with the timer and child views. Transient views such as
 * bet avatars, hearts and the switch tip are added to and removed from this frame itself.
 */
package qsbk.app.live.widget.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.model.BetUserInfo;
import qsbk.app.live.model.GameIdMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * Description: 游戏的抽象父类
 */
public abstract class GameView extends FrameLayout implements View.OnClickListener {

    /**
     * Game ids compared against message game ids; only the lottery and mining values pass
     * isSupportedGame.
     */
    public static final int GAME_UNKNOWN = 0; // 未知游戏
    public static final int GAME_LOTTERY = 1024; // 抽奖游戏
    public static final int GAME_MINING = 1026; // 挖矿

    /**
     * 提示默认展示时间（毫秒）
     */
    public static final int TIPS_SHOW_MILLIS = 2000;

    protected View view;
    /**
     * Panel whose visibility showContent and hideContent toggle; isContentVisible and
     * getContentHeight read it, so the layout must provide game_container.
     */
    protected View mContainer;
    public LiveBaseActivity mLiveBaseActivity;

    protected Handler mHandler;
    /**
     * Set by doCountDown and nulled by cancelCountDownTimer.
     */
    protected CountDownTimer mCountDownTimer;

    // 游戏ID
    protected long mGameId;
    /**
     * Zero until a message with a positive round id arrives; while zero, checkGameData accepts
     * only message types 44 and 49.
     */
    protected long mGameRoundId;

    /**
     * Countdown length in seconds, shown and passed to doCountDown by zoomInCountDownTimer; it is
     * not assigned in this class.
     */
    protected long duration;

    /**
     * 是否开启点赞支付切换
     */
    protected boolean mBalanceSwitchOn = false;
    /**
     * Balance text; when it is present the layout must also hold the icon and switch views, which
     * initBaseView dereferences without null checks.
     */
    protected TextView tvBalance;
    private ImageView mBalanceIcon;
    protected FrameLayout mBalanceSwitch;
    private ImageView mBalanceSwitchDiamond;
    private ImageView mBalanceSwitchLike;
    /**
     * Tip bubble inflated lazily on the first switch click and reused afterwards.
     */
    private View mBalanceSwitchTips;
    private TextView mBalanceSwitchTipsTv;
    protected TextView tvCountDown;
    protected TextView tvTips;
    protected View btnHelp;
    protected View btnMVP;
    private View divider;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * 初始化View
     */
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // Read once at construction; later preference changes do not affect this instance.
        mBalanceSwitchOn = PreferenceStore.instance().getInt("config_game_package_on", 0) == 1;

        // Must run before the lines below because it assigns view, tvCountDown and tvTips. It runs
        // from the constructor, so a subclass getLayoutId executes before that subclass's own
        // field initializers.
        initBaseView();

        divider = view.findViewById(R.id.divider);

        // Countdown and tips start hidden; they appear only through the countdown and tip
        // animations.
        tvCountDown.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(tvCountDown, View.INVISIBLE);
        tvTips.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(tvTips, View.INVISIBLE);
    }

    protected void initBaseView() {
        // The context must be a LiveBaseActivity, or this cast throws.
        mLiveBaseActivity = (LiveBaseActivity) getContext();
        mHandler = new Handler();
        // Attaches the layout to this frame; with a non-null root the returned view is this frame,
        // so later lookups search the whole tree.
        view = inflate(getContext(), getLayoutId(), this);
        mContainer = view.findViewById(R.id.game_container);

        // The balance row is optional; tapping it opens the pay screen through onClick.
        View balance = (View) view.findViewById(R.id.ll_game_balance);
        if (balance != null) {
            balance.setOnClickListener(this);
        }
        tvBalance = (TextView) view.findViewById(R.id.tv_game_balance);
        if (tvBalance != null) {
            long packageCoin = AppHelper.getInstance().getUserInfoProvider().getPackageCoin();
            mBalanceIcon = (ImageView) findViewById(R.id.live_balance_icon);
            mBalanceSwitch = (FrameLayout) findViewById(R.id.live_balance_switch);
            mBalanceSwitchDiamond = (ImageView) findViewById(R.id.live_balance_switch_diamond);
            mBalanceSwitchLike = (ImageView) findViewById(R.id.live_balance_switch_like);
            mBalanceSwitch.setOnClickListener(this);
            // Like payment is preselected only when the config flag is on and the user has coins;
            // otherwise diamond is selected and the switch hidden, e.g. flag on with 0 coins still
            // yields diamond.
            if (mBalanceSwitchOn && packageCoin > 0) {
                mBalanceSwitchDiamond.setSelected(false);
                mBalanceSwitchLike.setSelected(true);
                mBalanceIcon.setImageResource(R.drawable.live_balance_like);
                mBalanceSwitch.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(mBalanceSwitch, VISIBLE);
            } else {
                mBalanceSwitchDiamond.setSelected(true);
                mBalanceSwitchLike.setSelected(false);
                mBalanceIcon.setImageResource(R.drawable.live_balance_diamond);
                mBalanceSwitch.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(mBalanceSwitch, GONE);
            }
            // Called after the selection is set, since updateBalance picks the figure through
            // isUsingDiamond.
            updateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(), packageCoin);
        }

        btnHelp = view.findViewById(R.id.btn_help);
        btnMVP = view.findViewById(R.id.btn_mvp);

        if (btnHelp != null) {
            btnHelp.setOnClickListener(this);
        }

        if (btnMVP != null) {
            btnMVP.setOnClickListener(this);
        }

        tvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
    }

    /**
     * 获取布局Id
     *
     * @return 布局Id
     */
    protected abstract int getLayoutId();

    /**
     * Only ids 1024 and 1026 are accepted; any other id, including GAME_UNKNOWN, is rejected.
     */
    public static boolean isSupportedGame(long gameId) {
        return gameId == GAME_LOTTERY || gameId == GAME_MINING;
    }

    /**
     * 是否在独立游戏页面
     */
    public static boolean isOutsideGame(long gameId) {
        // Same id set as isSupportedGame, so every supported game counts as outside.
        return gameId == GAME_LOTTERY || gameId == GAME_MINING;
    }

    public boolean isOutsideGame() {
        return isOutsideGame(mGameId);
    }

    /**
     * 内容是否显示
     */
    public boolean isContentVisible() {
        // Reflects only the content panel, not this frame's own visibility.
        return mContainer.getVisibility() == VISIBLE;
    }

    /**
     * View是否显示
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 加载游戏
     */
    public void loadGameData(GameIdMessage gameIdMessage) {
        // The boolean result of the check is discarded here.
        checkGameData(gameIdMessage);
    }

    /**
     * Returns true when the message should be acted on, updating mGameId and mGameRoundId on the
     * way. Checks run in order: an unsupported id hides this view, a missing or finishing activity
     * rejects, and without a known round only types 44 or 49 pass. Example: type 50 with
     * mGameRoundId 0 returns false and records nothing.
     */
    protected boolean checkGameData(GameIdMessage gameIdMessage) {
        long id = gameIdMessage.getGameId();
        if (!isSupportedGame(id)) {
            setVisibility(INVISIBLE);
            VdsAgent.onSetViewVisibility(this, INVISIBLE);
            return false;
        }

        if (mLiveBaseActivity == null || mLiveBaseActivity.isFinishing()) {
            return false;
        }

        int msgType = gameIdMessage.getMessageType();
        if (msgType != 44
                && msgType != 49
                && mGameRoundId == 0) {
            return false;
        }

        if (mGameId != id) {
            mGameId = id;
        }

        long gameRoundId = gameIdMessage.getGameRoundId();
        // A zero or negative round id keeps the current round, so a message without one does not
        // reset it.
        if (gameRoundId > 0 && mGameRoundId != gameRoundId) {
            mGameRoundId = gameRoundId;
        }
        return true;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        com.bytedance.applog.q3.a_2.onClick(view);
        VdsAgent.onClick(this, view);
        // Clicks are ignored once release has nulled the activity, and handling also stops when
        // forwardIfNotLogin returns true.
        if (mLiveBaseActivity == null || mLiveBaseActivity.forwardIfNotLogin())
            return;
        int resId = view.getId();
        // Help and MVP buttons also route here but match neither branch in this method.
        if (resId == R.id.ll_game_balance) {
            mLiveBaseActivity.toPayActivity();
        } else if (resId == R.id.live_balance_switch) {
            onBalanceSwitchClick();
        }
    }

    protected void onBalanceSwitchClick() {
        // Flips between diamond and like: the two selected states are kept opposite and the icon
        // follows.
        boolean diamond = mBalanceSwitchDiamond.isSelected();
        if (diamond) {
            mBalanceSwitchDiamond.setSelected(false);
            mBalanceSwitchLike.setSelected(true);
            mBalanceIcon.setImageResource(R.drawable.live_balance_like);
        } else {
            mBalanceSwitchDiamond.setSelected(true);
            mBalanceSwitchLike.setSelected(false);
            mBalanceIcon.setImageResource(R.drawable.live_balance_diamond);
        }
        // Refreshes the shown figure, which now follows the new selection through isUsingDiamond.
        updateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(), AppHelper.getInstance().getUserInfoProvider().getPackageCoin());

        FrameLayout.LayoutParams finalLps;
        // The tip is created and added once, anchored at the bottom with a 40dp margin; later
        // clicks reuse its existing layout params.
        if (mBalanceSwitchTips == null) {
            mBalanceSwitchTips = LayoutInflater.from(getContext()).inflate(R.layout.live_balance_switch_tips, null);
            mBalanceSwitchTipsTv = (TextView) mBalanceSwitchTips.findViewById(R.id.tv_balance_switch_tips);
            addView(mBalanceSwitchTips);
            finalLps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            finalLps.gravity = Gravity.BOTTOM;
            finalLps.bottomMargin = ScreenUtils.dp2Px(40);
        } else {
            finalLps = (FrameLayout.LayoutParams) mBalanceSwitchTips.getLayoutParams();
        }

        // Positioning is posted so it runs after this click handler returns; the left margin comes
        // from the switch's screen x, 19dp back for diamond and 14dp back for like.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 移动tips至相应位置
                int[] locationSwitch = new int[2];
                mBalanceSwitch.getLocationOnScreen(locationSwitch);
                if (mBalanceSwitchDiamond.isSelected()) {
                    mBalanceSwitchTipsTv.setText(R.string.game_current_spend_diamond);
                    finalLps.leftMargin = locationSwitch[0] - ScreenUtils.dp2Px(19);
                } else {
                    mBalanceSwitchTipsTv.setText(R.string.game_current_spend_like);
                    finalLps.leftMargin = locationSwitch[0] - ScreenUtils.dp2Px(14);
                }
                mBalanceSwitchTips.setLayoutParams(finalLps);
                mBalanceSwitchTips.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mBalanceSwitchTips, View.VISIBLE);
                // Removing first restarts the 3 s hide window on repeated clicks instead of
                // letting an older post hide the tip early.
                mHandler.removeCallbacks(mHideBalanceSwitchTipsRunnable);
                mHandler.postDelayed(mHideBalanceSwitchTipsRunnable, 3000);
            }
        });
    }

    /**
     * Posted only after mBalanceSwitchTips has been created, so the view is set when this runs.
     */
    private Runnable mHideBalanceSwitchTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mBalanceSwitchTips.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mBalanceSwitchTips, GONE);
        }
    };

    /**
     * Shows balance when diamond is in use, else coin; tvBalance must exist. Example: balance 500
     * and coin 20 with like selected shows the formatted 20.
     */
    public void updateBalance(long balance, long coin) {
        if (isUsingDiamond()) {
            tvBalance.setText(NumberFormatUtils.formatBalance(balance));
        } else {
            tvBalance.setText(NumberFormatUtils.formatBalance(coin));
        }
    }

    /**
     * 是否使用钻石支付，默认为true，除非设置使用点赞支付
     */
    public boolean isUsingDiamond() {
        // A layout without the switch means diamond is assumed.
        return mBalanceSwitchDiamond == null || mBalanceSwitchDiamond.isSelected();
    }

    /**
     * Defaults: no input dialog is ever reported, and closing one does nothing.
     */
    public boolean isShowingInputDialog() {
        return false;
    }

    public void closeInputDialog() {
    }

    /**
     * 设置游戏Id
     */
    public void setGameId(long gameId) {
        mGameId = gameId;
    }

    public long getGameId() {
        return mGameId;
    }

    public long getGameRoundId() {
        return mGameRoundId;
    }

    /**
     * 显示游戏内容
     */
    public void showContent() {
        mContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mContainer, View.VISIBLE);
        mContainer.setClickable(true);
        // Syncs the switch with the shared GiftBoxAdapter.usingDiamond flag when the feature is on
        // and the two differ, so the game and gift box show the same currency.
        if (mBalanceSwitchOn && mBalanceSwitchDiamond != null && mBalanceSwitchDiamond.isSelected() != GiftBoxAdapter.usingDiamond) {
            mBalanceSwitchDiamond.setSelected(GiftBoxAdapter.usingDiamond);
            mBalanceSwitchLike.setSelected(!GiftBoxAdapter.usingDiamond);
            mBalanceIcon.setImageResource(GiftBoxAdapter.usingDiamond ? R.drawable.live_balance_diamond : R.drawable.live_balance_like);
            updateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(), AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
        }
    }

    /**
     * 隐藏游戏内容
     */
    public void hideContent() {
        mContainer.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(mContainer, INVISIBLE);
    }

    public int getContentHeight() {
        return mContainer.getHeight();
    }

    /**
     * Default size and offsets used by showOthersBetAnimation; subclasses can override them per
     * anchor view.
     */
    protected int getBetAvatarSize() {
        return ScreenUtils.dp2Px(25);
    }

    /**
     * 他人下注，点赞效果
     */
    protected int getBetOthersOffsetY(View locationOnView) {
        return ScreenUtils.dp2Px(11);
    }

    protected int getBetOthersOffsetX(View locationOnView) {
        return ScreenUtils.dp2Px(35);
    }

    /**
     * The heart's horizontal travel defaults to the avatar's X offset.
     */
    protected int getBetOthersHeartEndX(View locationOnView) {
        return getBetOthersOffsetX(locationOnView);
    }

    /**
     * Seven per-slot timestamps of the last bet animation; showOthersBetAnimation shows nothing
     * for an index outside 0 to 6.
     */
    protected ArrayList<Long> lastShowTimes = new ArrayList<Long>(){{
        add(0L);
        add(0L);
        add(0L);
        add(0L);
        add(0L);
        add(0L);
        add(0L);
    }};

    protected void showOthersBetAnimation(BetUserInfo info, View locationOnView,
                                          int index, final int endY) {
        ArrayList<Long> times = lastShowTimes;
        if (index >= 0 && index < times.size()) {
            // Throttles each slot: a second bet on the same index within 125 ms is dropped.
            if (System.currentTimeMillis() - times.get(index).longValue() < 125)
                return;
            times.set(index, System.currentTimeMillis());

            String avatar = info.getUserAvatar();
            // 计算最终位置
            int locationOnScreen[] = new int[2];
            locationOnView.getLocationOnScreen(locationOnScreen);
            final SimpleDraweeView ivAvatar = new SimpleDraweeView(getContext());
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(getBetAvatarSize(), getBetAvatarSize());
            // The avatar sits getBetOthersOffsetX left of the anchor's screen x, at endY; the
            // anchor's screen x is used directly as a margin inside this frame.
            lps.leftMargin = locationOnScreen[0] - getBetOthersOffsetX(locationOnView);
            lps.topMargin = endY;
            ivAvatar.setLayoutParams(lps);
            ivAvatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            ivAvatar.setImageURI(avatar);
            addView(ivAvatar);
            final ImageView heart = new ImageView(getContext());
            // The 11x9dp heart starts 7dp right of the avatar's left edge and 50dp above endY.
            FrameLayout.LayoutParams lpsHeart = new FrameLayout.LayoutParams(ScreenUtils.dp2Px(11), ScreenUtils.dp2Px(9));
            lpsHeart.leftMargin = lps.leftMargin + ScreenUtils.dp2Px(7);
            lpsHeart.topMargin = endY - ScreenUtils.dp2Px(50);
            heart.setLayoutParams(lpsHeart);
            heart.setImageResource(R.drawable.live_game_bet_love);
            heart.setScaleType(ImageView.ScaleType.FIT_XY);
            int offset = -ScreenUtils.dp2Px(60);
            // The avatar rises 60dp over 500 ms, then fades over 500 ms, and is removed from this
            // frame when the sequence ends.
            ObjectAnimator oa = ObjectAnimator.ofFloat(ivAvatar, View.TRANSLATION_Y, 0, offset);
            oa.setDuration(500);
            oa.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator moveOut = ObjectAnimator.ofFloat(ivAvatar, View.ALPHA, 1.0f, 0);
            moveOut.setDuration(500);

            final AnimatorSet set = new AnimatorSet();
            set.playSequentially(oa, moveOut);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(ivAvatar);
                }
            });
            set.start();

            // The heart moves by the end-X and offset-Y amounts together over 250 ms, then is
            // removed.
            ObjectAnimator setTranslationX = ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0f, getBetOthersHeartEndX(locationOnView));
            ObjectAnimator setTranslationY = ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0f, getBetOthersOffsetY(locationOnView));
            final AnimatorSet setLove = new AnimatorSet();
            setLove.setInterpolator(new DecelerateInterpolator());
            setLove.setDuration(250);
            setLove.playTogether(setTranslationX, setTranslationY);
            setLove.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(heart);
                }
            });

            // The heart is added and animated 500 ms later, when the avatar's rise finishes;
            // release clears this pending post through the shared handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addView(heart);
                    setLove.start();
                }
            }, 500);
        }
    }

    /**
     * Scales the countdown in from zero over 200 ms showing duration, and only then starts the
     * timer.
     */
    protected void zoomInCountDownTimer() {
        tvCountDown.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvCountDown, View.VISIBLE);
        tvCountDown.setText(String.valueOf(duration));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_X, 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_Y, 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                doCountDown(duration);
            }
        });
        set.start();
    }

    private void zoomOutCountDownTimer() {
        // Enabled doubles as a busy flag: it is off during the 200 ms zoom-out so repeat calls are
        // ignored, and back on once the text is hidden.
        if (tvCountDown.isEnabled()) {
            tvCountDown.setEnabled(false);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_X, 1f, 0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvCountDown, View.SCALE_Y, 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            set.setDuration(200);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvCountDown.setEnabled(true);
                    tvCountDown.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(tvCountDown, View.INVISIBLE);
                }
            });
            set.start();
        }
    }

    protected void doCountDown(long duration) {
        if (tvCountDown == null)
            return;

        // Runs duration seconds plus 500 ms, ticking every 500 ms; remaining millis divided by
        // 1000 give the shown seconds. Example: duration 10 gives a 10500 ms timer whose ticks
        // count down from 10, a tick under 1000 ms reads 0, and then onFinish runs.
        mCountDownTimer = new CountDownTimer(duration * 1000 + 500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvCountDown, View.VISIBLE);
                tvCountDown.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                doCountDownFinish();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Does nothing to the timer when none is running, and hides the countdown text whenever it
     * exists.
     */
    public void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (tvCountDown != null) {
            tvCountDown.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(tvCountDown, View.INVISIBLE);
        }
    }

    /**
     * Shows the result tip with delayHide false, so it stays visible after its animation instead
     * of scaling out.
     */
    protected void doCountDownFinish() {
        zoomOutCountDownTimer();
        showTipsAnim(R.string.live_game_result, false);
    }

    private void showTipsAnim(String text) {
        showTipsAnim(text, null);
    }

    protected void showTipsAnim(int id) {
        showTipsAnim(id, null);
    }

    /**
     * Overloads: a string id is resolved to text, a missing runnable becomes null, a missing clear
     * flag becomes true and a missing duration becomes TIPS_SHOW_MILLIS; the delayHide overloads
     * pass it as the clear flag.
     */
    protected void showTipsAnim(String text, boolean delayHide) {
        showTipsAnim(text, null, delayHide);
    }

    protected void showTipsAnim(int id, boolean delayHide) {
        showTipsAnim(id, null, delayHide);
    }

    protected void showTipsAnim(int id, Runnable endRunnable) {
        showTipsAnim(id, endRunnable, true);
    }

    protected void showTipsAnim(int id, Runnable endRunnable, long milliSeconds) {
        showTipsAnim(id, endRunnable, true, milliSeconds);
    }

    private void showTipsAnim(int id, Runnable endRunnable, boolean clearAnim) {
        showTipsAnim(id, endRunnable, clearAnim, TIPS_SHOW_MILLIS);
    }

    protected void showTipsAnim(int id, Runnable endRunnable, boolean clearAnim, long milliSeconds) {
        showTipsAnim(getResources().getString(id), endRunnable, clearAnim, milliSeconds);
    }

    protected void showTipsAnim(String text, Runnable endRunnable) {
        showTipsAnim(text, endRunnable, true);
    }

    protected void showTipsAnim(String text, Runnable endRunnable, long milliSeconds) {
        showTipsAnim(text, endRunnable, true, milliSeconds);
    }

    protected void showTipsAnim(String text, Runnable endRunnable, boolean clearAnim) {
        showTipsAnim(text, endRunnable, clearAnim, TIPS_SHOW_MILLIS);
    }

    /**
     * Plays expand to 1.1, shrink to 0.9 and settle at 1.0 at 200 ms each, then holds; the hold is
     * what remains of milliSeconds after those 600 ms and, when clearing, the 200 ms hide.
     * Example: 2000 ms with clearAnim gives a 1200 ms hold, so the tip is gone at about 2000 ms.
     */
    protected void showTipsAnim(String text, Runnable endRunnable, boolean clearAnim, long milliSeconds) {
        ObjectAnimator expandX = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 0f, 1.1f);
        ObjectAnimator expandY = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 0f, 1.1f);
        final AnimatorSet expand = new AnimatorSet();
        expand.playTogether(expandX, expandY);
        expand.setDuration(200);
        ObjectAnimator shrinkX1 = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 1.1f, 0.9f);
        ObjectAnimator shrinkY1 = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 1.1f, 0.9f);
        final AnimatorSet shrink1 = new AnimatorSet();
        shrink1.playTogether(shrinkX1, shrinkY1);
        shrink1.setDuration(200);
        ObjectAnimator shrinkX2 = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 0.9f, 1.0f);
        ObjectAnimator shrinkY2 = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 0.9f, 1.0f);
        final AnimatorSet shrink2 = new AnimatorSet();
        shrink2.playTogether(shrinkX2, shrinkY2);
        shrink2.setDuration(200);
        long duration = milliSeconds - 400 - 200;
        if (clearAnim) duration -= 200;
        // A no-change scale animator used only as a timed hold inside the sequence.
        ObjectAnimator delay = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 1f, 1f);
        delay.setDuration(duration);
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(expand, shrink1, shrink2, delay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // endRunnable is posted to the handler, so it runs after this callback, and
                // release drops it if still pending.
                if (clearAnim) hideTipsAnim();
                if (endRunnable != null) {
                    mHandler.post(endRunnable);
                }
            }
        });
        set.start();
        tvTips.setText(text);
        tvTips.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvTips, View.VISIBLE);
        // Disabled while showing; only hideTipsAnim re-enables it, so with clearAnim false it
        // stays disabled.
        tvTips.setEnabled(false);
    }

    private void hideTipsAnim() {
        hideTipsAnim(null);
    }

    /**
     * Scales the tip to zero over 200 ms; the view stays VISIBLE at zero scale.
     */
    private void hideTipsAnim(final Runnable runnable) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvTips, View.SCALE_X, 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvTips, View.SCALE_Y, 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvTips.setEnabled(true);
                if (runnable != null) mHandler.post(runnable);
            }
        });
        set.start();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Nulling the activity makes later clicks and checkGameData return early.
        mLiveBaseActivity = null;
        cancelCountDownTimer();
        // Drops every pending post from this class, including delayed hearts, tip hides and tip
        // end runnables.
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
