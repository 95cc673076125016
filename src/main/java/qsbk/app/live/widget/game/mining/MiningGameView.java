/*
 * Runs the live-room mining game panel: it loads the config, shows the selected mine's items in a
 * five-column grid, switches between the silver and gold tabs, and sends a draw when an item is
 * tapped. showContent calls onLoad, which loads the config and starts notice polling; hideContent
 * and release stop the polling by clearing mNoticePolling and removing the pending runnable.
 * mConfig is the shared state: each successful config load replaces it, and draw results and
 * pushed round messages patch its items in place. mBoxId holds the mine_tp of the selected tab and
 * picks gold or silver data for the grid, free count, tips and links.
 */
package qsbk.app.live.widget.game.mining;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.model.GameIdMessage;
import qsbk.app.live.model.RoundMessage;
import qsbk.app.live.model.RoundDetail;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.mining.MiningConfig.MineInfo;
import qsbk.app.live.widget.game.mining.MiningConfig.MineItem;

public class MiningGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener {
    /**
     * Starts empty, so before the first load g_mine_info is null and every box id counts as
     * silver. A null s_mine_info also marks "nothing loaded yet" for the spinner, the retry view
     * and the first-load tab setup.
     */
    private MiningConfig mConfig = new MiningConfig();
    private EmptyPlaceholderView mEmptyView;
    private MiningTextSwitcher mTextSwitcher;
    private RecyclerView mRecyclerView;
    private TextView tvHistory; // 开奖记录
    private TextView tvFreeCount; // 免费挖矿次数
    private View containerTab, ivTab, mItemBox1, mItemBox2;

