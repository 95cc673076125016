/*
 * Shows a two-tab level screen: the first tab holds a LiveUserLevelFragment and the second a
 * LiveAnchorLevelFragment. initView builds the ViewPager and a MagicIndicator tab strip, and
 * initData then attaches the fragment adapter to that pager. Both the tab navigator and
 * LevelPagerAdapter report a count of 2, so the tab indexes and page positions line up.
 * MagicIndicatorHelper.bind joins the strip to the pager, so swipes move the indicator and taps on
 * a title move the pager. The activity can also be opened through the router path "/live/level".
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveAnchorLevelFragment;
import qsbk.app.live.ui.fragment.LiveUserLevelFragment;

/**
 * 等级介绍页
 */
@Route(path = "/live/level")
public class LiveUserLevelActivity extends BaseActivity
{
    /**
     * Created in initData, so it is null until then, and it serves the pages of mPager.
     */
    private LevelPagerAdapter mAdapter;
    private ViewPager         mPager;
    private MagicIndicator    mTabs;

    @Override
    protected int getLayoutId()
    {
        return R.layout.live_user_exp_activity;
    }

    @Override
    protected void initData()
    {
        // Depends on mPager having been set by initView; if initData ran first, setAdapter would
        // throw a NullPointerException.
        mAdapter = new LevelPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void initView()
    {
        setUp();
        setTitle(getString(R.string.live_user_level_title));

        mPager = (ViewPager)findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        mPager.setOffscreenPageLimit(2);

        // Supplies the tab strip with one indicator and one title view per index, for indexes 0
        // and 1 as getCount returns.
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context)
            {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Equal 5dp height and width with a 3dp corner radius give a small rounded mark
                // instead of a full underline.
                indicator.setLineHeight(ScreenUtils.dp2Px(5));
                indicator.setLineWidth(ScreenUtils.dp2Px(5));
                indicator.setRoundRadius(ScreenUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.remix_color_1));
                return indicator;
            }

            // Position 0 gives the user-level title and every other position gives the
            // anchor-level title, which matches the order in LevelPagerAdapter.getItem.
            public CharSequence getPageTitle(int position)
            {
                if(position == 0){
                    return getString(R.string.level_user);
                }
                return getString(R.string.level_anchor);
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index)
            {
                SimplePagerTitleView simplePagerTitleView= new SimplePagerTitleView(getActivity());
                // Each title view takes its page index as its view id, so the two titles get ids 0
                // and 1.
                simplePagerTitleView.setId(index);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.remix_color_3));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.remix_color_1));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    @Instrumented
                    public void onClick(View v)
                    {
                        a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // index is final and captured per title, so tapping the second title
                        // (index 1) moves the pager to the anchor page.
                        mPager.setCurrentItem(index);
                    }
                });
                simplePagerTitleView.setText(getPageTitle(index));
                return simplePagerTitleView;
            }

            @Override
            public int getCount()
            {
                return 2;
            }
        };

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        mTabs = (MagicIndicator) findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);

        // Must come after both mTabs and mPager exist, because it links pager scroll and selection
        // events to the indicator.
        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen underneath show through while Slidr
        // drags this activity away with the edge-swipe config.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment for a position is not already held
     * by the FragmentManager, so each new fragment here is built once per position.
     */
    private class LevelPagerAdapter extends FragmentPagerAdapter
    {
        public LevelPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            if(position == 0){
                return new LiveUserLevelFragment();
            }
            return new LiveAnchorLevelFragment();
        }

        @Override
        public int getCount()
        {
            return 2;
        }
    }
}
