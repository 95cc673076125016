/*
 * Shows the user's task lists as a tabbed pager, either full screen or as a bottom sheet, chosen
 * by the showMode extra. Each onResume and each retry from the empty view calls forceRefresh. It
 * fetches the task list, refills the shared newbie and daily lists, rebuilds mItems, marks tabs
 * that hold a status-2 task, and decides whether to show the draw tip or a mask overlay.
 * TaskPagerAdapter and the navigator adapter both read mItems. Each UserTaskFragment reads its
 * list straight from this activity's protected fields. finish hands RESULT_OK back only when
 * neither list holds a status-2 task.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

@Route(path = "/live/task")
public class UserTaskActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, View.OnClickListener {

    /**
     * 正常模式，全屏activity
     */
    public static final int SHOW_MODE_NORMAL = 0;

    /**
     * 底对齐的模式，全屏activity
     */
    public static final int SHOW_MODE_BOTTOM_DIALOG = 1;

    private EmptyPlaceholderView mEmptyView;
    private TaskPagerAdapter mAdapter;
    private MagicIndicator mTabs;
    private ViewPager mPager;
    /**
     * Title views keyed by tab index, so getTitleView hands back the same view on every call and
     * showRedDotOnTabs styles the view the navigator actually shows. Entries are never removed: a
     * reused index keeps its view and click target and only gets new text.
     */
    private Map<Integer, SimplePagerTitleView> mPagerTitleViewCache = new HashMap<>();
    /**
     * Tabs now shown, at most two: type 0 is the newbie list and type 1 the daily list. Both pager
     * and navigator take their counts from this list, so it is rebuilt before either is notified.
     */
    private List<TabItem> mItems = new ArrayList<>();
    private int mShowMode;
    private TextView tvReward;
    /**
     * Assigned only in bottom-dialog mode. Fragments read it to lock slide-to-dismiss while their
     * list is scrolled away from the top.
     */
    protected SlidrInterface mSlidr;

    /**
     * forceRefresh clears and refills this same instance rather than assigning a new list, because
     * fragments hold a reference to it.
     */
    protected List<UserTask> mNewbieTasks = new ArrayList<>();
    protected List<UserTask> mDailyTasks = new ArrayList<>();
    private View mDrawTips;
    private TextView btnDraw;
    /**
     * Both URLs start from defaults and are replaced by server values when the response carries
     * them.
     */
    private String helpUrl = ApiUrls.LIVE_USER_TASK_HELP;
    private String mPieceDrawUrl = ApiUrls.LIVE_USER_TASK_PIECE_DRAW;
    /**
     * The draw entry is considered only when the balance reaches the target. With balance 3 and
     * target 5 nothing is shown; with 5 and 5 it is.
     */
    private int mPieceBalance = 0;
    private int mPiece4Draw = 0;
    private View mMaskLayer;

    /**
     * Attaches slide-to-dismiss through postDelayed. Bottom mode slides from the top, accepts
     * drags from anywhere rather than only the edge, shows no scrim and keeps the handle. Normal
     * mode uses the shared edge config and keeps no handle.
     */
    private void attachSlidr() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBottomDialogShowMode()) {
                    SlidrConfig config = AppHelper.getSlidrConfigBuilder()
                            .edge(false)
                            .position(SlidrPosition.TOP)
                            .sensitivity(1f)
                            .scrimColor(0)
                            .scrimStartAlpha(0)
                            .build();
                    mSlidr = Slidr.attach(UserTaskActivity.this, config);
                } else {
                    Slidr.attach(UserTaskActivity.this, AppHelper.getEdgeSlidrConfig());
                }
            }
        });
    }

    /**
     * Stops at the first status-2 task. An empty list yields false.
     */
    private boolean hasDoneTask(List<UserTask> tasks) {
        boolean result = false;
        for (UserTask task : tasks) {
            if (task.status == 2) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The draw tip and the draw button both route to this activity's onClick, which opens the draw
     * page.
     */
    private void initBottomBar() {
        mDrawTips = findViewById(R.id.iv_to_draw_tips);
        mDrawTips.setOnClickListener(this);
        tvReward = findViewById(R.id.tv_reward);
        btnDraw = findViewById(R.id.btn_draw);
        btnDraw.setActivated(true);
        btnDraw.setSelected(true);
        btnDraw.setOnClickListener(this);
    }

    public static void launch(Context context) {
        // A request code of -1 with normal mode always takes the plain startActivity path.
        launch(context, SHOW_MODE_NORMAL, -1);
    }

    public static void launch(Context context, int showMode, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, UserTaskActivity.class);
        intent.putExtra("showMode", showMode);
        // Only an Activity can start for a result and override transitions. Bottom mode from any
        // other context falls back to a plain start, with no roll-up animation and no result.
        if (context instanceof Activity && showMode == SHOW_MODE_BOTTOM_DIALOG) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // The result is set only when no task in either list has status 2. Otherwise it stays at
        // whatever it was, which by Android default is RESULT_CANCELED.
        if (!hasDoneTask(mNewbieTasks) && !hasDoneTask(mDailyTasks)) {
            setResult(RESULT_OK);
        }
        super.finish();
        // Runs after super.finish so the exit animation mirrors the roll-up used by launch.
        if (isBottomDialogShowMode()) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == SHOW_MODE_BOTTOM_DIALOG;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return isBottomDialogShowMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any mode check made during base creation sees the intent
        // value rather than the field default of normal mode.
        mShowMode = getIntent().getIntExtra("showMode", SHOW_MODE_NORMAL);
        super.onCreate(savedInstanceState);
        // A transparent window background lets whatever is behind the activity show through areas
        // the layout leaves uncovered.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_task_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.user_task_title));

        ImageView rightView = findViewById(R.id.iv_action);
        if (rightView != null) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setImageResource(R.drawable.live_user_task_help);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Reads helpUrl at click time, so a URL replaced by forceRefresh is used.
                    WebActivity.launch(getActivity(), helpUrl);
                }
            });
        }

        // In bottom mode this placeholder is made visible and a tap on it closes the activity.
        View placeView = findViewById(R.id.dialog_placeholder);
        if (placeView != null) {
            placeView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    finish();
                }
            });
        }

        mEmptyView = findViewById(R.id.empty);

        // Bottom mode hides the header, shows the dismiss placeholder, and gives the pager
        // container the dialog background with 12dp top padding.
        if (isBottomDialogShowMode()) {
            View view = findViewById(R.id.header);
            if (view != null) {
                view.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(view, View.GONE);
            }

            if (placeView != null) {
                placeView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(placeView, View.VISIBLE);
            }

            view = findViewById(R.id.pager_container);
            if (view != null) {
                view.setBackgroundResource(R.drawable.live_user_task_bottom_dialog_bg);
                view.setPadding(0, ScreenUtils.dp2Px(12), 0, 0);
            }
        }

        attachSlidr();

        initBottomBar();
    }

    @Override
    protected void initData() {
        mAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // mItems never holds more than two tabs, so a limit of 2 keeps both fragments alive.
        mPager.setOffscreenPageLimit(2);
        // Every page-change callback on the adapter is empty.
        mPager.addOnPageChangeListener(mAdapter);

        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(ScreenUtils.dp2Px(5));
                indicator.setLineWidth(ScreenUtils.dp2Px(5));
                indicator.setRoundRadius(ScreenUtils.dp2Px(3));
                indicator.setYOffset(ScreenUtils.dp2Px(8));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.text_title));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Reuses the cached view so the background set by showRedDotOnTabs stays on the
                // view on screen.
                SimplePagerTitleView titleView = mPagerTitleViewCache.get(index);
                if (titleView == null) {
                    titleView = new SimplePagerTitleView(getActivity());
                    titleView.setId(index);
                    titleView.setTextSize(16);
                    titleView.setNormalColor(context.getResources().getColor(R.color.text_content));
                    titleView.setSelectedColor(context.getResources().getColor(R.color.text_title));
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            com.bytedance.applog.q3.a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // index is captured per view, so a click always selects the page this
                            // view was first built for.
                            mPager.setCurrentItem(index);
                        }
                    });
                    mPagerTitleViewCache.put(index, titleView);
                }
                // Text is set on every call, so a cached view shows the title of the current
                // mItems entry. index must be below mItems.size().
                titleView.setText(mItems.get(index).title);
                return titleView;
            }
        };

        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(true);
        navigator.setAdapter(adapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(navigator);

        // Binds the indicator to the pager so tab selection follows page scrolls.
        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    public void forceRefresh() {
        // Fetches the task list. onPreExecute runs first, then onSuccess or onFailed.
        RequestManager.getInstance().get(ApiUrls.LIVE_USER_TASK_LIST, new JsonResponseCallback() {
            @Override
            public void onPreExecute() {
                // The spinner appears only when no tabs exist yet, so refreshes made on each
                // onResume keep the old content visible.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onFailed(int statusCode, String message) {
                // Passes this activity as the retry listener, so tapping the error view calls
                // onEmptyClick, which calls forceRefresh.
                mEmptyView.showError(getActivity(), statusCode, message, UserTaskActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mEmptyView.hide();
                // optString falls back to the current value when the key is absent, so earlier
                // values persist.
                helpUrl = response.parent.optString("intro", helpUrl);
                mPieceDrawUrl = response.parent.optString("pieceDrawURL", mPieceDrawUrl);
                // A non-empty value that isn't a full URL is treated as a path and prefixed with
                // API_DOMAIN. An empty value is left empty.
                if (!TextUtils.isEmpty(mPieceDrawUrl) && !ApiUrls.isValidUrl(mPieceDrawUrl)) {
                    mPieceDrawUrl = ApiUrls.API_DOMAIN + mPieceDrawUrl;
                }
                mPieceBalance = response.parent.optInt("pieceBalance", mPieceBalance);
                mPiece4Draw = response.parent.optInt("piece4draw", mPiece4Draw);
                tvReward.setText(getString(R.string.user_task_progress, mPieceBalance, mPiece4Draw));
                // Rebuilds tabs. The newbie tab (type 0) is added at index 0 only if its list is
                // non-empty, and the daily tab (type 1) is always added. An empty newbie list
                // therefore gives one tab, which showRedDotOnTabs hides.
                mItems.clear();

                mNewbieTasks.clear();
                List<UserTask> tasks = response.getListResponse("newbieTasks", new TypeToken<List<UserTask>>() {
                });
                if (tasks != null && !tasks.isEmpty()) {
                    mNewbieTasks.addAll(tasks);
                }
                if (!mNewbieTasks.isEmpty()) {
                    mItems.add(0, new TabItem(0, getString(R.string.user_task_title_new)));
                }

                mDailyTasks.clear();
                tasks = response.getListResponse("dailyTasks", new TypeToken<List<UserTask>>() {
                });
                if (tasks != null && !tasks.isEmpty()) {
                    mDailyTasks.addAll(tasks);
                }

                mItems.add(new TabItem(1, getString(R.string.user_task_title_normal)));

                // Runs before the pager is notified. It reads the freshly built mItems through the
                // navigator adapter.
                showRedDotOnTabs();

                // 反馈状态，显示提现抽奖入口
                mAdapter.notifyDataSetChanged();
                // With balance at or above the target, a false neverreceiv flag shows the draw
                // tip. Otherwise a mask layer is inflated over the content root and removes itself
                // when tapped.
                if (mPieceBalance >= mPiece4Draw) {
                    if (!response.getSimpleDataBoolean("neverreceiv")) {
                        mDrawTips.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mDrawTips, View.VISIBLE);
                    } else {
                        ViewGroup root = findViewById(android.R.id.content);
                        if (root != null) {
                            mMaskLayer = LayoutInflater.from(getActivity()).inflate(R.layout.live_user_task_mask_layer, null);
                            mMaskLayer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    com.bytedance.applog.q3.a_2.onClick(v);
                                    VdsAgent.onClick(this, v);
                                    root.removeView(v);
                                }
                            });
                            root.addView(mMaskLayer);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up progress made on screens opened from here, such as
        // the draw page.
        forceRefresh();
    }

    @Override
    public void onEmptyClick(View v) {
        forceRefresh();
    }

    /**
     * For each tab, picks the list by type and sets the tip background when that list holds a
     * status-2 task, or clears it otherwise. It then notifies the navigator and shows the tab
     * strip only when there is more than one tab.
     */
    public void showRedDotOnTabs() {
        for (int i = 0; i < mItems.size(); i++) {
            int type = mItems.get(i).type;
            boolean showDot = false;
            if (type == 0) {
                showDot = hasDoneTask(mNewbieTasks);
            } else if (type == 1) {
                showDot = hasDoneTask(mDailyTasks);
            }

            // Goes through the navigator adapter, whose cache returns the same view the strip
            // displays. The cast relies on that adapter producing SimplePagerTitleView.
            SimplePagerTitleView title = (SimplePagerTitleView) ((CommonNavigator) mTabs.getNavigator()).getAdapter().getTitleView(this, i);
            if (showDot) {
                title.setBackgroundDrawable(ContextCompat.getDrawable(AppHelper.getInstance().getAppContext(), R.drawable.live_user_task_pager_title_tips_bg));
            } else {
                title.setBackgroundDrawable(null);
            }
        }
        mTabs.getNavigator().notifyDataSetChanged();
        // One tab gives GONE and two tabs give VISIBLE.
        int visibility = mItems.size() > 1 ? View.VISIBLE : View.GONE;
        mTabs.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mTabs, visibility);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // The tip and the button share this handler. Opening the draw page also hides the tip.
        if (v.getId() == R.id.iv_to_draw_tips || v.getId() == R.id.btn_draw) {
            WebActivity.launch(getActivity(), mPieceDrawUrl);
            mDrawTips.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mDrawTips, View.GONE);
        }
    }

    /**
     * Pairs a tab's list type (0 newbie, 1 daily) with its title.
     */
    static class TabItem {
        public int type;
        public String title;

        public TabItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    /**
     * Builds one UserTaskFragment per tab from mItems. It also acts as the pager's page-change
     * listener.
     */
    private class TaskPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The fragment only receives the type. It takes its list from this activity.
            return UserTaskFragment.newInstance(mItems.get(position).type);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).title;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager rebuild every fragment on each notify. If a
            // daily-only result is followed by one that adds the newbie tab at index 0, position 0
            // must switch from a daily to a newbie fragment.
            return POSITION_NONE;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }

}