    private List<MineItem> mItems;
    private MiningGameAdapter mAdapter;
    private MiningRecords mMiningNotice;
    /**
     * Provisional value that matches the first tab's provisional tag; the first config load
     * replaces it with the silver mine's mine_tp.
     */
    private String mBoxId = "1"; // 当前选中矿藏的mine_tp
    /**
     * Each notice response overwrites this with itv_ts, and it is multiplied by 1000 for
     * postDelayed.
     */
    private int mRefreshNoticeInterval = 60; // 单位: 秒
    /**
     * Blocks a second draw while one is pending. It is set before the request and cleared on the
     * early return, in onFailed and in onFinished.
     */
    private boolean mDrawingMine = false; // 等待挖矿中
    /**
     * True from showContent until hideContent or release; the notice request's onFinished
     * reschedules only while it is set.
     */
    private boolean mNoticePolling = false; // 传声筒轮询中
    /**
     * Each run calls onLoadNotices, which reschedules this runnable when it finishes, so polling
     * continues until the flag is cleared.
     */
    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        } // run
    };

    public MiningGameView(Context context) {
        super(context);
    }

    public MiningGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiningGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateBalance(long diamond, long integral) {
        // 忽略外部的余额更新
    }

    @Override
    protected void doCountDownFinish() {
        // The big-reward countdown overlay is hidden before the reload.
        View countDownView = findViewById(R.id.container_count_down);
        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
        }
        // 倒计时结束后重新加载配置
        if (mLiveBaseActivity != null) {
            onLoadConfig();
        } // if
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mining;
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // Stops notice polling. The pending run is removed and onFinished in onLoadNotices no
        // longer reschedules it while hidden.
        mNoticePolling = false;
        mHandler.removeCallbacks(mRefreshNoticeRunnable);

        // 告诉后台用户已离开
        RequestManager.getInstance().post(ApiUrls.GAME_MINING_CLOSE,
                new RequestCallback(), "game_mining_close", true);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        // Only a stored value of exactly 1 turns the switch on; a missing key reads as 0, which is
        // off.
        mBalanceSwitchOn = PreferenceStore.instance()
                .getInt("config_draw_package_on", 0) == 1;
        initBaseView();

        // 初始化余额
        long userDiamond = AppHelper.getInstance().getUserInfoProvider().getBalance();
        long userIntegral = AppHelper.getInstance().getUserInfoProvider().getPackageCoin();
        // Shows the cached account balance until the first config response brings fresh numbers.
        onUpdateBalance(userDiamond, userIntegral);

        // 初始化其他视图
        mTextSwitcher = (MiningTextSwitcher) findViewById(R.id.text_switcher);
        containerTab = findViewById(R.id.container_tab);
        ivTab = findViewById(R.id.iv_tab);
        mItemBox1 = findViewById(R.id.item_box_1);
        // The tags "1" and "2" are placeholders that onClick compares with mBoxId; on the first
        // config load they become the real mine_tp values.
        mItemBox1.setTag("1");
        mItemBox1.setOnClickListener(this);
        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag("2");
        mItemBox2.setOnClickListener(this);

        mItems = new ArrayList<>();
        mAdapter = new MiningGameAdapter(getContext(), mItems);
        // The item id, not the position, goes to the server as mine_idx, and the call passes
        // through toDrawMine so the cost tips dialog can come first.
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ID作为idx参数传给服务器
                toDrawMine(String.valueOf(id));
            } // onItemClick
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.mine_items);
        // Five columns, vertical; setHasFixedSize fits here because data changes only rebind
        // items.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        tvHistory = (TextView) findViewById(R.id.tv_history); // 开奖记录
        tvHistory.getPaint().setUnderlineText(true); // 添加下划线
        tvHistory.getPaint().setAntiAlias(true);
        tvHistory.setOnClickListener(this);

        View gameBalance = findViewById(R.id.ll_game_balance); // 余额
        gameBalance.setBackgroundColor(Color.TRANSPARENT);
        ((ViewGroup.MarginLayoutParams) gameBalance.getLayoutParams()).leftMargin = ScreenUtils.dp2Px(5);

        tvFreeCount = (TextView) findViewById(R.id.tv_free_count);
        tvFreeCount.setOnClickListener(this);

        mEmptyView = (EmptyPlaceholderView) findViewById(R.id.empty);
    } // init

    @Override
    public void loadGameData(GameIdMessage response) {
        // Only round messages carry a RoundDetail; all other game messages are ignored.
        if (!(response instanceof RoundMessage)) {
            return;
        }

        RoundDetail detail = (RoundDetail) response.getLiveMessageContent();
        // The numeric type is turned into a string to compare with mine_tp. getMineInfo returns
        // silver info for any type that is not the gold mine_tp.
        String type = String.valueOf(detail.t);
        MineInfo mineInfo = getMineInfo(type);
        if (mineInfo == null) {
            return;
        }

        List<MineItem> items = mineInfo.items;
        int idx = detail.i;
        // A missing list or an index past the end drops the message.
        if (items == null || idx >= items.size()) {
            return;
        }

        MineItem item = items.get(idx);
        if (item == null) {
            return;
        }

        // 更新对应的奖励项
        item.g = detail.g;
        item.gi = detail.p;
        item.n = detail.n;
        item.c = detail.c;
        item.big = detail.b;
        // Nothing is redrawn while hidden. For the selected mine the grid refreshes, and
        // showDrawBigReward acts only if big is 1. A big prize in the other mine reloads the whole
        // config; a normal update there shows only when the user switches tabs, because
        // onUpdateGameItems copies the items again.
        if (isContentVisible()) {
            if (TextUtils.equals(type, mBoxId)) {
                mAdapter.notifyDataSetChanged();
                showDrawBigReward(detail.u, item);
            } else if (item.big == 1) {
                // 别的矿藏出了大奖, 重新加载配置
                onLoadConfig();
            }
        } // if
    } // loadGameData

    @Override
    protected void onBalanceSwitchClick() {
        // The base class switches the currency, then the balance is shown again from the account
        // values for the new mode.
        super.onBalanceSwitchClick();
        // 刷新余额显示
        long userDiamond = AppHelper.getInstance().getUserInfoProvider().getBalance();
        long userIntegral = AppHelper.getInstance().getUserInfoProvider().getPackageCoin();
        onUpdateBalance(userDiamond, userIntegral);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_box_1 || v.getId() == R.id.item_box_2) {
            String boxId = v.getTag().toString();
            // Tapping the tab that is already selected does nothing.
            if (TextUtils.equals(mBoxId, boxId)) {
                return;
            }

            // 更换矿藏
            mBoxId = boxId;
            mItemBox1.setSelected(false);
            mItemBox2.setSelected(false);
            v.setSelected(true);
            onUpdateGameItems();

            // 指示条移动
            boolean isGoldMine = isGoldMine(boxId);
            // The slide distance is the container width minus the indicator width minus 12dp. With
            // a 300px container, a 100px indicator and 36px for 12dp, w is 164: switching to gold
            // animates 0→164, switching to silver 164→0. Widths are read at click time, so layout
            // must already be done.
            int w = containerTab.getWidth() - ivTab.getWidth() - ScreenUtils.dp2Px(12);
            int fromX = isGoldMine ? 0 : w;
            int toX = isGoldMine ? w : 0;
            ObjectAnimator.ofFloat(ivTab, View.TRANSLATION_X, fromX, toX)
                    .setDuration(400).start();
        } else if (v.getId() == R.id.tv_history) {
            // 跳转到开奖记录页面
            String url = mConfig.big_url;
            if (!TextUtils.isEmpty(url)) {
                // Uses "&" when the link already has a query, otherwise "?". For example
                // "page?a=1" becomes "page?a=1&mine_tp=2", and "page" becomes "page?mine_tp=2".
                url = url + (url.contains("?") ? "&" : "?") + "mine_tp=" + mBoxId;
                FullScreenWebActivity.launch(mLiveBaseActivity, url);
            }
        } else if (v.getId() == R.id.btn_help) {
            // 跳转到帮助页面
            FullScreenWebActivity.launch(mLiveBaseActivity, isGoldMine(mBoxId) ?
                    ApiUrls.GAME_MINING_HELP_GOLD : ApiUrls.GAME_MINING_HELP_SILVER);
        } else if (v.getId() == R.id.btn_mvp) {
            // 跳转到我的收集页面
            String url = mConfig.my_url;
            if (!TextUtils.isEmpty(url)) {
                url = url + (url.contains("?") ? "&" : "?") + "mine_tp=" + mBoxId;
                FullScreenWebActivity.launch(mLiveBaseActivity, url);
            }
        } else if (v.getId() == R.id.tv_free_count) {
            // 免费挖矿次数说明
            String toastTips = isGoldMine(mBoxId) ? mConfig.g_free_toast : mConfig.s_free_toast;
            // Falls back to the built-in string when the config sends no tip for this mine.
            if (TextUtils.isEmpty(toastTips)) {
                ToastUtils.Short(R.string.live_game_mining_use_shovel_tips);
            } else {
                ToastUtils.Short(toastTips);
            }
        } else {
            // Any other view id, such as the base panel's own buttons, goes to GameView.
            super.onClick(v);
        } // if
    } // onClick

    @Override
    public void onEmptyClick(View v) {
        onLoadConfig();
    }

    @Override
    public void release() {
        super.release();
        // Stops polling the same way hideContent does, but sends no close request.
        mNoticePolling = false;
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    @Override
    public void showContent() {
        super.showContent();

        // 请求数据
        mNoticePolling = true;
        onLoad();
    }

    private void onDrawMine(final String idx) {
        if (mLiveBaseActivity == null) {
            return;
        } // if

        // A second tap while a draw is pending only shows the "committing" toast.
        if (mDrawingMine) {
            ToastUtils.Short(R.string.request_committing);
            return;
        } // if

        mDrawingMine = true;
        MineInfo mineInfo = getMineInfo();
        // With no mine info, or a round_id of 0, no request is sent and the flag is cleared at
        // once.
        final long roundId = mineInfo != null ? mineInfo.round_id : 0;
        if (roundId == 0) {
            mDrawingMine = false;
            return;
        } // if

        RequestManager.getInstance().post(ApiUrls.GAME_MINING_DRAW, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                // room_id is added only when an activity is attached. coin_type is "0" when
                // isUsingDiamond() is true and "1" otherwise.
                Map<String, String> params = new HashMap<>();
                params.put("mine_tp", mBoxId);
                params.put("mine_idx", idx);
                if (mLiveBaseActivity != null) {
                    params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId())); // 上传当前房间Id
                } // if
                params.put("round_id", String.valueOf(roundId));
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                return params;
            } // getParams

            @Override
            public void onSuccess(BaseResponse res) {
                // If the response can't be parsed, nothing is updated; onFinished still clears
                // mDrawingMine.
                MiningStatus miningStatus = res.getResponse(new TypeToken<MiningStatus>() {});
                if (miningStatus == null) {
                    return;
                } // if

                // 更新所有矿藏免费次数
                mConfig.s_free_cnt = miningStatus.s_free_cnt;
                mConfig.g_free_cnt = miningStatus.g_free_cnt;
                onUpdateFreeCount();

                // 恭喜xx获得xx
                MineItem item = miningStatus.draw_item;
                if (item != null) {
                    // 更新当前矿藏对应的奖励项数据
                    MineInfo mineInfo = getMineInfo();
                    if (mineInfo != null && mineInfo.items != null) {
                        // Items are matched by their i field, not by list position; only g and gi
                        // are copied, and only into the first match.
                        for (int i = 0; i < mineInfo.items.size(); i++) {
                            MineItem mItem = mineInfo.items.get(i);
                            if (mItem.i == item.i) {
                                mItem.g = item.g;
                                mItem.gi = item.gi;
                                break;
                            } // if
                        } // for
                    } // if
                    mAdapter.notifyDataSetChanged();

                    // 提示获得的奖励
                    ToastUtils.Short(String.format("%sx%d", item.n, item.c));
                } // if

                // 更新余额
                mConfig.coin = miningStatus.coin;
                mConfig.package_coin = miningStatus.package_coin;
                AppHelper.getInstance().getUserInfoProvider().setBalance(
                        mConfig.coin, mConfig.package_coin);
                onUpdateBalance(mConfig.coin, mConfig.package_coin);
            } // onSuccess

            @Override
            public void onFailed(int localCode, String error) {
                // Code -295 reloads the config; because it is not -275, the error text is also
                // shown by the else branch below.
                if (localCode == -295) {
                    onLoadConfig();
                } // if

                // For -275, diamond mode opens the pay dialog and the other mode shows a fixed
                // string; without an activity the server's text is shown.
                if (localCode == -275) { // 余额不足
                    if (mLiveBaseActivity != null) {
                        if (isUsingDiamond()) {
                            mLiveBaseActivity.showToPayDialog();
                        } else {
                            ToastUtils.Short(R.string.game_without_like);
                        } // if
                    } else {
                        ToastUtils.Short(error);
                    } // if
                } else {
                    ToastUtils.Short(error);
                } // if

                mDrawingMine = false;
            } // onFailed

            @Override
            public void onFinished() {
                mDrawingMine = false;
            } // onFinished
        }, "lottery_draw", true);
    }

    private void onLoad() {
        onLoadConfig();
        onLoadNotices();
    }

    private void onLoadConfig() {
        // Loads the full config for the room and rebuilds the tabs, grid, free count and balance
        // from it.
        RequestManager.getInstance().get(ApiUrls.GAME_MINING_CONFIG, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId())); // 上传当前房间Id
                return params;
            } // getParams

            @Override
            public void onPreExecute() {
                // The spinner shows only before the first config arrives; later reloads happen
                // silently.
                if (mConfig.s_mine_info == null) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse res) {
                // Read before mConfig is replaced, because the replacement decides the answer.
                boolean isFirst = mConfig.s_mine_info == null;
                MiningConfig miningConfig = res.getResponse(new TypeToken<MiningConfig>() {});
                // If the response can't be parsed, the old config is kept and only the loading
                // view is hidden.
                if (miningConfig == null) {
                    mEmptyView.hide();
                    return;
                } // if

                mConfig = miningConfig;
                // 是否显示黄金矿藏
                mItemBox2.setVisibility(mConfig.show_g == 1 ? View.VISIBLE : View.GONE);

                // Only the first load sets the real tab tags and selects silver; later reloads
                // keep the user's current mBoxId.
                if (isFirst) {
                    if (mConfig.s_mine_info != null) {
                        mItemBox1.setTag(mConfig.s_mine_info.mine_tp);
                        mBoxId = mConfig.s_mine_info.mine_tp;
                    } // if
                    if (mConfig.g_mine_info != null) {
                        mItemBox2.setTag(mConfig.g_mine_info.mine_tp);
                    } // if
                    mItemBox1.setSelected(true);
                } // if
                // Copies the new config's items into the grid and refreshes the notice text and
                // free count.
                onUpdateGameItems();

                // 刷新余额
                long userDiamond = mConfig.coin;
                long userIntegral = mConfig.package_coin;
                AppHelper.getInstance().getUserInfoProvider().setBalance(userDiamond, userIntegral);
                onUpdateBalance(userDiamond, userIntegral);
                mEmptyView.hide();
            } // onSuccess

            @Override
            public void onFailed(int localCode, String error) {
                // The retry view shows only if nothing has loaded yet; tapping it calls
                // onEmptyClick, which runs onLoadConfig again.
                if (mConfig.s_mine_info == null) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, MiningGameView.this);
                }
            } // onFailed
        });
    }

    private void onLoadNotices() {
        // Removes any queued run first, so calls from onLoad and from the runnable never leave two
        // timers pending.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        RequestManager.getInstance().get(ApiUrls.GAME_MINING_NOTICE, new JsonResponseCallback() {

            @Override
            public void onFinished() {
                // Rescheduling happens in onFinished, so it runs after both success and failure.
                // An interval of 60 gives a delay of 60000 ms.
                if (mNoticePolling) {
                    mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
                }
            } // onFinished

            @Override
            public void onSuccess(BaseResponse res) {
                // The result is assigned even when it is null, so a failed parse clears the cached
                // records, and tab switches then leave the switcher text unchanged.
                mMiningNotice = res.getResponse(new TypeToken<MiningRecords>() {});
                if (mMiningNotice != null) {
                    // 同步服务器下发的刷新间隔
                    mRefreshNoticeInterval = mMiningNotice.itv_ts;
                    // 更新文案
                    mTextSwitcher.setTexts(isGoldMine(mBoxId) ?
                            mMiningNotice.g_records : mMiningNotice.s_records);
                } // if
            } // onSuccess
        }, "notices", true);
    }

    private void onUpdateBalance(long userDiamond, long userIntegral) {
        // Diamond mode shows the diamond balance with negatives clamped to 0. The other mode
        // updates only for values of 0 or more, so the -1 default leaves the old text.
        if (isUsingDiamond()) {
            tvBalance.setText(String.valueOf(userDiamond > 0 ? userDiamond : 0));
        } else if (userIntegral >= 0) {
            tvBalance.setText(String.valueOf(userIntegral));
        }
    }

    /**
     * The shovel icon and the count follow the selected mine. INVISIBLE keeps the layout space
     * when the count is 0.
     */
    private void onUpdateFreeCount() {
        boolean isGoldMine = isGoldMine(mBoxId);
        int freeCnt = isGoldMine ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        tvFreeCount.setCompoundDrawablesWithIntrinsicBounds(isGoldMine ? R.drawable.live_game_mining_shovel_gold :
                R.drawable.live_game_mining_shovel_silver, 0, 0, 0);
        tvFreeCount.setText(String.format("免费挖矿次数: %d", freeCnt));
        tvFreeCount.setVisibility(freeCnt > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void onUpdateGameItems() {
        boolean isGoldMine = isGoldMine(mBoxId);
        // mItems is the adapter's own list, so it is cleared and refilled in place rather than
        // replaced; it gets references to the config's items.
        mItems.clear();
        MineInfo mineInfo = getMineInfo();
        if (mineInfo != null && mineInfo.items != null) {
            mItems.addAll(mineInfo.items);
        } // if
        mAdapter.setMineType(isGoldMine);
        mAdapter.notifyDataSetChanged();

        // 更换传声筒消息
        if (mMiningNotice != null) {
            mTextSwitcher.setTexts(isGoldMine ?
                    mMiningNotice.g_records : mMiningNotice.s_records);
        } // if

        // 更新免费挖矿次数
        onUpdateFreeCount();
    }

    /**
     * With free draws left, the draw starts at once. With none, the dialog shows while the stored
     * flag for this mine's key ("gold" or "silver") is true, which is the default when unset, and
     * the draw then waits for its confirm button.
     */
    private void toDrawMine(final String idx) {
        final boolean isGoldMine = isGoldMine(mBoxId);
        int freeCnt = isGoldMine ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        if (freeCnt <= 0) {
            final String key = String.format("live_game_mining_show_%s_draw_tips",
                    isGoldMine ? "gold" : "silver");
            if (PreferenceStore.instance().getBoolean(key, true)) {
                String costTips = isGoldMine ? mConfig.g_cost_tips : mConfig.s_cost_tips;
                int cost = isGoldMine ? mConfig.g_cost : mConfig.s_cost;
                final ShovelTipsDialog shovelTipsDialog = new ShovelTipsDialog(mLiveBaseActivity, isGoldMine, costTips, cost);
                shovelTipsDialog.setOnConfirmBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDrawMine(idx);
                    }
                });
                shovelTipsDialog.show();
                return;
            }
        }

        // 抽矿逻辑
        onDrawMine(idx);
    }

    private MineInfo getMineInfo() {
        return getMineInfo(mBoxId);
    }

    /**
     * Any box id that is not the gold mine_tp gets the silver info, which may itself be null
     * before the first load.
     */
    private MineInfo getMineInfo(String boxId) {
        return isGoldMine(boxId) ? mConfig.g_mine_info : mConfig.s_mine_info;
    }

    // 主动显示大奖提示层
    public void showDrawBigReward(final UserInfo user, final MineItem minItem) {
        final View countDownView = findViewById(R.id.container_count_down);
        // Nothing happens without an activity, for a non-big item, or while the countdown overlay
        // is already showing, so two overlays never stack.
        if (mLiveBaseActivity == null || minItem == null || minItem.big != 1 || countDownView.getVisibility() == View.VISIBLE) {
            return;
        }
        // After one second the overlay appears with a 4-second countdown. The result dialog shows
        // only if the activity is still alive and resumed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownView.setVisibility(View.VISIBLE);

                duration = 4;
                zoomInCountDownTimer(); // 放大

                if (mLiveBaseActivity == null || mLiveBaseActivity.isFinishing()
                        || !mLiveBaseActivity.isOnResume) {
                    return;
                } // if
                Dialog dialog = new DrawResultDialog(mLiveBaseActivity, user, minItem);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }, 1000); // 延迟1秒显示
    }

    /**
     * Gold only when gold info exists and its mine_tp equals the id, so before any config load
     * every id counts as silver.
     */
    private boolean isGoldMine(String boxId) {
        return mConfig.g_mine_info != null && TextUtils.equals(boxId, mConfig.g_mine_info.mine_tp);
    }
}
