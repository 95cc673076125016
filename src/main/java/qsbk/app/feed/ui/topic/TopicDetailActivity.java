/*
 * Shows one topic: a header with its title, introduction and blurred picture above two tabs of
 * TopicFeedFragment pages, hot first and new second. initView binds the views and polls until the
 * title bar has a height, then lays the header out around it. initData depends on those views: it
 * reads the topic from the intent, closes the screen if there is none, then installs the pager and
 * an AppBarLayout offset listener. That listener drives mEnableRefresh and mChangeTitle, allowing
 * pull-to-refresh in the pages only near full expansion and swapping the title bar between a
 * transparent and a white style as the header collapses.
 */
package qsbk.app.feed.ui.topic;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.PagerSlidingTabStrip;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Topic;

public class TopicDetailActivity extends BaseActivity {
    private TopicPagerAdapter mAdapter;
    private AppBarLayout mAppBarLayout;
    private ImageView mBackIv;
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;
    /**
     * Height in pixels of the title bar, or 0 until it has been measured; the offset listener
     * skips the title logic while it is 0.
     */
    private int mTitleHeight;
    private FrameLayout mTitleLayout;
    private TextView mTitleTv;
    private Topic mTopic;
    private int mTopicHeight;
    private TextView mTopicIntro;
    private FrameLayout mTopicLayout;
    private TextView mTopicName;
    private SimpleDraweeView mTopicPic;
    /**
     * Last state pushed to the pages, so the offset listener calls enableRefresh only when the
     * state changes.
     */
    private boolean mEnableRefresh = true;
    /**
     * True while the title bar shows its solid white style.
     */
    private boolean mChangeTitle = false;

    /**
     * instantiateItem returns the fragment the FragmentManager already holds for a position, or
     * creates one through getItem. This reaches both pages even when only one has been shown. The
     * flag changes only if a TopicFeedFragment is found.
     */
    private void enableRefresh(boolean enable) {
        for (int i = 0; i < this.mAdapter.getCount() ; i++) {
            Object itemExists = this.mAdapter.instantiateItem(this.mPager, i);
            if (itemExists instanceof TopicFeedFragment) {
                mEnableRefresh = enable;
                TopicFeedFragment fragment = (TopicFeedFragment) itemExists;
                fragment.enableRefresh(mEnableRefresh);
            }
        }
    }

    private class TopicPagerAdapter extends FragmentPagerAdapter {
        TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 loads the hotest ordering; every other position loads newest, matching
            // the tab titles below.
            if (i == 0) {
                return TopicFeedFragment.newInstance(TopicDetailActivity.this.mTopic, "hotest");
            }
            return TopicFeedFragment.newInstance(TopicDetailActivity.this.mTopic, "newest");
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            if (i == 0) {
                return TopicDetailActivity.this.getString(R.string.feed_hot);
            }
            return TopicDetailActivity.this.getString(R.string.feed_new);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }


