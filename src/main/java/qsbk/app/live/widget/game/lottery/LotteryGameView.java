/*
 * Runs the in-room box draw game: it loads box configuration and rolling notices from the server,
 * lets the user pick one of two boxes and one of seven draw items, posts a draw, and plays the
 * result in an overlay container taken from the host activity. mBoxConfig is the shared state:
 * onLoadConfig replaces it, onDrawLottery writes luck and coin values into it, and
 * onUpdateGameItems and onUpdateLuckProgress render it for the current mBoxId. A draw goes through
 * onDrawLottery, showOpenBox and showRewards, which chains showOneReward or showTenRewards card by
 * card, then onCloseLottery and onCloseAnim, which release the draw lock and either repeat a
 * ten-draw or briefly reveal a single box's contents. Bets by others arrive through loadGameData,
 * are matched to an item view by role id, and are animated through the base class.
 */
package qsbk.app.live.widget.game.lottery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.live.R;
import qsbk.app.live.model.BetUserInfo;
import qsbk.app.live.model.GameIdMessage;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.WebHelpDialog;

public class LotteryGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener {
    /**
     * Key of the nested box table in the config response; each box's item table sits under this
     * key plus the box id, e.g. "boxconf" then "boxconf2" for box "2".
     */
    private final String BOX_CONFIG_KEY = "boxconf";
    private EmptyPlaceholderView mEmptyView;
    /**
     * Holds the whole last config response. It starts empty, so has(BOX_CONFIG_KEY) being false
     * means "not loaded yet" for onLoadConfig's progress view, retry view and first box selection.
     */
    private JSONObject mBoxConfig = new JSONObject();
    /**
     * Selected box, "1" or "2" (the tags of the two box views), where "2" counts as the gold box;
     * it goes into config keys, drawable and asset frame names, and the draw request.
     */
    private String mBoxId = "1";
    /**
     * Tag of the ten-draw item; its draw returns several results, so showRewards chains
     * showTenRewards instead of showOneReward.
     */
    private final String BOX_ITEM_TEN_ID = "10001";//十连
    /**
     * Seconds between notice requests, replaced by notice_itv_ts from each successful notice
     * response.
     */
    private int mRefreshNoticeInterval = 60;
    /**
     * While true, each finished notice request schedules the next one; onLoad sets it, hideContent
     * and release clear it.
     */
    private boolean mRefreshNotices;
    private LotteryTextSwitcher mTextSwitcher;

    /**
     * Overlay found in the host activity's layout rather than in this view; it holds the box
     * animation, reward cards, total value and repeat button, and a click on it closes or
     * fast-forwards the result.
     */
    private FrameLayout mAnimContainer;
    private View mItemBox1;
    private View mItemBox2;

    private View mItem1;
    private View mItem2;
    private View mItem3;
    private View mItem4;
    private View mItem5;
    private View mItem6;
    private View mItem10;
    /**
     * Draw items in fixed order; each tag is used as the box_idx of a draw, as the role id matched
     * in loadGameData, and as the idx matched in box_result.
     */
    private View[] mItems;

    private TextView tvProgress;
    private TextView tvMax;
    private ProgressBar mProgressBar;
    private TextView tvProgressTips;
    private ImageView btnExchange;
    private TextView tvFreeCount;

    /**
     * False during the 1500ms in which onUpdateResultItems shows the opened box's contents;
     * onClick ignores item taps then.
     */
    private boolean mPostEnable = true;
    /**
     * Last successful draw response; showRewards reads result and tot_eq_value from it, and
     * onUpdateResultItems reads result and box_result.
     */
    private JSONObject mReward;
    /**
     * True while the ten-card sequence runs, so a tap on the overlay sets mJumpTenRewardsAnim
     * instead of closing the result.
     */
    private boolean mShowingTenRewardsAnim;
    /**
     * When true, each following showTenRewards set plays with zero duration; cleared when the
     * total value finishes fading in.
     */
    private boolean mJumpTenRewardsAnim;
    /**
     * Set by the repeat button; onCloseAnim then clicks mItem10 again instead of revealing box
     * contents.
     */
    private boolean mRepost;
    /**
     * Blocks a second onCloseLottery until onCloseAnim's fade has ended.
     */
    private boolean mClosingLotteryAnim = false;

    /**
     * Screen x that non-type-3/5/6 reward cards fly to; 0 until showContent measures the gift
     * button, in which case showCloseReward uses a fixed fallback.
     */
    private int btnGiftX = 0;

    public LotteryGameView(Context context) {
        super(context);
    }

