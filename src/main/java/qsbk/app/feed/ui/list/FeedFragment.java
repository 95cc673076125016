/*
 * Feed home screen: a pager of three list tabs (follow, featured, all) with a publish button, a
 * gender filter popup and red dots on tab titles. While the user is logged in and the screen is
 * visible, it polls the notice API with each tab's last saved position and reschedules itself
 * after the server-given interval; each poll sets or clears one bit per tab in mRedDotFlag. A
 * successful load in a tab clears that tab's dot and bit. Every update of the flag is sent as a
 * local broadcast carrying the whole flag as an extra.
 */
package qsbk.app.feed.ui.list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.feed.R;
import qsbk.app.live.util.PopupWindowHelper;

public class FeedFragment extends BaseGridPagerFragment {
    public static final String ACTION_UPDATE_RED_DOT_VISIBLE = "qsbk.app.feed.red_dot.update";
    public static final String EXTRA_KEY_RED_DOT_FLAG = "qsbk.app.feed.red_dot.flag";

    /**
     * One bit per tab; MASK covers all three, e.g. 0x05 means follow and all both have new items.
     */
    public static final int RED_DOT_FLAG_FOLLOW = 0x01;
    public static final int RED_DOT_FLAG_FEAT = 0x02;
    public static final int RED_DOT_FLAG_ALL = 0x04;
    public static final int RED_DOT_FLAG_MASK = 0x07;

    private static final String TAG = "FeedFragment";

    // 0x001 - 关注
    // 0x002 - 精选
    // 0x004 - 全部
    private int mRedDotFlag = 0x000;

    private ImageView mFilterImgView;
    /**
     * Gender filter read by each list tab when building its request; A means no filter.
     */
    public String mGender = "A";

    /**
     * Seconds between notice polls; replaced by the server's duration after each successful poll.
     */
    private long mCheckRedDotInterval = 60L;

    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            a_2.onClick(v);
            VdsAgent.onClick(this, v);
            String gender;
            if (v.getId() == R.id.btn_filter_female) {
                gender = "M";
            } else if (v.getId() == R.id.btn_filter_male) {
                gender = "F";
            } else {
                gender = "A";
            }

