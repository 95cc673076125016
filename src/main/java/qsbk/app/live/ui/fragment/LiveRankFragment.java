/*
 * Hosts two gift ranking pages, sent and received, in a ViewPager with two tab text views above
 * it. Tab clicks and page swipes both go through setPageSelectItem, so the selected tab matches
 * the page either way. initView builds the adapter, which also listens for page changes, and
 * initData then opens the first page. Visibility changes of this fragment are passed on to both
 * page fragments through setUserVisibleHint.
 */
package qsbk.app.live.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.TabIndexable;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class LiveRankFragment extends BaseFragment implements TabIndexable {
    private ViewPager mPager;
    private TextView mSend;
    private TextView mReceiver;
    /**
     * Page fragments are created on first request in getItem and reused after that.
     */
    private GiftRankFragment mGiftReceiveFragment;
    private GiftRankFragment mGiftSendFragment;
    /**
     * Ranking data handed to the receive page when getItem first creates it.
     */
    private GiftRankData anchorGiftRank;

    public LiveRankFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_fragment;
    }

    @Override
    protected void initData() {
        // Sets the pager and the tab state to the sent page. setPageSelectItem is called directly
        // so the sent tab is marked even if no page change is reported for the starting page.
        mPager.setCurrentItem(0);
        setPageSelectItem(0);
    }

    @Override
    protected void initView() {
        mSend = (TextView) findViewById(R.id.week_rank_sended);
        mReceiver = (TextView) findViewById(R.id.week_rank_received);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Tab state is set before the page is switched; the onPageSelected callback then
                // sets it again to the same value.
                setPageSelectItem(0);
                mPager.setCurrentItem(0);
            }
        });
        mReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                setPageSelectItem(1);
                mPager.setCurrentItem(1);
            }
        });
        LiveRankPagerAdapter pagerAdapter = new LiveRankPagerAdapter(getChildFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild the other
        // ranking.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(pagerAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mPager != null) {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null) {
                // instantiateItem returns the page fragment for each position, creating it through
                // getItem if needed. Each page is told it is hidden whenever this fragment is not
                // visible to the user.
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((Fragment) adapter.instantiateItem(mPager, i)).onHiddenChanged(!isVisibleToUser);
                }
            }
        }
    }

    @Override
    public String getTabIndex() {
        return "rank";
    }

    private class LiveRankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public LiveRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            switch (position) {
                case 0:
                    if(mGiftSendFragment == null) mGiftSendFragment = (GiftRankFragment) GiftRankFragment.newInstance(1, null, false, 2, null);
                    result = mGiftSendFragment;
                    break;
                case 1:
                    // The send page at position 0 is built with type 1 and no rank data. The
                    // receive page uses type 2 and is given anchorGiftRank; the other arguments
                    // match between the two.
                    if(mGiftReceiveFragment == null) mGiftReceiveFragment = (GiftRankFragment) GiftRankFragment.newInstance(2, null, false, 2, anchorGiftRank);
                    result = mGiftReceiveFragment;
                    break;
            }
            // Positions other than 0 and 1 return null, which a getCount of 2 keeps from being
            // asked.
            return result;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private void setPageSelectItem(int position) {
        // Both tabs are cleared first, so exactly one is selected for position 0 or 1 and none for
        // any other position.
        mSend.setSelected(false);
        mReceiver.setSelected(false);
        switch (position) {
            case 0:
                mSend.setSelected(true);
                break;
            case 1:
                mReceiver.setSelected(true);
                break;
        }
    }
}