    public LotteryGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotteryGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_lottery;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // Read before initBaseView so the base header is built with the stored switch setting (1
        // means on).
        mBalanceSwitchOn = PreferenceStore.instance().getInt("config_draw_package_on", 0) == 1;
        //延用基础头部
        initBaseView();
        // Shows the cached balance right away, before any config or balance request returns.
        onUpdateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(),AppHelper.getInstance().getUserInfoProvider().getPackageCoin());

        mTextSwitcher = (LotteryTextSwitcher) findViewById(R.id.text_switcher);
        mTextSwitcher.overrideText(getResources().getString(R.string.game_lottery_welcome));

        // Taken from the activity so the overlay can cover more than this view; clicks on it are
        // routed to this class's onClick.
        mAnimContainer = (FrameLayout) mLiveBaseActivity.findViewById(R.id.fl_my_anim);
        mAnimContainer.setOnClickListener(this);

        mItemBox1 = findViewById(R.id.item_box_1);
        // Box tags are the ids copied into mBoxId when a box is clicked.
        mItemBox1.setTag("1");
        mItemBox1.setOnClickListener(this);

        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag("2");
        mItemBox2.setOnClickListener(this);

        mItem1 = findViewById(R.id.item_1);
        // Item tags "1" to "6" and BOX_ITEM_TEN_ID are sent as box_idx and must match the keys of
        // the box's item table for onDrawLottery to find a price.
        mItem1.setTag("1");
        mItem1.setOnClickListener(this);

        mItem2 = findViewById(R.id.item_2);
        mItem2.setTag("2");
        mItem2.setOnClickListener(this);

        mItem3 = findViewById(R.id.item_3);
        mItem3.setTag("3");
        mItem3.setOnClickListener(this);

        mItem4 = findViewById(R.id.item_4);
        mItem4.setTag("4");
        mItem4.setOnClickListener(this);

        mItem5 = findViewById(R.id.item_5);
        mItem5.setTag("5");
        mItem5.setOnClickListener(this);

        mItem6 = findViewById(R.id.item_6);
        mItem6.setTag("6");
        mItem6.setOnClickListener(this);

        mItem10 = findViewById(R.id.item_10);
        mItem10.setTag(BOX_ITEM_TEN_ID);
        mItem10.setOnClickListener(this);

        // Each item must be a ViewGroup whose child 0 is a SimpleDraweeView and whose description
        // text is child 1 (and the last child), because onUpdateGameItems and onUpdateResultItems
        // cast children by position.
        mItems = new View[]{mItem1, mItem2, mItem3, mItem4, mItem5, mItem6, mItem10};

        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvMax = (TextView) findViewById(R.id.tv_max);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tvProgressTips = (TextView) findViewById(R.id.tv_progress_tips);
        btnExchange = (ImageView) findViewById(R.id.btn_exchange);
        tvFreeCount = (TextView) findViewById(R.id.tv_free_count);
        mEmptyView = (EmptyPlaceholderView) findViewById(R.id.empty);
    }

    /**
     * Does nothing; the shown balance changes only through onUpdateBalance, which init, the
     * balance switch, config loads, draws and requestBalance call.
     */
    @Override
    public void updateBalance(long balance, long packageCoin) {
    }


    @Override
    protected void onBalanceSwitchClick() {
        // Re-renders after the base class handles the switch, since onUpdateBalance picks balance
        // or package coin by isUsingDiamond().
        super.onBalanceSwitchClick();
        onUpdateBalance(AppHelper.getInstance().getUserInfoProvider().getBalance(),AppHelper.getInstance().getUserInfoProvider().getPackageCoin());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Branch order matters: the box selectors and the overlay are tested before the generic
        // tag branch, because the box views carry tags "1" and "2" that would otherwise be posted
        // as a draw of item 1 or 2.
        if (v.getId() == R.id.item_box_1 || v.getId() == R.id.item_box_2) {
            mItemBox1.setSelected(false);
            mItemBox2.setSelected(false);
            v.setSelected(true);
            // Saved so the first config load of a later session reselects this box.
            mBoxId = v.getTag().toString();
            if (!TextUtils.equals(mBoxId, PreferenceStore.instance().getString("lottery_box_item", "1")))
                PreferenceStore.instance().putString("lottery_box_item", mBoxId);
            onUpdateGameItems();
        } else if (v.getId() == R.id.fl_my_anim) {
            // Clicks arrive only while the overlay is enabled; outside the ten-card sequence a
            // click closes the result, during it a click only fast-forwards.
            if (!mShowingTenRewardsAnim)
                onCloseLottery();
            else mJumpTenRewardsAnim = true;
        } else if (v.getTag() != null) {
            // Any other tagged view is a draw item; quick double taps and taps while box contents
            // are shown are dropped, and onDrawLottery also refuses while a draw is running.
            if (AppHelper.isFastDoubleClick() || !mPostEnable)
                return;
            onDrawLottery((String) v.getTag());
        } else if (v.getId() == R.id.btn_help) {
            Dialog dialogHelp = new WebHelpDialog(mLiveBaseActivity, ApiUrls.LOTTERY_HELP);
            dialogHelp.show();
            VdsAgent.showDialog(dialogHelp);
        } else if (v.getId() == R.id.btn_mvp) {
            Dialog dialogMvp = new WebHelpDialog(mLiveBaseActivity, ApiUrls.LOTTERY_RANK);
            dialogMvp.show();
            VdsAgent.showDialog(dialogMvp);
        } else
            super.onClick(v);

    }

    @Override
    public void loadGameData(GameIdMessage message) {
        // Others' bets are shown only while content is visible and only for the selected box; a
        // bet for game id 2 while box "1" is selected is dropped.
        if (!isContentVisible() || !(message instanceof BetUserInfo))
            return;
        if (!TextUtils.equals(String.valueOf(message.getGameId()), mBoxId))
            return;
        BetUserInfo betUserInfo = (BetUserInfo) message;
        // The role id is compared with item tags, so the ten-draw item matches role "10001"; with
        // no match targetView stays null and showOthersBetAnimation returns early.
        String roleId = String.valueOf(betUserInfo.getRoleId());
        View targetView = null;
        for (View item : mItems) {
            if (TextUtils.equals(roleId, (String) item.getTag())) {
                targetView = item;
                break;
            }
        }
        showOthersBetAnimation(betUserInfo, targetView);
    }

    @Override
    public void showContent() {
        super.showContent();
        // Each time content is shown, config is reloaded and the notice refresh chain restarts.
        onLoad();

        View button = mLiveBaseActivity.getGiftBtn();
        if (button != null) {
            int[] loc = new int[2];
            button.getLocationOnScreen(loc);
            // Target x is the gift button's left edge plus 17dp; without a gift button the
            // previous value, initially 0, is kept.
            btnGiftX = loc[0] + ScreenUtils.dp2Px(17);
        }
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // Both steps are needed to stop notices: the cleared flag stops an in-flight request's
        // onFinished from reposting, and removeCallbacks drops a post already scheduled.
        mRefreshNotices = false;
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    @Override
    public void release() {
        super.release();
        mRefreshNotices = false;
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        // The overlay belongs to the activity, so leftover result views are removed and it is
        // hidden when this game is released.
        mAnimContainer.removeAllViews();
        mAnimContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mAnimContainer, View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Reloads config on every focus gain without forcing the progress view, so items already
        // loaded stay visible during the reload.
        if (hasWindowFocus)
            onLoadConfig(false);
    }

    /**
     * 是否为黄金宝箱
     */
    private boolean isGoldBox(String boxId) {
        return TextUtils.equals(boxId, "2");
    }

    /**
     * 是否为十连
     */
    private boolean isBoxItemTenSelected(View v) {
        // Null-safe for both the view and its tag; the tag is compared as a string.
        return v != null && v.getTag() != null && isBoxItemTenId(v.getTag().toString());
    }

    private boolean isBoxItemTenId(String id) {
        return TextUtils.equals(id, BOX_ITEM_TEN_ID);
    }

    private void onUpdateBalance(long balance, long packageCoin) {
        // Diamond mode shows balance clamped at 0; the other mode shows package coin only when it
        // is 0 or more, so the -1 default used when package_coin is missing leaves the previous
        // text.
        if (isUsingDiamond())
            tvBalance.setText(String.valueOf((balance > 0) ? balance : 0));
        else if (packageCoin >= 0)
            tvBalance.setText(String.valueOf(packageCoin));
    }

    @Override
    protected int getBetOthersOffsetX(View targetView) {
        // Shifts left by the item's measured width and back by half an avatar, e.g. width 200px
        // and avatar 60px give -170px; with no target the base offset is used.
        return targetView != null ? (-targetView.getMeasuredWidth() + getBetAvatarSize() / 2) : super.getBetOthersOffsetX(targetView);
    }

    @Override
    protected int getBetOthersOffsetY(View targetView) {
        // Vertical offset is 36dp for the ten-draw item and 44dp for the others.
        return ScreenUtils.dp2Px(isBoxItemTenSelected(targetView) ? 36 : 44);
    }

    @Override
    protected int getBetOthersHeartEndX(View targetView) {
        // Four cases, negated: ten-draw on gold box 9dp, ten-draw on normal box 17dp, single item
        // on gold box 18dp, single item on normal box 21dp.
        return -ScreenUtils.dp2Px(isBoxItemTenSelected(targetView) ? (isGoldBox(mBoxId) ? 9 : 17) : (isGoldBox(mBoxId) ? 18 : 21));
    }

    private void onUpdateGameItems() {
        // Returns quietly if the layout has no item container.
        View ll_box_items = findViewById(R.id.ll_box_items);
        if (ll_box_items == null)
            return;
        // Re-shows the items that onLoadConfig's onPreExecute may have hidden.
        ll_box_items.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(ll_box_items, View.VISIBLE);

        JSONObject boxConfig = mBoxConfig.optJSONObject(BOX_CONFIG_KEY);
        // Price lookup path is mBoxConfig["boxconf"]["boxconf" + mBoxId][itemTag], e.g.
        // boxconf.boxconf1["10001"].box_price; without that table items stay unchanged but luck
        // progress is still refreshed.
        if (boxConfig != null && boxConfig.has(BOX_CONFIG_KEY + mBoxId)) {
            JSONObject itemConfigs = boxConfig.optJSONObject(BOX_CONFIG_KEY + mBoxId);
            //更新宝箱图片
            if (itemConfigs != null && mItems != null) {
                for (View item : mItems) {
                    String itemId = (String) item.getTag();

                    String boxResId = mBoxId;
                    // Background name is built from the box id, e.g. box "2" gives
                    // live_game_lottery_box_2, or live_game_lottery_box_2_10 for the ten-draw
                    // item; this also replaces the open-box image set by onUpdateResultItems.
                    if (isBoxItemTenId(itemId)) boxResId += "_10";
                    item.setBackgroundResource(getResources().getIdentifier("live_game_lottery_box_" + boxResId, "drawable", getContext().getPackageName()));

                    // Items with no entry in the table keep their previous image and text.
                    if (itemConfigs.has(itemId)) {
                        ViewGroup container = (ViewGroup) item;
                        if (container.getChildCount() > 1) {
                            SimpleDraweeView imgGift = (SimpleDraweeView) container.getChildAt(0);
                            imgGift.setImageURI("");//设置图片
                        }

                        JSONObject itemConfig = itemConfigs.optJSONObject(itemId);
                        int betCount = itemConfig.optInt("box_price");
                        // The price goes into the last child and the love icon is put back, which
                        // onUpdateResultItems removes while showing contents.
                        TextView tvBetCount = (TextView) container.getChildAt(container.getChildCount() - 1);
                        tvBetCount.setText(String.valueOf(betCount));
                        tvBetCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_game_bet_love, 0);//设置金豆
                    }
                }
            }
        }
        onUpdateLuckProgress();
    }

    private void onUpdateLuckProgress() {
        boolean isGoldBox = isGoldBox(mBoxId);
        //更新幸运值
        int maxProgress = mBoxConfig.optInt(String.format("luck%s_len", mBoxId), 200);
        mProgressBar.setMax(maxProgress);
        tvMax.setText(String.valueOf(maxProgress));
        int progress = mBoxConfig.optInt(String.format("luck%s", mBoxId), 0);
        mProgressBar.setProgress(progress);
        tvProgress.setText(String.valueOf(progress));
        String exchangeDesc = mBoxConfig.optString("exchange_desc");
        // The gold box shows the server's exchange_desc; the normal box shows a tip formatted with
        // the maximum.
        tvProgressTips.setText(isGoldBox ? exchangeDesc : getResources().getString(R.string.game_lottery_lucky_progress, maxProgress));

        int freeCount = mBoxConfig.optInt(String.format("free_cnt%s", mBoxId), 0);
        tvFreeCount.setText(getResources().getString(R.string.game_lottery_free_count, freeCount));
        // INVISIBLE rather than GONE keeps the free-count space in the layout when the count is 0.
        int vis = freeCount > 0 ? View.VISIBLE : View.INVISIBLE;
        tvFreeCount.setVisibility(vis);
        VdsAgent.onSetViewVisibility(tvFreeCount, vis);
        // The exchange button appears only for the gold box.
        btnExchange.setVisibility(isGoldBox ? View.VISIBLE : View.GONE);
        // A new listener is set on every refresh; it reads exchange_url at click time, so it
        // follows the latest config, opens it relative to API_DOMAIN, and does nothing when the
        // URL is empty.
        btnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                String url = mBoxConfig.optString("exchange_url");
                if (!TextUtils.isEmpty(url))
                    FullScreenWebActivity.launch(mLiveBaseActivity, ApiUrls.API_DOMAIN + url);
            }
        });
    }

    private void onUpdateResultItems() {
        if (mReward == null || mItems == null)
            return;
        // Only a single draw continues: result must hold exactly one entry and box_result must be
        // present, so after a ten-draw items keep what onUpdateGameItems set.
        JSONArray rewards = mReward.optJSONArray("result");//中奖结果
        JSONArray items = mReward.optJSONArray("box_result");//宝箱里的物品的列表
        //不是十连时有效
        if (rewards == null || rewards.length() != 1 || items == null)
            return;

        // Draws are blocked while box contents are shown; the delayed task below allows them
        // again.
        mPostEnable = false;

        View ll_box_items = findViewById(R.id.ll_box_items);
        if (ll_box_items != null) {
            ll_box_items.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_box_items, View.VISIBLE);
        }

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            // Each box_result entry is matched to an item by idx; its text is rwd_desc, else for
            // reward type 7 the day string with rwd_cnt, else "x " plus the count, e.g. rwd_cnt
            // "3" gives "x 3".
            String itemId = item.optString("idx");
            for (View v : mItems) {
                if (TextUtils.equals(itemId, (String) v.getTag())) {
                    String rewardDesc = item.optString("rwd_desc");
                    if (TextUtils.isEmpty(rewardDesc)) {
                        String rewardCount = item.optString("rwd_cnt");
                        if (item.optInt("rwd_tp") == 7)
                            rewardDesc = getResources().getString(R.string.game_lottery_multiply_day, rewardCount);
                        else
                            rewardDesc = String.format("x %s", rewardCount);
                    }

                    ViewGroup container = (ViewGroup) v;
                    container.setBackgroundResource(R.drawable.live_game_lottery_box_open);//设置开启图片

                    SimpleDraweeView imgGift = (SimpleDraweeView) container.getChildAt(0);
                    imgGift.setImageURI(item.optString("rwd_ig"));//设置图片

                    TextView tvBetCount = (TextView) container.getChildAt(1);
                    tvBetCount.setText(rewardDesc);
                    tvBetCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//不设置金豆
                }
            }
        }

        // After 1500ms onUpdateGameItems restores closed-box images and prices, then draws are
        // allowed again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateGameItems();
                mPostEnable = true;
            }
        }, 1500);
    }

    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    private void onLoadConfig(final boolean fromUpdateGameItems) {
        RequestManager.getInstance().get(ApiUrls.LOTTERY_CONFIG, new JsonResponseCallback() {
            @Override
            public void onPreExecute() {
                // Progress view and hidden items only when nothing is loaded yet or the reload is
                // forced after draw error -271; background reloads leave the items visible.
                if (!mBoxConfig.has(BOX_CONFIG_KEY) || fromUpdateGameItems) {
                    mEmptyView.showProgressBar();
                    View box = findViewById(R.id.ll_box_items);
                    box.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(box, View.GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response without the box table leaves the old config untouched, but the empty
                // view is still hidden below.
                if (response.has(BOX_CONFIG_KEY)) {
                    boolean firstLoad = !mBoxConfig.has(BOX_CONFIG_KEY);
                    // The whole response replaces the config, so luck and coin values written by
                    // onDrawLottery give way to the server's values.
                    mBoxConfig = response;
                    //黄金宝箱是否显示
                    if (mBoxConfig.has("show")) {
                        boolean show = mBoxConfig.optInt("show", 0) == 1;
                        mItemBox2.setVisibility(show ? View.VISIBLE : View.GONE);
                        VdsAgent.onSetViewVisibility(mItemBox2, show ? View.VISIBLE : View.GONE);
                    }

                    // First load selects a box through performClick so onClick handles selection,
                    // saving and item rendering; a saved gold box is used only if it is visible,
                    // otherwise box 1.
                    if (firstLoad) {
                        String settingBoxId = PreferenceStore.instance().getString("lottery_box_item", "1");
                        if (isGoldBox(settingBoxId) && mItemBox2.getVisibility() == View.VISIBLE)
                            mItemBox2.performClick();
                        else
                            mItemBox1.performClick();
                    } else {
                        onUpdateGameItems();
                    }
                    // package_coin defaults to -1 here, so onUpdateBalance leaves the package text
                    // unchanged when the response lacks it.
                    if (mBoxConfig.has("coin")){
                        long balance = mBoxConfig.optLong("coin");
                        long packageCoin = mBoxConfig.optLong("package_coin", -1);
                        AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                        onUpdateBalance(balance, packageCoin);
                    }
                }
                mEmptyView.hide();
            }

            @Override
            public void onFailed(int errorCode, String reason) {
                // The retry view appears when nothing has loaded yet or the progress view was
                // forced; onEmptyClick reloads.
                if (!mBoxConfig.has(BOX_CONFIG_KEY) || fromUpdateGameItems)
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, LotteryGameView.this);
            }
        });
    }

    /**
     * Removes a pending refresh first, so only one refresh chain exists. While shown, onFinished
     * re-posts after success or failure, in seconds: notice_itv_ts 30 gives 30000ms.
     */
    private void onLoadNotices() {
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        RequestManager.getInstance().get(ApiUrls.LOTTERY_NOTICE, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mRefreshNoticeInterval = response.optInt("notice_itv_ts", mRefreshNoticeInterval);
                mTextSwitcher.setTexts(response.optJSONArray("notices"));
            }

            @Override
            public void onFinished() {
                if (mRefreshNotices)
                    mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
            }
        }, "notices", true);
    }

    private void onLoad() {
        onLoadConfig(false);
        // The flag is set before onLoadNotices so the first response's onFinished schedules the
        // next request.
        mRefreshNotices = true;
        onLoadNotices();
    }

    // 显示中奖结果
    private void showRewards(final int idx) {
        // idx is the next card: showOpenBox passes 0, showOneReward passes 1 and showTenRewards
        // passes idx + 1; a card is added only while idx is below the result count.
        final JSONArray results = mReward.optJSONArray("result");
        if (results != null && idx < results.length()) {
            JSONObject result = results.optJSONObject(idx);
            int rewardType = result.optInt("rwd_tp");
            // rare 1 marks the card selected with a yellow shadow; other cards get a purple
            // shadow.
            boolean reward = result.optInt("rare") == 1;
            View innerView = View.inflate(getContext(), R.layout.live_game_lottery_item, null);//中奖后的礼物图片
            ShadowContainer innerContainer = innerView.findViewById(R.id.lottery_container);
            // onCloseLottery flies away only Integer-tagged overlay children, and showCloseReward
            // uses this value to choose where each card goes.
            innerContainer.setTag(rewardType);//用于判断是否关闭抽奖动画
            innerContainer.setSelected(reward);
            innerContainer.setShadowColor(Color.parseColor(reward ? "#F8E71C" : "#D600FF"));
            TextView tvCardName = (TextView) innerView.findViewById(R.id.tv_card_name);
            tvCardName.setText(result.optString("rwd_nm"));
            SimpleDraweeView ivCardImage = innerView.findViewById(R.id.iv_card_image);
            ivCardImage.setImageURI(result.optString("rwd_ig"));
            TextView tvCardDesc = (TextView) innerView.findViewById(R.id.tv_card_desc);
            String rewardDesc = result.optString("rwd_desc");
            // Same text order as onUpdateResultItems: rwd_desc first, then the type 7 day string,
            // then "x " plus rwd_cnt.
            if (!TextUtils.isEmpty(rewardDesc))
                tvCardDesc.setText(rewardDesc);
            else {
                String rewardCount = result.optString("rwd_cnt");
                if (rewardType == 7)
                    tvCardDesc.setText(getResources().getString(R.string.game_lottery_multiply_day, rewardCount));
                else
                    tvCardDesc.setText(String.format("x %s", rewardCount));
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Cards start 150dp below the overlay top; showTenRewards subtracts this 150dp so its
            // grid rows are measured from the overlay top.
            lp.topMargin = ScreenUtils.dp2Px(150);
            mAnimContainer.addView(innerView, lp);

            // A large camera distance keeps the rotationY flip from being drawn with strong
            // perspective; scaling by density gives the same look on every screen.
            float distance = 15000 * innerContainer.getContext().getResources().getDisplayMetrics().density;
            innerContainer.setCameraDistance(distance);//设置相机的距离

            //一个动画
            if (results.length() <= 1) {
                // With one result the overlay stays disabled during the flip, so the card cannot
                // be closed mid-animation; the total value's fade-in enables it.
                mShowingTenRewardsAnim = false;
                mAnimContainer.setEnabled(false);
                showOneReward(innerContainer);
            }
            //十个动画
            else {
                // With several results the overlay is enabled so a tap fast-forwards the rest of
                // the cards.
                mShowingTenRewardsAnim = true;
                mAnimContainer.setEnabled(true);
                showTenRewards(innerContainer, idx);
            }
        }

        //显示总价值
        if (results != null && (idx == 10 || (idx == 1 && results.length() == 1))) {
            // The total appears once after the last card: at idx 1 when there is one result, at
            // idx 10 otherwise; its fade-in end enables the overlay and clears both ten-card flags
            // so the next tap closes.
            final TextView tvTotalValue = new TextView(getContext());
            String totalValue = getResources().getString(R.string.game_lottery_value, mReward.optInt("tot_eq_value"));
            tvTotalValue.setText(totalValue);
            tvTotalValue.setTextColor(Color.parseColor("#FFF464"));
            tvTotalValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTotalValue.setGravity(Gravity.CENTER);
            tvTotalValue.setTypeface(Typeface.DEFAULT_BOLD);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.topMargin = ScreenUtils.dp2Px(10);
            mAnimContainer.addView(tvTotalValue, lp);

            ObjectAnimator animDesc = ObjectAnimator.ofFloat(tvTotalValue, "alpha", 0, 1).setDuration(200);
            animDesc.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimContainer.setEnabled(true);
                    mShowingTenRewardsAnim = false;
                    mJumpTenRewardsAnim = false;
                }
            });
            animDesc.start();
        }

        //重抽按钮
        if (results != null && idx == 10) {
            // The repeat button exists only after the ten-card sequence; it starts closing and
            // sets mRepost, which onCloseAnim reads only after its delayed fade, so setting it
            // after onCloseLottery still takes effect.
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.live_game_lottery_btn_10);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (AppHelper.isFastDoubleClick())
                        return;
                    onCloseLottery();
                    mRepost = true;
                }
            });

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.bottomMargin = ScreenUtils.dp2Px(90);
            mAnimContainer.addView(imageView, lp);

            ObjectAnimator animDesc = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1).setDuration(200);
            animDesc.start();
        }
    }

    private void showOneReward(final View card) {
        // The card rises 100dp, grows from 0 to 1.2, turns from 180 degrees and fades in over
        // 520ms, then settles to 1.0 in 240ms; after 760ms showRewards(1) adds the total value.
        final long animatorDuration = 520;

        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(card, "translationY", ScreenUtils.dp2Px(100), 0);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(card, "scaleX", 0, 1.2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(card, "scaleY", 0, 1.2f);
        ObjectAnimator animatorRotationY = ObjectAnimator.ofFloat(card, "rotationY", 180, 0);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(card, "alpha", 0f, 1f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animatorTranslateY, animatorScaleX, animatorScaleY, animatorRotationY, animatorAlpha);
        animatorSet1.setDuration(animatorDuration);

        ObjectAnimator animatorScaleX2 = ObjectAnimator.ofFloat(card, "scaleX", 1.2f, 1);
        ObjectAnimator animatorScaleY2 = ObjectAnimator.ofFloat(card, "scaleY", 1.2f, 1);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animatorScaleX2, animatorScaleY2);
        animatorSet2.setDuration(240);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet1, animatorSet2);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showRewards(1);
            }
        });
        set.start();
    }

    private void showTenRewards(View card, final int idx) {
        final long animatorDuration = 520;

        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(card, "translationY", ScreenUtils.dp2Px(100), 0);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(card, "scaleX", 0, 1.2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(card, "scaleY", 0, 1.2f);
        ObjectAnimator animatorRotationY = ObjectAnimator.ofFloat(card, "rotationY", 180, 0);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(card, "alpha", 0f, 1f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animatorTranslateY, animatorScaleX, animatorScaleY, animatorRotationY, animatorAlpha);
        animatorSet1.setDuration(animatorDuration);

        ObjectAnimator animatorScaleX2 = ObjectAnimator.ofFloat(card, "scaleX", 1.2f, 1);
        ObjectAnimator animatorScaleY2 = ObjectAnimator.ofFloat(card, "scaleY", 1.2f, 1);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animatorScaleX2, animatorScaleY2);
        animatorSet2.setDuration(240);

        // Cards shrink to 0.6 of 86x106dp, and the screen width left after four cards is split
        // into five equal gaps.
        double w = ScreenUtils.dp2Px(86) * 0.6;
        double h = ScreenUtils.dp2Px(106) * 0.6;
        int margin = (ScreenUtils.getScreenWidth() - 4 * (int) w) / 5;
        int col = idx % 4;
        // Rows hold four cards; idx 8 and 9 move one column right so the third row uses columns 1
        // and 2.
        if (idx >= 8) col = col + 1;
        int row = idx / 4;
        // Worked example at 1080px width and density 3: w 154, margin (1080 - 616) / 5 = 92,
        // centre offset (1080 - 348) / 2 = 366; idx 9 has col 2 and row 2, so x = 184 + 308 - 366
        // = 126.
        int x = margin * col + (int) w * col - (ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(116)) / 2;
        // Rows stack from the overlay top because the card's 150dp top margin is taken off.
        int y = margin * row + (int) h * row - ScreenUtils.dp2Px(150);
        ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(card, "translationX", 0, x);
        animatorTranslateY = ObjectAnimator.ofFloat(card, "translationY", 0, y);
        animatorScaleX = ObjectAnimator.ofFloat(card, "scaleX", 1, 0.6f);
        animatorScaleY = ObjectAnimator.ofFloat(card, "scaleY", 1, 0.6f);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(animatorTranslateX, animatorTranslateY, animatorScaleX, animatorScaleY);
        animatorSet3.setDuration(200);
        animatorSet3.setStartDelay(120);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet1, animatorSet2, animatorSet3);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showRewards(idx + 1);
            }
        });
        // After a tap every child animation gets zero duration, so remaining cards jump to their
        // slots while the end listener still chains the next card.
        if (mJumpTenRewardsAnim) {
            set.setDuration(0);
        }
        set.start();
    }

    public void requestBalance() {
        // package_coin defaults to 0 here, unlike -1 in config and draw responses, so a missing
        // value shows 0 in package mode.
        RequestManager.getInstance().get(ApiUrls.GET_BALANCE, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                long balance = json.optLong("coin");
                long packageCoin = json.optLong("package_coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                onUpdateBalance(balance, packageCoin);
            }
        }, "request_balance", true);
    }

    @Override
    public void onEmptyClick(View v) {
        // Retry reloads without forcing, and the empty view is visible only when nothing was
        // loaded or the earlier load was forced.
        onLoadConfig(false);
    }

    public void showOpenBox() {
        mAnimContainer.setVisibility(View.VISIBLE);//显示抽奖动画通道
        VdsAgent.onSetViewVisibility(mAnimContainer, View.VISIBLE);
        // The overlay stays disabled during the box opening so a tap cannot close it before any
        // card exists.
        mAnimContainer.setEnabled(false);
        {
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mAnimContainer, "alpha", 0, 1).setDuration(200);
            animatorAlpha.start();
        }
        // The frame view is a square as wide as the screen, placed at the bottom with 20dp
        // margins.
        int r = ScreenUtils.getScreenWidth();
        int margin = ScreenUtils.dp2Px(20);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r, r);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        final FrameAnimationView frameAnimationView = new FrameAnimationView(getContext());
        mAnimContainer.addView(frameAnimationView, lp);
        frameAnimationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Opening frames come from assets named per box, e.g. game_lottery_open_box_2 for the gold
        // box.
        frameAnimationView.setFramesInAssets("game_lottery_open_box_" + mBoxId);//加载动画帧图片
        frameAnimationView.setFillAfter(true);
        frameAnimationView.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // Cards start when the opening frames end; the listener is cleared before the
                // waiting frames loop, so loop ends do not call showRewards(0) again.
                showRewards(0);//显示中奖结果
                frameAnimationView.setFramesInAssets("game_lottery_wait_box_" + mBoxId);//加载动画帧图片
                frameAnimationView.setAnimationListener(null);
                frameAnimationView.loop(true);
                frameAnimationView.play();
            }
        });
        frameAnimationView.play();
    }

    //关闭抽奖结果
    private void onCloseAnim(int delay) {
        // Disabled so taps during the fade cannot start another close.
        mAnimContainer.setEnabled(false);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mAnimContainer, "alpha", 1, 0).setDuration(200);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The draw lock taken in onDrawLottery is released only here, after the whole
                // result has closed.
                mDrawingLottery = false;
                mClosingLotteryAnim = false;
                mAnimContainer.removeAllViews();//移除抽奖中的view
                mAnimContainer.setVisibility(View.GONE);//隐藏抽奖动画通道
                VdsAgent.onSetViewVisibility(mAnimContainer, View.GONE);
                // After a repeat the ten-draw item is clicked again; otherwise a single draw's box
                // contents are revealed, and onUpdateResultItems does nothing for a ten-draw.
                if (mRepost) {
                    mRepost = false;
                    mItem10.performClick();
                } else {
                    onUpdateResultItems();
                }
                //同步余额
                requestBalance();
            }
        });
        animAlpha.setStartDelay(delay);
        animAlpha.start();
    }

    private void showCloseReward(View card, int rewardType, int delay) {
        Point endPoint = new Point();
        // Reward types 3, 5 and 6 fly to (30dp, screen height - 18dp); others fly to btnGiftX, or
        // screen width - 72dp when unmeasured, at screen height - 245dp.
        if (rewardType == 3 || rewardType == 5 || rewardType == 6) {
            endPoint.x = ScreenUtils.dp2Px(30);
            endPoint.y = ScreenUtils.getScreenHeight() - ScreenUtils.dp2Px(18);
        } else {
            endPoint.x = btnGiftX > 0 ? btnGiftX : ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(72);
            endPoint.y = ScreenUtils.getScreenHeight() - ScreenUtils.dp2Px(245);
        }
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(card, "scaleX", 1, 0.2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(card, "scaleY", 1, 0.2f);
        ObjectAnimator animatorRotationY = ObjectAnimator.ofFloat(card, "rotationY", 0, 360, 0, 360, 0);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(card, "alpha", 1f, 0.2f);
        // Half the card's size is subtracted so its centre, not its corner, lands on the end
        // point.
        ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(card, "x", card.getX(), endPoint.x - card.getWidth() / 2);
        ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(card, "y", card.getY(), endPoint.y - card.getHeight() / 2);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animatorScaleX, animatorScaleY, animatorRotationY, animatorAlpha, animatorTranslateX, animatorTranslateY);
        // 400ms flight plus the 360ms fade below make 760ms per card, which onCloseLottery adds to
        // its fade delay.
        animatorSet1.setDuration(400);

        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(card, "alpha", 0.2f, 0f).setDuration(360);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet1, animatorAlpha2);
        set.setStartDelay(delay);
        set.start();
    }

    private void onCloseLottery() {
        if (!mClosingLotteryAnim) {
            mClosingLotteryAnim = true;
            int index = 0;
            for (int i = 0; i < mAnimContainer.getChildCount(); ++i) {
                View child = mAnimContainer.getChildAt(i);
                if (child.getTag() instanceof Integer) {
                    // Cards start 40ms apart in child order; only Integer-tagged children count,
                    // so the frame view, total text and repeat button are skipped.
                    showCloseReward(child, (int) child.getTag(), index * 40);
                    ++index;
                }
            }
            // The overlay fades once the last card is gone: with 10 cards the last starts at 360ms
            // and ends at 1120ms, and the fade starts at 1160ms.
            onCloseAnim(index * 40 + 760);
        }
    }

    private void showOthersBetAnimation(BetUserInfo betUserInfo, View targetView) {
        if (targetView == null)
            return;
        String id = (String) targetView.getTag();
        // Only digit tags are handled; the ten-draw tag "10001" is mapped to "7", so items 1 to 6
        // get index 0 to 5 and the ten-draw item 6.
        if (id == null || !TextUtils.isDigitsOnly(id))
            return;
        if (isBoxItemTenSelected(targetView)) id = "7";
        int idx = Integer.parseInt(id) - 1;
        // The first three indexes use a 92dp offset, the others 162dp.
        int offset = idx < 3 ? ScreenUtils.dp2Px(92) : ScreenUtils.dp2Px(162);
        showOthersBetAnimation(betUserInfo, targetView, idx, offset);
    }

    /**
     * Set for the whole draw, from the request until onCloseAnim's fade ends; reset earlier on a
     * zero price or a failed request.
     */
    private boolean mDrawingLottery = false;

    //发起抽奖
    private void onDrawLottery(final String id) {
        if (mDrawingLottery) return;
        mDrawingLottery = true;
        // Same lookup path as onUpdateGameItems; a missing box table, item or price leaves 0.
        int boxPrice = 0;
        if (mBoxConfig.has(BOX_CONFIG_KEY)) {
            JSONObject boxConfig = mBoxConfig.optJSONObject(BOX_CONFIG_KEY);
            if (boxConfig != null && boxConfig.has(BOX_CONFIG_KEY + mBoxId)) {
                JSONObject itemConfigs = boxConfig.optJSONObject(BOX_CONFIG_KEY + mBoxId);
                if (itemConfigs != null && itemConfigs.has(id)) {
                    JSONObject itemConfig = itemConfigs.optJSONObject(id);
                    if (itemConfig != null)
                        boxPrice = itemConfig.optInt("box_price");
                }
            }
        }

        // With no price the draw is abandoned without a request and the lock is released.
        if (boxPrice == 0) {
            mDrawingLottery = false;
            return;
        }

        final int itemPrice = boxPrice;

        RequestManager.getInstance().post(ApiUrls.LOTTERY_DRAW, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId()));
                params.put("box_tp", mBoxId);
                params.put("box_idx", id);
                params.put("box_price", String.valueOf(itemPrice));
                // coin_type is "0" when paying with diamonds and "1" otherwise.
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                return params;
            }

            @Override
            public void onPreExecute() {
                mLiveBaseActivity.showSavingDialog(R.string.game_lottery_opening);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Luck and coin values are merged into mBoxConfig so onUpdateLuckProgress and
                // later renders show them before the next config load.
                if (response.has("luck1")) {
                    try {
                        mBoxConfig.put("luck1", response.optInt("luck1"));
                        mBoxConfig.put("luck2", response.optInt("luck2"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response.has("coin")) {
                        long balance = response.optLong("coin");
                        long packageCoin = response.optLong("package_coin", -1);
                        try {
                            mBoxConfig.put("coin", balance);
                            mBoxConfig.put("package_coin", packageCoin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppHelper.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                        onUpdateBalance(balance, packageCoin);
                    }
                    onUpdateLuckProgress();
                }
                //基础数据统计 耗费
                AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomGameBetPoint(mLiveBaseActivity.getLiveUser(), mLiveBaseActivity.getRoomId(), mGameId, mGameRoundId, itemPrice);
                //奖励
                int eqValue = response.optInt("tot_eq_value");
                // Gain reported is ten times the equivalent value minus the price, e.g.
                // tot_eq_value 50 and price 100 give 400.
                int point = 10 * eqValue - itemPrice;
                AppHelper.getInstance().getUserInfoProvider().getStatService().onLiveRoomGameGetPoint(mLiveBaseActivity.getLiveUser(), mLiveBaseActivity.getRoomId(), mGameId, mGameRoundId, point);

                // Stored before showOpenBox because showRewards reads it only after the opening
                // frames end.
                mReward = response;
                showOpenBox();
            }

            @Override
            public void onFailed(int code, String reason) {
                // Error -271 forces a config reload with the progress view; -275 opens the pay
                // dialog in diamond mode or shows a fixed toast otherwise; other codes toast the
                // server reason.
                if (code == -271) {
                    onLoadConfig(true);
                }
                if (code == -275) {
                    if (null != mLiveBaseActivity) {
                        if (isUsingDiamond())
                            mLiveBaseActivity.showToPayDialog();
                        else
                            ToastUtils.Short(R.string.game_without_like);
                    } else {
                        ToastUtils.Short(reason);
                    }
                } else {
                    ToastUtils.Short(reason);
                }
                // Releases the lock so the user can draw again after a failure.
                mDrawingLottery = false;
            }

            @Override
            public void onFinished() {
                // Hides the dialog shown in onPreExecute, after success or failure.
                if (mLiveBaseActivity != null)
                    mLiveBaseActivity.hideSavingDialog();
            }
        }, "lottery_draw", true);
    }
}