    @Override
    protected void initData() {
        if (getIntent() != null) {
            this.mTopic = (Topic) getIntent().getSerializableExtra("topic");
        }
        // Without a topic there is nothing to show, so the screen closes before any view is
        // filled.
        if (this.mTopic == null) {
            finish();
            return;
        }
        setTitle("# " + this.mTopic.title);
        this.mTopicName.setText("# " + this.mTopic.title);
        this.mTopicIntro.setText(this.mTopic.introduce);
        AppHelper.getInstance().getImageProvider().loadBlurImage(this.mTopicPic, this.mTopic.pic, 1, 1);
        AppHelper.getInstance().getUserInfoProvider().getStatService().setPageName(this, getString(R.string.feed_topic_detail));
        JSONObject properties = new JSONObject();
        try {
            properties.put("topicId", this.mTopic.id);
            properties.put("topicTitle", this.mTopic.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().setPageVariable(this, properties);
        this.mAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        this.mPager.setAdapter(this.mAdapter);
        // With two pages, a limit of 1 keeps both fragments alive while the user switches tabs.
        this.mPager.setOffscreenPageLimit(1);
        this.mTabs.setViewPager(this.mPager, null);
        this.mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                Logger.d("devuser", "offset: " + offset);
                // The offset is 0 when fully expanded and grows more negative while collapsing.
                // Refresh stays on only within 4dp of full expansion, so a pull gesture does not
                // compete with expanding the header.
                if (offset > (-ScreenUtils.dp2Px(4))) {
                    if (!TopicDetailActivity.this.mEnableRefresh) {
                        TopicDetailActivity.this.enableRefresh(true);
                    }
                } else if (TopicDetailActivity.this.mEnableRefresh) {
                    TopicDetailActivity.this.enableRefresh(false);
                }
                if (TopicDetailActivity.this.mTitleHeight <= 0) {
                    return;
                }
                // Uses separate thresholds, with a 10dp gap, so the style does not flicker near
                // the edge. For example, with a 150px title, a 600px header and 3px per dp, it
                // turns white at offset -420 or below and goes back to transparent above -390.
                if (!TopicDetailActivity.this.mChangeTitle && offset <= (TopicDetailActivity.this.mTitleHeight - TopicDetailActivity.this.mTopicHeight) + ScreenUtils.dp2Px(10)) {
                    TopicDetailActivity.this.mChangeTitle = true;
                    TopicDetailActivity.this.mTitleTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(TopicDetailActivity.this.mTitleTv, View.VISIBLE);
                    TopicDetailActivity.this.mBackIv.setImageResource(R.drawable.back_black_normal);
                    TopicDetailActivity.this.mTitleLayout.setBackgroundResource(R.color.white);
                } else if (TopicDetailActivity.this.mChangeTitle && offset > (TopicDetailActivity.this.mTitleHeight - TopicDetailActivity.this.mTopicHeight) + ScreenUtils.dp2Px(20)) {
                    TopicDetailActivity.this.mChangeTitle = false;
                    TopicDetailActivity.this.mTitleTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(TopicDetailActivity.this.mTitleTv, View.GONE);
                    TopicDetailActivity.this.mBackIv.setImageResource(R.drawable.back_white_normal);
                    TopicDetailActivity.this.mTitleLayout.setBackgroundResource(R.color.transparent);
                }
            }
        });
    }


    @Override
    protected void initView() {
        setUp();
        this.mTopicName = (TextView) $(R.id.topic_name);
        this.mTopicIntro = (TextView) $(R.id.topic_intro);
        this.mTopicPic = (SimpleDraweeView) $(R.id.topic_pic);
        this.mAppBarLayout = (AppBarLayout) $(R.id.appbar_layout);
        this.mTopicLayout = (FrameLayout) $(R.id.topic_layout);
        this.mTitleLayout = (FrameLayout) $(R.id.layout_title);
        this.mTitleTv = (TextView) $(R.id.tv_title);
        this.mBackIv = (ImageView) $(R.id.iv_up);
        this.mTabs = (PagerSlidingTabStrip) $(R.id.tab);
        this.mPager = (ViewPager) $(R.id.pager);
        this.mTabs.setDividerColorResource(R.color.transparent);
        this.mTabs.setIndicatorColorResource(R.color.main_color);
        this.mTabs.setIndicatorHeight(ScreenUtils.dp2Px(4));
        this.mTabs.setIndicatorWidthPadding(ScreenUtils.dp2Px(36));
        this.mTabs.setSelectedTabTextColor(Color.parseColor("#353535"));
        this.mTabs.setTabPaddingLeftRight(ScreenUtils.dp2Px(10));
        this.mTabs.setTextColor(Color.parseColor("#909090"));
        this.mTabs.setTextSize(ScreenUtils.dp2Px(14));
        this.mTabs.setSelectedTextSize(ScreenUtils.dp2Px(18));
        this.mTabs.setUnderlineColorResource(R.color.transparent);
        // Style 1 is Typeface.BOLD.
        this.mTabs.setTypeface(null, 1);
        // Retry until the title layout has been measured.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TopicDetailActivity.this.mTitleHeight = TopicDetailActivity.this.mTitleLayout.getHeight();
                if (TopicDetailActivity.this.mTitleHeight > 0) {
                    TopicDetailActivity.this.mTopicHeight = TopicDetailActivity.this.mTopicLayout.getHeight();
                    // The picture is sized to the measured header, the tabs get a top margin equal
                    // to the title height, and the header a matching negative bottom margin;
                    // requestLayout applies the new params.
                    TopicDetailActivity.this.mTopicPic.getLayoutParams().height = TopicDetailActivity.this.mTopicHeight;
                    ((AppBarLayout.LayoutParams) TopicDetailActivity.this.mTabs.getLayoutParams()).topMargin = TopicDetailActivity.this.mTitleHeight;
                    ((AppBarLayout.LayoutParams) TopicDetailActivity.this.mTopicLayout.getLayoutParams()).bottomMargin = -TopicDetailActivity.this.mTitleHeight;
                    TopicDetailActivity.this.mAppBarLayout.requestLayout();
                    return;
                }
                TopicDetailActivity.this.postDelayed(this, 100L);
            }
        }, 100L);
        // Paired with isStatusBarTransparent returning true, so the title bar content is not
        // hidden under the status bar.
        AppHelper.addSupportForTransparentStatusBar(this.mTitleLayout);
        Slidr.attach(this, AppHelper.getSlidrConfig());
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        findViewById(R.id.iv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Opens the general publish route with the current topic preset, using a roll-up
                // transition.
                ARouter.getInstance().build("/feed/publish").withSerializable("topic", TopicDetailActivity.this.mTopic).withTransition(R.anim.roll_up, R.anim.still_when_down).navigation();
            }
        });
    }


    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
