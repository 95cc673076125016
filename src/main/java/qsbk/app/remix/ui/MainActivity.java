package qsbk.app.remix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.TabClickListener;
import qsbk.app.core.widget.TabSelectListener;
import qsbk.app.feed.ui.list.FeedFragment;
import qsbk.app.live.ui.ovo.OneVsOneConfig;
import qsbk.app.live.ui.ovo.OneVsOneFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.feed.DynamicGridPagerFragment;
import qsbk.app.remix.ui.feed.HomeGridPagerFragment;
import qsbk.app.remix.ui.follow.FollowFragment;
import qsbk.app.remix.ui.live.LiveRankTabFragment;
import qsbk.app.remix.ui.message.MessageTabFragment;
import qsbk.app.remix.ui.user.PersonalPageFragment;

/**
 * The main screen: a bottom tab bar whose tabs and order come from the launch config
 * ("launch_tab_order", a JSON array of tab values written by the splash screen). Extras (or the
 * /home/tab route's parameters) "tab" and "subTab" pick the tab to show.
 */
@Route(path = "/home/tab")
public class MainActivity extends BaseActivity {

    /** A tab of the main screen; value() is its name in the tab order, links and pushes. */
    public enum Tab {
        Home("live", R.string.main_tab_home, HomeGridPagerFragment.class),
        Follow("follow", R.string.main_tab_follow, FollowFragment.class),
        Feed("video", R.string.main_tab_feed, DynamicGridPagerFragment.class),
        Post("feed", R.string.main_tab_post, FeedFragment.class),
        Rank("rank", R.string.main_tab_rank, LiveRankTabFragment.class),
        Chat("chat", R.string.main_tab_chat, OneVsOneFragment.class),
        Message("message", R.string.main_tab_message, MessageTabFragment.class),
        Me("me", R.string.main_tab_me, PersonalPageFragment.class);

        private static final String DEFAULT_ORDER = "[\"live\",\"feed\",\"chat\",\"message\",\"me\"]";

        private final String value;
        private final int titleRes;
        private final Class<? extends Fragment> fragmentClass;

        Tab(String value, int titleRes, Class<? extends Fragment> fragmentClass) {
            this.value = value;
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }

        public String value() {
            return value;
        }

        /** Position in the bottom bar, or -1 when this tab has no bottom tab. */
        public int index() {
            return bottomTabs().indexOf(this);
        }

        static Tab of(String value) {
            for (Tab tab : values()) {
                if (tab.value.equals(value)) {
                    return tab;
                }
            }
            return null;
        }

