/*
 * Shows withdrawal records in a two-tab pager: tab 0 holds the withdrawal record and tab 1 the
 * exchange record, each a WithdrawRecordFragment created for its position. initView builds the
 * pager adapter, then a tab strip whose title taps move the pager, and binds the strip to the
 * pager so swipes move the indicator too. onCreate sets a transparent window background and
 * attaches the edge-swipe gesture after the base class has created the screen. setTipsInfo shows a
 * message line that opens a web page when tapped, but only when a non-empty url is given.
 */
package qsbk.app.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.pay.R;

/**
 * 提现记录界面
 */
@Route(path = "/pay/withdraw/record")
public class WithdrawRecordActivity extends BaseActivity {

    /**
     * Protected, so subclasses can reach the pager; the tab click listeners and the indicator
     * binding in initView both drive it.
     */
    protected ViewPager mPager;
    private MagicIndicator mTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_record_activity;
    }

    @Override
    protected void initData() {
    }

    /**
     * Page count and fragments come from the activity's protected getPageCount and
     * getPageFragment, so a subclass can change the pages without touching this adapter. The page
     * change callbacks are empty and do nothing.
     */
    protected class WithdrawPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public WithdrawPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        /* 初始化Page */
        @Override
        public Fragment getItem(int position) {
            // Called by the pager when it needs the fragment for a position; the fragment is built
            // fresh from the position each time.
            return getPageFragment(position);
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
     * The position passed here is the tab index: 0 for the withdrawal record, 1 for the exchange
     * record.
     */
    protected Fragment getPageFragment(int position) {
        return WithdrawRecordFragment.newInstance(position);
    }

    /**
     * Must match the tab strip's getCount, which returns a fixed 2; changing one without the other
     * leaves tabs and pages out of step.
     */
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.withdraw_record_title));

        WithdrawPagerAdapter adapter = new WithdrawPagerAdapter(getSupportFragmentManager());
        mPager = $(R.id.pager);
        mPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive at once, so switching between the two tabs does not
        // rebuild either fragment.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(adapter);

        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(getActivity());
                // The view id is set to the tab index, so each title can be found by its position.
                simplePagerTitleView.setId(index);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.remix_color_3));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.remix_color_1));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // The final index captured above makes each title jump the pager to its
                        // own page.
                        mPager.setCurrentItem(index);
                    }
                });
                // Uses the getPageTitle method defined further down in this adapter.
                simplePagerTitleView.setText(getPageTitle(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Equal 5dp height and width with a 3dp corner radius draw the indicator as a
                // small rounded mark under the selected title.
                indicator.setLineHeight(ScreenUtils.dp2Px(5));
                indicator.setLineWidth(ScreenUtils.dp2Px(5));
                indicator.setRoundRadius(ScreenUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.remix_color_1));
                return indicator;
            }

            // Index 0 gives the withdrawal record title, and any other index gives the exchange
            // record title.
            public CharSequence getPageTitle(int index) {
                if (index == 0){
                    return getString(R.string.pay_withdraw_record);
                } else {
                    return getString(R.string.pay_exchange_record);
                }
            }
        };

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        mTabs = (MagicIndicator) findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);

        // Links the tab strip to the pager so that swiping pages also moves the indicator and the
        // selected title.
        MagicIndicatorHelper.bind(mTabs, mPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window already exists.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    /* 设置页面的信息 */
    public void setTipsInfo(String msg, final String info_url) {
        // 设置控件的显示
        TextView tv_info_msg = $(R.id.tv_info_msg);
        // The null check means a layout without this view makes the call do nothing.
        if (tv_info_msg != null) {
            tv_info_msg.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_info_msg, View.VISIBLE);
            tv_info_msg.setText(msg);
            // The click listener is set only when a url is given; a later call with an empty url
            // keeps any listener set by an earlier call.
            if (!TextUtils.isEmpty(info_url))
                tv_info_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // 启动webActivity
                        WebActivity.launch(getActivity(), info_url);
                    }
                });
        }
    }
}
