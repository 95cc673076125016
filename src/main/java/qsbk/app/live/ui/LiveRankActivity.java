/*
 * Shows two gift ranking lists in a swipeable pager, with sent gifts on page 0 and received gifts
 * on page 1, under a pair of tabs. The intent can pick the starting page and pass anchor ranking
 * data, which only the received page gets. Tab clicks move the pager, and the adapter's
 * page-selected callback moves the tab highlight, so both paths end in setPageSelectItem. The
 * window background is transparent, and an edge swipe or the up button closes the screen.
 */
package qsbk.app.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.fragment.GiftRankFragment;

public class LiveRankActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mPager;
    private LinearLayout mTabGiftSendLL;
    private LinearLayout mTabGiftReceiveLL;
    public ImageView iv_up;

    private GiftRankFragment mGiftSendFragment;
    private GiftRankFragment mGiftReceiveFragment;
    private GiftRankData anchorGiftRank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Attaches the edge-swipe gesture that closes the activity.
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_activity;
    }

    /**
     * Uses the pager created in initView, so it must run after it. The tab highlight is set
     * directly because opening on page 0 leaves the pager's item unchanged and fires no selection
     * callback.
     */
    @Override
    protected void initData() {
        int page = 0;
        Intent intent = getIntent();
        if (null != intent) {
            page = intent.getIntExtra("page", 0);
            // Stays null when the extra is missing; the received page is then created with null
            // anchor data.
            anchorGiftRank = (GiftRankData) intent.getSerializableExtra("anchor");
        }
        mPager.setCurrentItem(page);
        setPageSelectItem(page);
    }

    @Override
    protected void initView() {

        iv_up = findViewById(R.id.iv_up);
        iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        mTabGiftSendLL = (LinearLayout) $(R.id.ll_tab_gift_send);
        mTabGiftReceiveLL = (LinearLayout) $(R.id.ll_tab_gift_receive);

        GiftRankPagerAdapter mPagerAdapter = new GiftRankPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // A limit of 2 covers both pages, so neither fragment is destroyed while swiping.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(mPagerAdapter);

        mTabGiftSendLL.setOnClickListener(this);
        mTabGiftReceiveLL.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Only moves the pager; the tab highlight follows through onPageSelected.
        if (v.getId() == R.id.ll_tab_gift_send) {
            mPager.setCurrentItem(0);
        } else if (v.getId() == R.id.ll_tab_gift_receive) {
            mPager.setCurrentItem(1);
        }
    }

    /**
     * Clears both tabs before selecting one, so any position other than 0 or 1 leaves no tab
     * highlighted.
     */
    private void setPageSelectItem(int position) {
        mTabGiftSendLL.setSelected(false);
        mTabGiftReceiveLL.setSelected(false);
        switch (position) {
            case 0:
                mTabGiftSendLL.setSelected(true);
                break;
            case 1:
                mTabGiftReceiveLL.setSelected(true);
                break;
            default:
                break;
        }
    }

    private class GiftRankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public GiftRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates each page's fragment once and hands back the cached instance afterwards. The
         * pages differ in the first argument, 1 or 2, and only page 1 gets the anchor data. Any
         * other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    if (mGiftSendFragment == null) {
                        mGiftSendFragment = (GiftRankFragment) GiftRankFragment.newInstance(1, null, false, 2, null);
                    }
                    fragment = mGiftSendFragment;
                }
                break;
                case 1: {
                    if (mGiftReceiveFragment == null) {
                        mGiftReceiveFragment = (GiftRankFragment) GiftRankFragment.newInstance(2, null, false, 2, anchorGiftRank);
                    }
                    fragment = mGiftReceiveFragment;
                }
                break;
            }
            return fragment;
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
            // Keeps the tab highlight in step with swipes as well as with tab clicks.
            setPageSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
