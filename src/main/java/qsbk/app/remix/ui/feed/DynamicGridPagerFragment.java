/*
 * Builds the tab pager for the dynamic feed. A follow tab comes first only when
 * MainActivity.Tab.Follow.index() is -1, and hot and recommended tabs always follow it. Titles are
 * built with the same test, so titles and fragments line up by position. The camera button hands
 * off to MainActivity to publish a feed. The follow tab's red dot is toggled by fragment class.
 */
package qsbk.app.remix.ui.feed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.MainActivity;

public class DynamicGridPagerFragment extends BaseGridPagerFragment {

    @Override
    protected BaseFragment[] getTabFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        // The follow tab is added only when Tab.Follow.index() is -1. getTabStrings repeats this
        // exact test, so each title matches its fragment by index.
        if (MainActivity.Tab.Follow.index() == -1) {
            fragments.add(new FollowVideoFragment());
        }
        fragments.add(new HotGridFragment());
        fragments.add(new RecommendVideoFragment());
        return fragments.toArray(new BaseFragment[0]);
    }

    @NonNull
    @Override
    protected String[] getTabStrings() {
        List<String> titles = new ArrayList<>();
        if (MainActivity.Tab.Follow.index() == -1) {
            titles.add(getString(R.string.grid_pager_follow));
        }
        titles.add(getString(R.string.choose));
        titles.add(getString(R.string.near));
        return titles.toArray(new String[0]);
    }

    @Override
    protected int defaultShowPage() {
        // Index 1 depends on the tab count. With the follow tab there are three tabs, so
        // HotGridFragment opens. Without it there are two, so RecommendVideoFragment opens.
        return 1;
    }

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.iv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                FragmentActivity activity = getActivity();
                // Publishing is reached only when the host is MainActivity. In any other activity
                // the tap goes no further than the two calls above.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).toPublishFeed();
                }
            }
        });
    }

    public void updateFollowUnread(boolean showRedDot) {
        // The tab is found by FollowVideoFragment's class, which is only in this pager when
        // Tab.Follow.index() is -1.
        setPagerTitleRedDotVisible(FollowVideoFragment.class, showRedDot);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dynamic_fragment_grid_pager;
    }
}