        /** The bottom tabs in the configured order; home and me are always there. */
        static List<Tab> bottomTabs() {
            List<Tab> tabs = new ArrayList<>();
            String order = PreferenceStore.instance().getString("launch_tab_order", "");
            try {
                JSONArray array = new JSONArray(TextUtils.isEmpty(order) ? DEFAULT_ORDER : order);
                for (int i = 0; i < array.length(); i++) {
                    Tab tab = of(array.optString(i));
                    if (tab != null && !tabs.contains(tab)) {
                        tabs.add(tab);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!tabs.contains(Home)) {
                tabs.add(0, Home);
            }
            if (!tabs.contains(Me)) {
                tabs.add(Me);
            }
            return tabs;
        }
    }

    /**
     * The route's parameters: declared so that ARouter puts a link's "tab" and "subTab" query
     * values into the extras that enterTab reads.
     */
    @Autowired
    public String tab;
    @Autowired
    public String subTab;

    private ViewGroup mTabBar;
    private final List<Tab> mTabs = new ArrayList<>();
    private Tab mCurrentTab;

    /** FeedFragment's new-post flags (a bit per post tab): the post tab's dot shows while any is set. */
    private final BroadcastReceiver mFeedRedDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra(FeedFragment.EXTRA_KEY_RED_DOT_FLAG, 0);
            setTabUnread(Tab.Post, (flag & FeedFragment.RED_DOT_FLAG_MASK) != 0);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mTabBar = findViewById(android.R.id.tabhost);
        mTabs.addAll(Tab.bottomTabs());
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final Tab tab : mTabs) {
            View indicator = inflater.inflate(R.layout.item_main_tab, mTabBar, false);
            ((TextView) indicator.findViewById(R.id.tv_tab)).setText(tab.titleRes);
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab == mCurrentTab) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab.value());
                        if (fragment instanceof TabClickListener) {
                            ((TabClickListener) fragment).onTabClick();
                        }
                    } else {
                        selectTab(tab);
                    }
                }
            });
            mTabBar.addView(indicator);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mFeedRedDotReceiver,
                new IntentFilter(FeedFragment.ACTION_UPDATE_RED_DOT_VISIBLE));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFeedRedDotReceiver);
        super.onDestroy();
    }

    /** Shows the tab's page (made on first use) and hides the others. */
    private void selectTab(Tab tab) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Tab other : mTabs) {
            Fragment fragment = manager.findFragmentByTag(other.value());
            if (other != tab && fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        Fragment page = manager.findFragmentByTag(tab.value());
        if (page == null) {
            page = manager.getFragmentFactory().instantiate(getClassLoader(), tab.fragmentClass.getName());
            transaction.add(R.id.container, page, tab.value());
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = tab;
        // A page that loads only while shown with its user-visible hint (PersonalPageFragment) gets
        // that state once the screen is on, also when the screen opens on it.
        final Fragment shown = page;
        mTabBar.post(new Runnable() {
            @Override
            public void run() {
                if (shown.isAdded() && !shown.isHidden()) {
                    shown.setUserVisibleHint(true);
                }
            }
        });
        for (int i = 0; i < mTabs.size(); i++) {
            mTabBar.getChildAt(i).setSelected(mTabs.get(i) == tab);
        }
        updateUnread();
    }

    @Override
    protected void initData() {
        if (PreferenceStore.instance().getBoolean("recommend_follow", false)) {
            // a new account is offered users to follow first
            ARouter.getInstance().build("/user/recommend/follow").navigation(this);
        }
        if (AccountManager.getInstance().isLogin()) {
            // the account's 1v1 state (call room, price, privilege) that the 1v1 screens read
            OneVsOneConfig.checkOneVsOneAnchorStatus(null);
        }
        enterTab(getIntent());
        updateUnread();
        AppNavigator.restartUploadServiceIfHasVideoWaiting(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        enterTab(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the tabs' pages and the pages they hold (a list opens its detail from this screen).
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            page.onActivityResult(requestCode, resultCode, data);
            for (Fragment held : page.getChildFragmentManager().getFragments()) {
                held.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shows the tab named by the intent's "tab" extra (home when none) and hands "subTab" to it; a
     * push's or link's route handed over as the intent's data (SplashActivity) is opened over it.
     */
    public void enterTab(Intent intent) {
        Uri target = intent == null ? null : intent.getData();
        if (target != null && !"/home/tab".equals(target.getPath())) {
            ARouter.getInstance().build(target).navigation(this);
        }
        String tabName = intent == null ? null : intent.getStringExtra("tab");
        if (tabName == null && target != null && target.isHierarchical()) {
            // the last "tab" of the link, as the router takes it (a push's link names home first)
            List<String> tabNames = target.getQueryParameters("tab");
            tabName = tabNames.isEmpty() ? null : tabNames.get(tabNames.size() - 1);
        }
        final String subTab = intent == null ? null : intent.getStringExtra("subTab");
        Tab tab = Tab.of(tabName);
        if (tab == null || !mTabs.contains(tab)) {
            // No tab named, or one without a bottom tab here (then it is a page of home).
            tab = Tab.Home;
        }
        selectTab(tab);
        if (!TextUtils.isEmpty(subTab)) {
            final String tag = tab.value();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof TabSelectListener) {
                        ((TabSelectListener) fragment).onTabIndexSelected(subTab);
                    }
                }
            });
        }
    }

    public void updateMessageUnreadCount() {
        setTabUnread(Tab.Message, PreferenceStore.instance().getInt("message_unread", 0) > 0);
    }

    public void updateFollowVideoUnread(boolean unread) {
        setTabUnread(Tab.Follow, unread);
    }

    public void updateLiveFollowUnread(boolean unread) {
        setTabUnread(Tab.Follow, unread);
    }

    private void updateUnread() {
        updateMessageUnreadCount();
        setTabUnread(Tab.Follow, PreferenceStore.instance().getInt("follow_video_unread", 0) > 0
                || PreferenceStore.instance().getInt("follow_live_unread", 0) > 0);
    }

    private void setTabUnread(Tab tab, boolean unread) {
        int index = mTabs.indexOf(tab);
        if (mTabBar == null || index < 0) {
            return;
        }
        View dot = mTabBar.getChildAt(index).findViewById(R.id.iv_unread);
        dot.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    /** Opens the post editor; it needs a signed-in user. */
    public void toPublishFeed() {
        if (!AppNavigator.isLogin()) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(this, 0);
            return;
        }
        ARouter.getInstance().build("/feed/publish").withTransition(R.anim.roll_up, R.anim.still_when_down).navigation(this);
    }

    /**
     * The one-to-one entry: a signed-in user without a gender picks one first; otherwise the chat
     * list opens.
     */
    public void startOvoDistinguishGender() {
        if (!AppNavigator.isLogin()) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(this, 0);
            return;
        }
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        if (user != null && user.isUndefined()) {
            ARouter.getInstance().build("/live/gender/picker").navigation(this);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("tab", Tab.Chat.value());
        enterTab(intent);
    }
}
