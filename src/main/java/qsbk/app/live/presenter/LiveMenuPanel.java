/*
 * Runs the live room's bottom menu panel, its game-option grid, the row of server-defined custom
 * buttons and a floating task tip. The custom buttons are rebuilt from the room's tab list, and
 * clicks on them go through doCustomBtn. The menu and game grids each fetch entries from
 * LIVE_MENU_OPTIONS and filter them through addSupportedOptions before their adapters are
 * notified; item clicks come back through onMenuOptionClick. Message type 139 from the live feed
 * shows a timed tip, which is positioned by a self-reposting runnable and torn down by
 * removeTaskMenuTips. The menu views are inflated lazily on the first doMenu, so most menu paths
 * check mMenuContainer for null.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenshotHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.CustomButton;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.MenuOptionAdapter;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.TaskMessage;
import qsbk.app.live.model.EntranceItem;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.live.widget.game.GameView;

public class LiveMenuPanel extends LivePresenter implements View.OnClickListener, MenuOptionAdapter.OptionClickListener {
    /**
     * Request code handed to UserTaskActivity when the task entry (ty 1) is clicked, so the
     * activity can tell that result apart from others.
     */
    public static final int REQUEST_FOR_TASK = 1111;
    private View mMenuContainer;
    private View mMenuTaskTips;
    private RecyclerView mMenuOptionsContainer;
    private MenuOptionAdapter mMenuOptionAdapter;
    /**
     * Backing list for the menu grid; it is handed to the adapter once and then cleared and
     * refilled in place, followed by notifyDataSetChanged.
     */
    private List<EntranceItem> mItems = new ArrayList<>();
    private MenuOptionAdapter mGameOptionAdapter;
    /**
     * Backing list for the game grid, refilled in place by doGame's response in the same way as
     * mItems.
     */
    private List<EntranceItem> mGameOptions = new ArrayList<>();
    /**
     * The tip view, its text and the button it points at are set together in showTaskMenuTips and
     * nulled together in removeTaskMenuTips, so a non-null mTaskMenuTips means a tip is attached.
     */
    private View mTaskMenuTips;
    private TextView mTaskTipsTextView;
    private View mTaskTipsTargetView;
    private Runnable mAdjustTaskMenuTipsPosition = new Runnable() {
        @Override
        public void run() {
            // While the room is being scrolled this run stops without reposting, so the tip stays
            // at alpha 0 until the removal runnable deletes it.
            if (mTaskMenuTips == null || mActivity.mLiveTouchPresenter.isScrolling()) {
                return;
            }
            // A zero width means the tip has not been laid out yet; the run re-posts itself every
            // 100 ms until real sizes are known, because the placement below needs them.
            if (mTaskTipsTextView.getWidth() == 0) {
                postDelayed(this, 100);
            } else {
                // The tip is only placed while the game grid is hidden; if that grid is open, the
                // tip is removed instead of being drawn over it.
                if (mGameOptionsContainer.getVisibility() != View.VISIBLE) {
                    int[] location = new int[2];
                    mTaskTipsTargetView.getLocationOnScreen(location);
                    int margin = ScreenUtils.dp2Px(5);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The tip sits 5 dp above the target button's top edge: its top margin is the
                    // target's screen y minus the tip height minus that margin.
                    params.topMargin = location[1] - mTaskTipsTextView.getHeight() - margin;
                    // The tip's right end reaches 40 dp past the target's left edge. At 3x
                    // density, with the target at x=200 and a 300 px wide tip, leftMargin = 200 -
                    // 300 + 120 = 20.
                    params.leftMargin = location[0] - mTaskTipsTextView.getWidth() + ScreenUtils.dp2Px(40);
                    // If the tip would start closer than 5 dp to the left edge, it is clamped
                    // there and its arrow is moved. Example at 3x: target x=100 gives leftMargin
                    // -80, so delta = 15 - (-80) = 95, the arrow's right margin becomes 95 + 48 =
                    // 143 and leftMargin becomes 15.
                    if (params.leftMargin < margin) {
                        int delta = margin - params.leftMargin;
                        View arrow = findViewById(R.id.live_task_arrow);
                        ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
                        arrowParams.rightMargin = delta + ScreenUtils.dp2Px(16);
                        arrow.setLayoutParams(arrowParams);
                        params.leftMargin = margin;
                    }
                    mTaskMenuTips.setLayoutParams(params);
                    // The tip was added at alpha 0 so it never appears at its unplaced position;
                    // it becomes visible only once the margins are set.
                    mTaskMenuTips.setAlpha(1);
                } else {
                    removeTaskMenuTips();
                }
            }
        }
    };
    /**
     * Posted with the message's countdown time, so each tip removes itself after that delay unless
     * removeTaskMenuTips ran first and cancelled it.
     */
    private Runnable mRemoveTaskMenuTipsRunnable = new Runnable() {
        @Override
        public void run() {
            removeTaskMenuTips();
        }
    };
    protected LinearLayout llCustomButtons;
    public RecyclerView mGameOptionsContainer;

    /**
     * Only the game grid and the custom-button row are looked up here; the menu views wait for the
     * first doMenu.
     */
    public LiveMenuPanel(Activity activity) {
        super(activity);
        mGameOptionsContainer = (RecyclerView) findViewById(R.id.container_game_options);
        llCustomButtons = (LinearLayout) findViewById(R.id.ll_custom_buttons);
    }

    @Override
    public void detachActivity() {
        // Must run before mActivity is cleared, because removing the tip goes through
        // mActivity.mLargeGiftAnimLayout.
        removeTaskMenuTips();
        mActivity = null;
    }

    /**
     * Copies the entries this panel can handle from src into target and returns the index in
     * target of the last ty 1 entry, or -1 if there is none. Types 1 to 6 are kept as they are.
     * Types above 100 are kept only when GameView supports the game ty - 100. Everything else is
     * dropped. Example: ty [3, 105, 1, 7], with game 5 supported, gives [3, 105, 1] and returns 2;
     * without that support it gives [3, 1] and returns 1. When src is null, target is left
     * untouched and -1 is returned.
     */
    private int addSupportedOptions(List<EntranceItem> src, List<EntranceItem> target) {
        int finalTaskIndex = -1;
        if (src != null) {
            target.clear();
            for (EntranceItem option : src) {
                if (option.ty >= 1 && option.ty <= 6) {
                    if (option.ty == 1) {
                        finalTaskIndex = target.size();
                    }
                    target.add(option);
                } else if (option.ty > 100) {
                    int game = option.ty - 100;
                    if (GameView.isSupportedGame(game)) {
                        target.add(option);
                    }
                }
            }
        }
        return finalTaskIndex;
    }

    private void initMenuOptionsContainer() {
        mMenuContainer = findViewById(R.id.container_menu);
        mMenuTaskTips = findViewById(R.id.menu_task_tips);
        mMenuOptionsContainer = (RecyclerView) findViewById(R.id.container_menu_options);
        // Four columns; doMenu's tip placement reads grid children by adapter position, which
        // matches only while all entries are laid out as children.
        mMenuOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mMenuOptionAdapter = new MenuOptionAdapter(mActivity, mItems, this);
        mMenuOptionsContainer.setAdapter(mMenuOptionAdapter);
        mMenuOptionsContainer.setItemAnimator(new DefaultItemAnimator());
        mMenuOptionsContainer.setHasFixedSize(true);
        View divider = findViewById(R.id.menu_divider);
        divider.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(divider, View.VISIBLE);
        View toolTitle = findViewById(R.id.menu_tool_title);
        toolTitle.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(toolTitle, View.VISIBLE);
        View toolContainer = findViewById(R.id.container_menu_tool);
        toolContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(toolContainer, View.VISIBLE);
        View screenshot = findViewById(R.id.live_menu_screenshot);
        screenshot.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(screenshot, View.VISIBLE);
        findViewById(R.id.live_menu_screenshot).setOnClickListener(this);
        findViewById(R.id.live_menu_share).setOnClickListener(this);
        // The menu's own share entry is shown only when no "share" custom button exists, so
        // sharing is not offered twice.
        View view = getCustomBtn("share");
        View share = findViewById(R.id.live_menu_share);
        int shareVisibility = view == null ? View.VISIBLE : View.GONE;
        share.setVisibility(shareVisibility);
        VdsAgent.onSetViewVisibility(share, shareVisibility);
        // The widget entry and its click handler exist only for the anchor.
        if (isAnchor()) {
            View widget = findViewById(R.id.live_menu_widget);
            widget.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(widget, View.VISIBLE);
            findViewById(R.id.live_menu_widget).setOnClickListener(this);
        }
    }

    /**
     * Opens the menu, hides any old tips, then loads entries asynchronously; until the response
     * arrives, the grid shows whatever mItems held from the previous load.
     */
    public void doMenu() {
        if (mMenuContainer == null) {
            initMenuOptionsContainer();
        }
        mMenuContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mMenuContainer, View.VISIBLE);
        mMenuTaskTips.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mMenuTaskTips, View.GONE);
        // doMenu and doGame both make the navigation bar opaque; onMenuOptionClick restores
        // transparency through setTransparentNavigationBarIfNeed.
        ScreenUtils.setNonTransparentNavigationBar(mActivity);
        removeTaskMenuTips();
        RequestManager.getInstance().get(ApiUrls.LIVE_MENU_OPTIONS, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The activity is read into a local and null-checked, because the request may
                // build its parameters after detachActivity has cleared mActivity.
                LiveBaseActivity activity = mActivity;
                if (activity != null) {
                    params.put("room_id", String.valueOf(activity.getRoomId()));
                    CommonVideo live = mActivity.mLive;
                    if (live != null && live.author != null) {
                        params.put("mc_uid", String.valueOf(mActivity.mLive.author.getOriginId()));
                        params.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                    }
                }
                return params;
            }

            @Override
            public void onSuccess(final BaseResponse response) {
                List<EntranceItem> items = response.getListResponse("list", new TypeToken<List<EntranceItem>>() {
                });
                // The returned index is the position of the task entry after filtering, which is
                // also the grid child to anchor the tip to.
                final int finalTaskIndex = addSupportedOptions(items, mItems);
                mMenuOptionAdapter.notifyDataSetChanged();

                if (finalTaskIndex >= 0) {
                    // The menu tip is shown only when the task entry asks for a dot and the
                    // response flags "unclaimed" as true.
                    if (mItems.get(finalTaskIndex).showDot() && response.getSimpleDataBoolean("unclaimed")) {
                        // Posted so that the grid can lay out the new items from
                        // notifyDataSetChanged before the cell's screen position is read.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int[] location = new int[2];
                                // A null child (the cell has not been laid out) skips the tip
                                // entirely rather than placing it at a wrong spot.
                                View view = mMenuOptionsContainer.getChildAt(finalTaskIndex);
                                if (view != null) {
                                    view.getLocationOnScreen(location);
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenuTaskTips.getLayoutParams();
                                    params.leftMargin = location[0] - ScreenUtils.dp2Px(5);
                                    // The bottom margin is the distance from the cell's top to the
                                    // screen bottom, so the tip's bottom edge lines up with the
                                    // top of the task cell.
                                    params.bottomMargin = ScreenUtils.getScreenHeight() - location[1];

                                    mMenuTaskTips.setVisibility(View.VISIBLE);
                                    VdsAgent.onSetViewVisibility(mMenuTaskTips, View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void dismissMenu() {
        if (isMenuVisible()) {
            mMenuContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMenuContainer, View.GONE);
        }
    }

    public boolean isMenuVisible() {
        return mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Safe to call at any time: both pending runnables are cancelled even when no tip is attached,
     * and the view fields are cleared only if a tip exists.
     */
    public void removeTaskMenuTips() {
        removeDelayed(mAdjustTaskMenuTipsPosition);
        removeDelayed(mRemoveTaskMenuTipsRunnable);
        if (mTaskMenuTips != null) {
            mActivity.mLargeGiftAnimLayout.removeView(mTaskMenuTips);
            mTaskMenuTips = null;
            mTaskTipsTargetView = null;
            mTaskTipsTextView = null;
        }
    }

    private void showTaskMenuTips(TaskMessage msg) {
        // Clears any earlier tip first so that at most one tip view is attached at a time.
        removeTaskMenuTips();
        // The red dot is updated even when no tip text follows; the return value is the button the
        // tip will point at, or null if no custom button has that type.
        mTaskTipsTargetView = showCustomBtnRedDot(msg.getIconType(), msg.getRedDotState() == 1);

        // No tip is drawn without a target button, with empty text, or while the menu panel is
        // open.
        if (mTaskTipsTargetView == null || TextUtils.isEmpty(msg.getTaskMenuTips()) || (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE)) {
            return;
        }
        //任务悬浮框
        mTaskMenuTips = LayoutInflater.from(mActivity).inflate(R.layout.live_task_menu_tips, null);
        mTaskTipsTextView = (TextView) mTaskMenuTips.findViewById(R.id.live_task_tips);
        mTaskTipsTextView.setText(msg.getTaskMenuTips());
        mActivity.mLargeGiftAnimLayout.addView(mTaskMenuTips);
        mTaskMenuTips.setAlpha(0);
        // Positioning starts on the next post; the adjust runnable keeps reposting until the tip
        // has a measured width.
        postDelayed(mAdjustTaskMenuTipsPosition);
        postDelayed(mRemoveTaskMenuTipsRunnable, msg.getCountDownTime());
    }

    /**
     * Linear scan of the custom-button row that returns the first CustomButtonView whose tabtype
     * matches, or null when none does.
     */
    public View getCustomBtn(String type) {
        for (int i = 0; i < llCustomButtons.getChildCount(); i++) {
            View child = llCustomButtons.getChildAt(i);
            if (child instanceof CustomButtonView && TextUtils.equals(type, ((CustomButtonView) child).getBundle().tabtype)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the matched view even if no dot was changed, so callers can use it as an anchor.
     */
    public View showCustomBtnRedDot(String type, boolean show) {
        View view = getCustomBtn(type);
        if (view instanceof CustomButtonView) {
            CustomButtonView _v = (CustomButtonView) view;
            _v.showRedDot(show);
        }

        return view;
    }

    private void doCustomBtn(View view) {
        // Login is checked before any dispatch; forwardIfNotLogin returning true stops the click.
        if (mActivity == null || mActivity.forwardIfNotLogin()) return;

        CustomButtonView _v = (CustomButtonView) view;
        if (_v == null) return;

        CustomButton bundle = _v.getBundle();
        if (bundle == null) return;

        if ("web".equals(bundle.tabtype)) {
            if (!TextUtils.isEmpty(bundle.url)) {
                // A param of 1 opens the link full screen; any other value opens it in the normal
                // web page.
                if (bundle.param == 1) {
                    FullScreenWebActivity.launch(getActivity(), bundle.url);
                } else {
                    WebActivity.launch(getActivity(), bundle.url);
                }
            }
        } else if ("share".equals(bundle.tabtype)) {
            mActivity.doShare();
        } else if ("play".equals(bundle.tabtype)) {
            doGame();
        } else if ("draw".equals(bundle.tabtype)) {
            mActivity.doGameOption(1024);
        } else if ("gift".equals(bundle.tabtype)) {
            mActivity.doGift();
        } else if ("gift_pay".equals(bundle.tabtype)) {
            JsonObject m = bundle.m;
            if (m != null && m.has("r") && m.has("m")) {
                mActivity.mPayPresenter.showNewerSpecialGiftDialog(m.get("r").getAsString(), m.get("m").getAsString(), mActivity.getRoomId(), 306, 1.0f);
            }
        } else if ("gift_id".equals(bundle.tabtype)) {
            // Gift buttons need the live author; without one the click does nothing.
            if (mActivity.mLive.author == null) return;
            // For gift buttons, param holds the gift id looked up in ConfigManager; a zero or
            // negative id, or an unknown gift, does nothing.
            if (bundle.param > 0) {
                GiftData giftData = ConfigManager.instance().getGiftDataById(bundle.param);
                if (giftData != null) {
                    if (giftData.isRedEnvelope()) {
                        mActivity.showSendRedEnvelopesDialog();
                    } else {
                        mActivity.sendGift(giftData);
                        // After sending, the continue-send button is offered only for gifts with
                        // cb set or magic-box gifts.
                        if (giftData.cb || giftData.isMagicBox()) {
                            mActivity.mGiftSendPresenter.showSendContinueBtn(giftData);
                        }
                    }
                }

            }
        } else if ("task".equals(bundle.tabtype)) {
            // A "task" button opens the same menu panel as doMenu elsewhere.
            doMenu();
        } else if ("market".equals(bundle.tabtype)) {
            MarketActivity.launch(getActivity());
        }
    }

    /**
     * Rebuilds the whole custom-button row from the room's livetab list; with no room or an empty
     * list the row stays empty, but llAction is still made visible at the end.
     */
    public void showCustomButtons() {
        llCustomButtons.removeAllViews();
        LiveRoom room = mActivity.mLiveRoom;
        List<CustomButton> livetab = room != null ? room.livetab : null;
        if (livetab != null && !livetab.isEmpty()) {
            int iconSize = ScreenUtils.dp2Px(34);
            int margin = ScreenUtils.dp2Px(10);
            // The list is reversed before buttons are added left to right, so the row shows the
            // entries in the opposite order from the server list.
            Collections.reverse(livetab);
            for (CustomButton bundle : livetab) {
                if (bundle == null) continue;
                // A drawableId of 0 never reaches the view: every type that keeps a button sets
                // one, and all others continue before a view is made.
                int drawableId = 0;
                int id = 0;
                if ("gift".equals(bundle.tabtype)) {
                    drawableId = R.drawable.live_gift_selector_btn;
                    // Only the gift button gets a fixed view id.
                    id = R.id.live_gift_entry_btn;
                } else if ("gift_id".equals(bundle.tabtype)
                        || "gift_pay".equals(bundle.tabtype)
                        || "web".equals(bundle.tabtype)
                        || "market".equals(bundle.tabtype)
                        || "bao".equals(bundle.tabtype)
                        || "draw".equals(bundle.tabtype)) {
                    drawableId = R.drawable.live_bg_btn_comment;
                } else if ("share".equals(bundle.tabtype)) {
                    drawableId = R.drawable.live_share_selector_btn;
                } else if ("play".equals(bundle.tabtype)) {
                    drawableId = R.drawable.live_game;
                } else if ("task".equals(bundle.tabtype)) {
                    drawableId = R.drawable.live_menu;
                } else {
                    // unknown tab types get no button; "love" only reveals the love button
                    if ("love".equals(bundle.tabtype) && getActivity() instanceof LivePullActivity) {
                        mActivity.btnLove.setVisibility(View.VISIBLE);
                    }
                    continue;
                }
                CustomButtonView _v = new CustomButtonView(mActivity);
                if (id != 0)
                    _v.setId(id);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
                lp.rightMargin = margin;
                llCustomButtons.addView(_v, lp);
                _v.show(bundle, drawableId);
                _v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        com.bytedance.applog.q3.a_2.onClick(view);
                        VdsAgent.onClick(this, view);
                        doCustomBtn(view);
                    }
                });
                // The play button's red dot follows the stored "game_play_tips_on" flag; doGame
                // resets that flag to 0 when the grid is opened.
                if ("play".equals(bundle.tabtype)) {
                    int game_play_tips_on = PreferenceStore.instance().getInt("game_play_tips_on", 0);
                    _v.showRedDot(game_play_tips_on == 1);
                }
            }
        }
        LinearLayout llAction = mActivity.llAction;
        llAction.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(llAction, View.VISIBLE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Any click on a menu tool entry closes the menu before its action runs.
        mMenuContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mMenuContainer, View.GONE);
        int id = v.getId();
        if (id == R.id.live_menu_screenshot) {
            ScreenshotHelper.takeLiveRoomScreenShot(mActivity, mActivity.mCameraView);
        } else if (id == R.id.live_menu_share) {
            mActivity.doShare();
        } else if (id == R.id.live_menu_widget) {
            // The widget entry is refused with a toast while the room is in PK mode.
            if (mActivity.isInPkMode()) {
                ToastUtils.Short(R.string.live_pk_disable_widget);
            } else {
                mActivity.mLiveWidgetPresenter.doMenuWidget();
            }
        }
    }

    @Override
    public void onMenuOptionClick(EntranceItem item) {
        // Both panels are closed before dispatch; the menu check guards against a click from the
        // game grid before the menu was ever built.
        if (mMenuContainer != null) {
            mMenuContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMenuContainer, View.GONE);
        }
        mGameOptionsContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mGameOptionsContainer, View.GONE);
        mActivity.setTransparentNavigationBarIfNeed();
        switch (item.ty) {
            case 1:
                UserTaskActivity.launch(getActivity(), 1, REQUEST_FOR_TASK);
                break;
            case 2:
                WebActivity.launch(getActivity(), item.addr);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), item.addr);
                break;
            case 4:
                mActivity.doGameOption(1026);
                break;
            case 5:
                mActivity.doGameOption(1024);
                break;
            default:
                // Types above 100 carry a game id offset by 100, the same offset
                // addSupportedOptions uses when checking GameView support.
                if (item.ty > 100) {
                    mActivity.doGameOption(item.ty - 100);
                }
                break;
        }
    }

    public void doGame() {
        removeTaskMenuTips();
        // A click while a game is showing hides that game; otherwise the play dot is cleared and
        // its stored flag reset, so it stays off across rebuilds.
        if (mActivity.mGamePresenter.isGameContentVisible()) {
            mActivity.hideGameView();
        } else {
            showCustomBtnRedDot("play", false);
            PreferenceStore.instance().putInt("game_play_tips_on",0);
        }
        mGameOptionsContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mGameOptionsContainer, View.VISIBLE);

        // The game adapter and layout manager are created on first use only; later calls reuse
        // them.
        if (mGameOptionAdapter == null) {
            mGameOptionAdapter = new MenuOptionAdapter(mActivity, mGameOptions, LiveMenuPanel.this);
            mGameOptionAdapter.setLayoutId(R.layout.live_game_options);
            mGameOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4, RecyclerView.VERTICAL, false));
            mGameOptionsContainer.setAdapter(mGameOptionAdapter);
        }
        // Same endpoint as the menu, but with itype=play, and the entries are read from the "play"
        // key instead of "list"; the task index returned by addSupportedOptions is ignored here.
        RequestManager.getInstance().get(ApiUrls.LIVE_MENU_OPTIONS, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("itype", "play");
                params.put("room_id", String.valueOf(mActivity.getRoomId()));
                CommonVideo live = mActivity.mLive;
                if (live != null && live.author != null) {
                    params.put("mc_uid", String.valueOf(mActivity.mLive.author.getOriginId()));
                    params.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<EntranceItem> items = response.getListResponse("play", new TypeToken<List<EntranceItem>>() {
                });
                addSupportedOptions(items, mGameOptions);
                mGameOptionAdapter.notifyDataSetChanged();
            }
        });

        ScreenUtils.setNonTransparentNavigationBar(mActivity);
    }

    /**
     * Back closes the menu first, then the game grid; it returns true when a panel was closed, so
     * the caller skips its own back handling.
     */
    public boolean onInterceptBackPressed() {
        if (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            mMenuContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMenuContainer, View.GONE);
            return true;
        }
        if (mGameOptionsContainer.getVisibility() == View.VISIBLE) {
            mGameOptionsContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGameOptionsContainer, View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // 139: task menu tips message
        if (message.getMessageType() == 139) {
            // Returning true marks the message as handled by this panel.
            showTaskMenuTips((TaskMessage) message);
            return true;
        }
        return false;
    }
}
