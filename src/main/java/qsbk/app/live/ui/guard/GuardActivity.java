/*
 * Shows an anchor's guard screen: the avatar and name, guard count and intimacy totals, and a
 * pager of guard pages whose tabs come from a list filled by the guard request. Launchers pass an
 * anchor and a show mode. onCreate reads the mode before calling the base class, and the mode then
 * decides the content height, header, slide-to-close setup, exit transition and which tabs appear.
 * initData resolves the anchor, from the extra or from a numeric userId, and wires the pager
 * adapter and tab navigator to the shared mItems list. Each resume re-requests guard data, and a
 * successful response rebuilds mItems and notifies both the navigator and the adapter.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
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

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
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
import qsbk.app.live.presenter.LiveGiftDialogs;

@Route(path = "/live/guard")
public class GuardActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, View.OnClickListener {
    //显示模式
    public static final int SHOW_MODE_NORMAL = 0;//普通模式
    public static final int SHOW_MODE_BOTTOM_DIALOG = 1;//底部Dialog模式

    /**
     * Set in initView from Slidr.attach: a top-positioned, non-edge config in bottom-dialog mode,
     * otherwise the edge config.
     */
    public SlidrInterface mSlidrInterface;
    /**
     * Assigned in initData; title clicks select pages on it by index.
     */
    public ViewPager mPager;

    /**
     * Shows progress only while mItems is empty, shows errors with this activity as the retry
     * listener, and is hidden on any success.
     */
    private EmptyPlaceholderView mEmptyView;
    private MagicIndicator mTabs;

    private GuardPagerAdapter mAdapter;
    private int mShowMode;
    /**
     * Keyed by tab index so getTitleView reuses a view and its click listener each time the
     * navigator rebuilds. Entries are never removed, so an index keeps its first view and only its
     * text changes.
     */
    private Map<Integer, SimplePagerTitleView> mPagerTitleViewCache = new HashMap<>();
    /**
     * Both the tab navigator's count and the pager adapter's count read this list's size, so it is
     * only changed right before both are notified.
     */
    private List<GuardItem> mItems = new ArrayList<>();

    /**
     * Non-null with a non-zero origin id once initData gets past its finish check; the requests
     * and isAnchor read it without null checks.
     */
    protected User mAnchor;
    protected LiveGiftDialogs mPayPresenter;
    /**
     * Null until a load parses successfully; the help click does nothing while it is null.
     */
    protected GuardResponse mGuardResponse;

    /**
     * Filled by router injection and re-read from the same extra in initData; used only when no
     * anchor extra is present.
     */
    @Autowired(name = "userId")
    public String userId;

    /**
     * Normal mode with request code -1, so the general overload always takes the plain
     * startActivity path.
     */
    public static void launch(final Context context, final User anchor) {
        launch(context, anchor, SHOW_MODE_NORMAL, -1);
    }

    /**
     * Bottom-dialog mode. From an Activity this starts for result; from any other context it falls
     * back to startActivity and the request code is dropped.
     */
    public static void launch(final Context context, final User anchor, final int requestCode) {
        launch(context, anchor, SHOW_MODE_BOTTOM_DIALOG, requestCode);
    }

    public static void launch(final Context context, final User anchor, final int showMode, final int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GuardActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("showMode", showMode);
        // A result and a custom enter transition need an Activity. Any other context, or normal
        // mode, takes the plain start.
        if (context instanceof Activity && showMode == SHOW_MODE_BOTTOM_DIALOG) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            // Paired with the reverse transition that finish sets in bottom-dialog mode.
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so mShowMode is already set if the base class's creation
        // calls isStatusBarTransparent, initData or initView.
        mShowMode = getIntent().getIntExtra("showMode", SHOW_MODE_NORMAL);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Overwrites the injected value with the same extra; it is null if the extra is
            // absent.
            userId = intent.getStringExtra("userId");
            mAnchor = (User) getIntent().getSerializableExtra("anchor");
        }
        // Fallback when only a userId is given. For example, "12345" yields an anchor with id
        // 12345 and origin 2, while "abc" or an empty id skips this and, without an anchor extra,
        // leads to finish.
        if (mAnchor == null && !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            mAnchor = new User();
            mAnchor.id = Long.parseLong(userId);
            mAnchor.origin = 2L;
        }
        // Without a usable anchor id no request can be built, so the screen closes before any view
        // is wired.
        if (mAnchor == null || mAnchor.getOriginId() == 0) {
            finish();
            return;
        }
        // If either the name or the avatar is missing, a user-info request fills both and then
        // updates the header; otherwise the header is filled right away.
        if (TextUtils.isEmpty(mAnchor.getName()) || TextUtils.isEmpty(mAnchor.getAvatar())) {
            onLoadAnchorInfo();
        } else {
            onUpdateAnchorInfo();
        }
        mAdapter = new GuardPagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Keeps two pages on each side alive, so with at most two items both fragments stay
        // created.
        mPager.setOffscreenPageLimit(2);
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
                indicator.setLineHeight(ScreenUtils.dp2Px(3));//指示器高度
                indicator.setLineWidth(ScreenUtils.dp2Px(4));//指示器宽度
                indicator.setRoundRadius(ScreenUtils.dp2Px(3));//指示器圆角半径
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.white));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = mPagerTitleViewCache.get(index);
                if (titleView == null) {
                    titleView = new SimplePagerTitleView(getActivity());
                    titleView.setId(index);
                    titleView.setTextSize(16);
                    titleView.setNormalColor(context.getResources().getColor(R.color.transparent_50_percent_white));
                    titleView.setSelectedColor(context.getResources().getColor(R.color.white));
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // index is captured final, so each cached view always selects the page
                            // at its own position.
                            mPager.setCurrentItem(index);
                        }
                    });
                    mPagerTitleViewCache.put(index, titleView);
                }
                // Text is set on every call so that a reused view shows the current title after
                // mItems is rebuilt.
                GuardItem item = mItems.get(index);
                titleView.setText(item.title);
                return titleView;
            }
        };

        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(true);
        navigator.setAdapter(adapter);

        mTabs = (MagicIndicator) findViewById(R.id.tabs);
        mTabs.setNavigator(navigator);
        MagicIndicatorHelper.bind(mTabs, mPager);

        // Only an anchor viewing their own guard screen as a bottom dialog gets a fixed 416dp
        // content height. A viewer's bottom dialog keeps the layout height, and normal mode fills
        // the parent.
        if (isBottomDialogShowMode() && isAnchor()) {
            findViewById(R.id.container_content).getLayoutParams().height = ScreenUtils.dp2Px(416);
        } else if (!isBottomDialogShowMode()) {
            findViewById(R.id.container_content).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        mPayPresenter = new LiveGiftDialogs(this);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        // Bottom-dialog mode asks the base class for a transparent status bar.
        return isBottomDialogShowMode();
    }

    @Override
    protected void initView() {
        // Shared by the dialog help icon and the toolbar action icon; it opens the rule page only
        // after guard data has loaded.
        View.OnClickListener helpClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (mGuardResponse != null) {
                    WebActivity.launch(getActivity(), mGuardResponse.ruleUrl);
                }
            }
        };

        ImageView helpImage = findViewById(R.id.iv_help);
        helpImage.setOnClickListener(helpClickListener);
        // Dialog mode hides the header and closes by dragging from the top with no scrim. Normal
        // mode sets up the toolbar, swaps the help icon for the toolbar action icon and uses edge
        // sliding.
        if (isBottomDialogShowMode()) {
            View header = findViewById(R.id.header);
            header.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(header, View.GONE);

            SlidrConfig config = AppHelper.getSlidrConfigBuilder()
                    .edge(false)
                    .position(SlidrPosition.TOP)
                    .sensitivity(1f)
                    .scrimColor(Color.TRANSPARENT)
                    .scrimStartAlpha(0f)
                    .build();
            mSlidrInterface = Slidr.attach(this, config);
        } else {
            setUp();
            setTitle(getString(R.string.live_guard));
            findViewById(R.id.container_content).setBackgroundResource(R.drawable.live_guard_gradient_bg2);
            helpImage.setVisibility(View.GONE);

            ImageView rankHelp = (ImageView) findViewById(R.id.iv_action);
            rankHelp.setVisibility(View.VISIBLE);
            rankHelp.setImageResource(R.drawable.live_user_task_help);
            rankHelp.setOnClickListener(helpClickListener);
            mSlidrInterface = Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
        }
        // Tapping outside the content closes the screen, and finish adds the dialog exit
        // transition.
        findViewById(R.id.dialog_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        mEmptyView = (EmptyPlaceholderView) findViewById(R.id.empty);

        // The count labels and their tips are routed through onClick to the two rank screens.
        findViewById(R.id.tv_guard_count).setOnClickListener(this);
        findViewById(R.id.tv_guard_tips).setOnClickListener(this);
        findViewById(R.id.tv_intimacy).setOnClickListener(this);
        findViewById(R.id.tv_intimacy_tips).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Each rank screen is opened with the current show mode and request code 0.
        if (v.getId() == R.id.tv_guard_count || v.getId() == R.id.tv_guard_tips) {
            GuardMemberRankActivity.launch(getActivity(), mAnchor, mShowMode, 0);
        } else if (v.getId() == R.id.tv_intimacy || v.getId() == R.id.tv_intimacy_tips) {
            GuardMonthRankActivity.launch(getActivity(), mAnchor, mShowMode, 0);
        }
    }

    private void onLoadAnchorInfo() {
        // Writes straight into mAnchor. optString turns a missing field into an empty string, so
        // the header would show blanks.
        RequestManager.getInstance().get(ApiUrls.LIVE_USER_INFO, new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The anchor's origin and origin id are sent as decimal strings.
                params.put("query_source", Long.toString(mAnchor.getOrigin()));
                params.put("query_source_id", Long.toString(mAnchor.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                mAnchor.name = json.optString("name");
                mAnchor.headurl = json.optString("avatar");
                onUpdateAnchorInfo();
            }
        });
    }

    /**
     * Delegates to mAnchor.isMe(). The result picks the tabs, the task fragment's flag and the
     * dialog height.
     */
    protected boolean isAnchor() {
        return mAnchor.isMe();
    }

    /**
     * Called from initData or after the info request; both paths read the current mAnchor fields.
     */
    private void onUpdateAnchorInfo() {
        ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(mAnchor.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.live_guard_group, mAnchor.getName()));
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == SHOW_MODE_BOTTOM_DIALOG;
    }

    /**
     * The transition override follows super.finish so it applies to this exit. When this activity
     * is its task's root, the user info provider's toMain is called with it.
     */
    @Override
    public void finish() {
        super.finish();
        if (isBottomDialogShowMode()) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests on every resume, including returns from screens this activity launched, so
        // the counts and tabs stay current.
        forceRefresh();
    }

    @Override
    public void onEmptyClick(View v) {
        // Retrying from the error view reissues the same request.
        forceRefresh();
    }

    public void forceRefresh() {
        RequestManager.getInstance().get(ApiUrls.LIVE_GUARD, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Same origin and origin id as the info request, under different keys.
                params.put("t_s", mAnchor.getOrigin() + "");
                params.put("t_id", mAnchor.getOriginId() + "");
                return params;
            }

            @Override
            public void onFailed(int errorCode, String message) {
                mEmptyView.showError(getActivity(), errorCode, message, GuardActivity.this);
            }

            @Override
            public void onPreExecute() {
                // Progress is shown only while no tabs exist; later refreshes keep the current
                // pages visible.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The empty view is hidden even if parsing yields null, and the navigator and
                // adapter are then re-notified with the unchanged list.
                mEmptyView.hide();
                mGuardResponse = response.getResponse(new TypeToken<GuardResponse>() {
                });
                if (mGuardResponse != null) {
                    ((TextView) findViewById(R.id.tv_guard_count)).setText(NumberFormatUtils.formatNum(mGuardResponse.count));
                    ((TextView) findViewById(R.id.tv_intimacy)).setText(NumberFormatUtils.formatNum(mGuardResponse.intimacy));
                    // Rebuilt on every load. An anchor gets one task tab. A viewer gets the task
                    // tab only in bottom-dialog mode with a non-null self, then always the renew
                    // tab; a normal-mode viewer sees one tab, and a dialog viewer with self sees
                    // two.
                    mItems.clear();
                    if (isAnchor()) {
                        mItems.add(new GuardItem(0, getString(R.string.live_guard_task)));
                    } else {
                        if (mGuardResponse.self != null && isBottomDialogShowMode()) {//会员模式且底部Dialog展示-显示我的守护
                            mItems.add(new GuardItem(0, getString(R.string.live_guard_task)));
                        }
                        mItems.add(new GuardItem(1, getString(R.string.live_guard_renew)));
                    }
                }
                mTabs.getNavigator().notifyDataSetChanged();
                // One or zero tabs hide the strip, for example for an anchor or a normal-mode
                // viewer.
                int visibility = mItems.size() <= 1 ? View.GONE : View.VISIBLE;
                mTabs.setVisibility(visibility);
                VdsAgent.onSetViewVisibility(mTabs, visibility);
                // Notified after the navigator so both read the same rebuilt list.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pages and titles are looked up in mItems by position; the class is also registered as the
     * pager's page listener.
     */
    private class GuardPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public GuardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        // type 0: task page, type 1: renew page
        @Override
        public Fragment getItem(int position) {
            // The fragment depends on the item's type, not its index, because the task tab may or
            // may not come before the renew tab.
            GuardItem item = mItems.get(position);
            switch (item.type) {
                case 0:
                    return GuardTaskFragment.newInstance(isAnchor());
                case 1:
                    return new GuardPayFragment();
                default:
                    // Any other type gets an empty Fragment so the pager still has a page.
                    return new Fragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).title;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every notifyDataSetChanged drops and recreates all pages, so a tab list that grows
            // from one to two never leaves a fragment at a stale position.
            return POSITION_NONE;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * One tab entry: type selects the fragment in getItem, and title labels both the tab and the
     * page.
     */
    static class GuardItem {
        public int type;
        public String title;

        public GuardItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