            filter(gender);
        }
    };

    /**
     * Asks the notice API whether each tab has items newer than its saved position, sending 0 for
     * a tab that has never saved one.
     */
    private void checkRedDot() {
        RequestManager.getInstance().get(ApiUrls.FEED_NOTICE,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("jx_pos", PreferenceStore.instance().getString("feed_jingxuan", "0"));
                        params.put("follow_pos", PreferenceStore.instance().getString("feed_follow", "0"));
                        params.put("all_pos", PreferenceStore.instance().getString("feed_newest", "0"));

                        return params;
                    }

                    @Override
                    public void onFinished() {
                        // Queues the next poll; the interval is in seconds, e.g. 60 becomes 60000
                        // ms.
                        postDelayed(mCheckRedDotRunnable, mCheckRedDotInterval * 1000L);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        mCheckRedDotInterval = response.getSimpleDataLong("duration");

                        int tabCount = getPageCount();
                        // Walks every pager page and updates its bit and title dot by the
                        // fragment's type; a page of any other type gets its dot hidden and no bit
                        // changed.
                        for (int i = 0; i < tabCount; ++i) {
                            Fragment fragment = getFragmentFromViewPagerAdapter(i);
                            boolean dot = false;
                            if (fragment instanceof FeedFollowListFragment) {
                                // follow
                                dot = response.getSimpleDataInt("follow_new") > 0;
                                // e.g. follow_new of 3 sets bit 0x01, while 0 clears it with AND
                                // NOT and leaves the other bits as they were.
                                if (dot) {
                                    mRedDotFlag = mRedDotFlag | RED_DOT_FLAG_FOLLOW;
                                } else {
                                    mRedDotFlag = mRedDotFlag & (~RED_DOT_FLAG_FOLLOW);
                                }
                            } else if (fragment instanceof FeedHotListFragment) {
                                // hot
                                dot = response.getSimpleDataInt("jx_new") > 0;
                                if (dot) {
                                    mRedDotFlag = mRedDotFlag | RED_DOT_FLAG_FEAT;
                                } else {
                                    mRedDotFlag = mRedDotFlag & (~RED_DOT_FLAG_FEAT);
                                }
                            } else if (fragment instanceof FeedNewListFragment) {
                                // all
                                dot = response.getSimpleDataInt("all_new") > 0;
                                if (dot) {
                                    mRedDotFlag = mRedDotFlag | RED_DOT_FLAG_ALL;
                                } else {
                                    mRedDotFlag = mRedDotFlag & (~RED_DOT_FLAG_ALL);
                                }
                            }
                            setPagerTitleRedDotVisible(i, dot);
                        }

                        // Sent once, after all tabs are processed, with the combined flag.
                        notifyMainPageRedDot();
                    }
                },
                "feed_red_dot",
                true);
    }

    private void checkRedDotIfRequired() {
        // Drops any queued poll before deciding whether to start one now; every lifecycle callback
        // below and the runnable route through here.
        removeDelayed(mCheckRedDotRunnable);

        if (AppHelper.getInstance().getUserInfoProvider().isLogin() && getUserVisibleHint()) {
            checkRedDot();
        }
    }

    @Override
    protected int defaultShowPage() {
        // Opens on page 1, the featured tab.
        return 1;
    }

    /**
     * Stores the choice read by the list tabs, swaps the filter icon, closes the popup and
     * force-refreshes only the visible tab; other tabs pick up mGender on their next request.
     */
    private void filter(String gender) {
        mGender = gender;
        if (TextUtils.equals(mGender, "F")) {
            mFilterImgView.setImageResource(R.drawable.feed_list_filter_male);
        } else if (TextUtils.equals(mGender, "M")) {
            mFilterImgView.setImageResource(R.drawable.feed_list_filter_female);
        } else {
            mFilterImgView.setImageResource(R.drawable.feed_list_filter_none);
        }

        PopupWindowHelper.getInstance().dismiss();

        // refresh
        Fragment fragment = getCurrentFragmentFromViewPagerAdapter();
        if (fragment instanceof FeedBaseListFragment) {
            ((FeedBaseListFragment) fragment).forceRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_grid_pager_fragment;
    }

    @Override
    @NonNull
    protected BaseFragment[] getTabFragments() {
        // Tab indexes must match both the array order returned below and the switch in
        // mFeedListCallback, since the callback clears dots by index.
        FeedBaseListFragment followFragment = new FeedFollowListFragment();
        followFragment.setTabIndex(0);
        followFragment.setCallback(mFeedListCallback);

        FeedBaseListFragment hotFragment = new FeedHotListFragment();
        hotFragment.setTabIndex(1);
        hotFragment.setCallback(mFeedListCallback);

        FeedBaseListFragment newFragment = new FeedNewListFragment();
        newFragment.setTabIndex(2);
        newFragment.setCallback(mFeedListCallback);

        return new BaseFragment[] {followFragment, hotFragment, newFragment};
    }

    @Override
    @NonNull
    protected String[] getTabStrings() {
        // Titles follow the same order as the fragments from getTabFragments.
        return new String[] {"关注", "精选", "全部"};
    }

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.iv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the publish screen through the router with a roll-up enter animation.
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/feed/publish")
                        .withTransition(R.anim.roll_up, R.anim.still_when_down)
                        .navigation();
            }
        });

        mFilterImgView = (ImageView) findViewById(R.id.iv_filter);
        mFilterImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                showFilterOptions();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkRedDotIfRequired();
    }

    @Override
    public void onPause() {
        super.onPause();
        checkRedDotIfRequired();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRedDotIfRequired();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkRedDotIfRequired();
    }

    private void showFilterOptions() {
        int elevation = 0;

        View view = getLayoutInflater().inflate(R.layout.feed_list_filter_options, null);
        view.findViewById(R.id.btn_filter_none).setOnClickListener(mFilterClickListener);
        view.findViewById(R.id.btn_filter_female).setOnClickListener(mFilterClickListener);
        view.findViewById(R.id.btn_filter_male).setOnClickListener(mFilterClickListener);
        // The popup is 127 by 150 dp, placed 42 dp left of the filter icon, with the 8 dp vertical
        // offset negated above API 23.
        int width = ScreenUtils.dp2Px(127);
        int height = ScreenUtils.dp2Px(150);

        int xOffset = -ScreenUtils.dp2Px(42);
        int yOffset = ScreenUtils.dp2Px(8);
        if (Build.VERSION.SDK_INT > 23) {
            yOffset = -yOffset;
        }

        FragmentActivity activity = getActivity();
        PopupWindowHelper.getInstance()
                .makePopupWindow(activity, width, height, view, 0)
                .showLocationWithAnimation(activity, mFilterImgView, xOffset, yOffset, elevation, true);
    }

    /**
     * Posted after each finished poll; goes through checkRedDotIfRequired so login and visibility
     * are checked again before the next request.
     */
    private Runnable mCheckRedDotRunnable = new Runnable() {
        @Override
        public void run() {
            checkRedDotIfRequired();
        }
    };

    private FeedBaseListFragment.DataSuccessCallback mFeedListCallback = new FeedBaseListFragment.DataSuccessCallback() {
        @Override
        public void onUpdateDataSuccess(int index) {
            setPagerTitleRedDotVisible(index, false);

            // Falls back to the featured bit for any index outside 0 to 2.
            int redDotFlag = RED_DOT_FLAG_FEAT;
            switch (index) {
                case 0:
                    redDotFlag = RED_DOT_FLAG_FOLLOW;
                    break;
                case 1:
                    redDotFlag = RED_DOT_FLAG_FEAT;
                    break;
                case 2:
                    redDotFlag = RED_DOT_FLAG_ALL;
                    break;
            }

            // Clears only this tab's bit, e.g. 0x07 with index 0 becomes 0x06.
            mRedDotFlag = mRedDotFlag & (~redDotFlag);
            notifyMainPageRedDot();
        }
    };

    private void notifyMainPageRedDot() {
        Context context = getContext();
        // getContext returns null while the fragment is detached, so a poll or load finishing then
        // sends no broadcast.
        if (context == null) {
            Logger.e(TAG, "notifyMainPageRedDot: context is null and return immediately");
            return;
        }

        Intent intent = new Intent(ACTION_UPDATE_RED_DOT_VISIBLE);
        intent.putExtra(EXTRA_KEY_RED_DOT_FLAG, mRedDotFlag);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Logger.d(TAG, "notifyMainPageRedDot: mRedDotFlag = %d", mRedDotFlag);
    }
}
