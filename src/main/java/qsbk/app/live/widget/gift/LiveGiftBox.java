/*
 * Builds the live-room gift panel: a tabbed ViewPager with one page per gift category, the
 * viewer's level and experience bar, a send-count selector and a one-time tip pointing at the bag
 * tab. Categories come from the inherited mItems list. Each pager page is rebuilt from scratch in
 * instantiateItem by filtering the category's ordered gift ids through ConfigManager and
 * prepending matching special gifts. Clicking a gift previews the experience it would add on the
 * bar's secondary progress, and requestBalance reloads level data from the server. initGiftBox
 * must run before the refresh, show and type methods, because they use the views and the pager
 * adapter it creates.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.BottomCropScaleType;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.ExpPrgressView;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

/**
 * 直播礼物列表
 */

public class LiveGiftBox extends GiftBox {
    /* Views */
    private GiftPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    protected SimpleDraweeView bgGiftBox;
    private ImageView ivNoble;
    private ExpPrgressView expProgressView;
    private TextView tvUserLevel;
    private TextView tvLevelProgress;
    protected TextView tvExp;
    protected TextView tvSendCount;//礼物数量文本
    private View mGiftBagTips;

    /**
     * Set by setRefreshWhenSelectBag and cleared on the next selection of the bag page (category
     * id 6); that selection then rebuilds every page instead of only clearing gift checks.
     */
    private boolean mRefreshWhenSelectBag = false;

    /**
     * Id of the category on the selected page, written in onPageSelected. show(long) compares
     * against it to skip switching to the page already shown; it starts at 0 until a page is
     * selected.
     */
    private long mCurrentCategoryId;

    /* 等级、经验相关 */
    private int mLevelExpProgress = 0, mLevelExpMax = 100, mLevelExpAdd = 0;

    public LiveGiftBox(Context context) {
        super(context);
    }

    public LiveGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_box;
    }

    /**
     * Falls back to 1 when the label holds anything but digits, e.g. "99" gives 99 while "x9"
     * gives 1.
     */
    public int getSendCount() {
        String count = tvSendCount.getText().toString();
        return TextUtils.isDigitsOnly(count) ? Integer.parseInt(count) : 1;
    }

    @Override
    protected void initGiftBox() {
        bgGiftBox = findViewById(R.id.bg_gift_box);

        expProgressView = findViewById(R.id.expv_user_exp);
        tvLevelProgress = findViewById(R.id.tv_level_progress);
        tvExp = findViewById(R.id.tv_exp);
        tvUserLevel = findViewById(R.id.tv_user_lv);
        ivNoble = findViewById(R.id.iv_noble);
        // The click handler casts the context to LiveBaseActivity, so this box only works inside
        // that activity.
        ivNoble.setVisibility(VISIBLE);
        ivNoble.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                NobleActivity.launch(getContext(), ((LiveBaseActivity)getContext()).getLiveUser());
            }
        });

        mGiftBagTips = findViewById(R.id.gift_bag_tips);
        mAdapter = new GiftPagerAdapter(getGiftType());
        mViewPager = findViewById(R.id.gift_pager);
        // Keeps one neighbour page on each side attached, and those attached children are the ones
        // the selection loop below walks.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the bag page hides the bag tip for good by storing the preference
                // flag, so show() no longer places it.
                mCurrentCategoryId = mItems.get(position).id;

                //Tips提示背包
                if (mCurrentCategoryId == 6 && mGiftBagTips.getVisibility() == VISIBLE) {
                    mGiftBagTips.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(mGiftBagTips, GONE);
                    PreferenceStore.instance().putBoolean("live_gift_bag_tips_showed", true);
                }

                // A pending bag refresh rebuilds all pages through the pager adapter, which
                // answers POSITION_NONE. Otherwise every attached page's grid adapter only clears
                // its check for the current gift.
                if (mRefreshWhenSelectBag && mCurrentCategoryId == 6) {
                    //切换到背包，刷新界面
                    mRefreshWhenSelectBag = false;
                    mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < mViewPager.getChildCount(); i++) {
                        View itemView = mViewPager.getChildAt(i);
                        if (itemView == null) {
                            continue;
                        }
                        View view = itemView.findViewById(R.id.recycler_view);
                        if (view instanceof RecyclerView) {
                            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
                            if (adapter instanceof GiftBoxAdapter) {
                                ((GiftBoxAdapter) adapter).clearGiftCheck(mCurrentGift);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        // The balance switch counts as on only when the stored config value is exactly 1; a
        // missing value reads as 0, i.e. off.
        mBalanceSwitchOn = PreferenceStore.instance().getInt("config_gift_package_on", 0) == 1;

        //礼物数量切换
        tvSendCount = findViewById(R.id.tv_send_count);
        tvSendCount.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                LiveBaseActivity activity = (LiveBaseActivity) getContext();
                // The same tap toggles the count list: it opens it when no popup list is showing
                // and hides the popup otherwise.
                if (!activity.isPopupListViewShowing()) {
                    activity.mGiftSendPresenter.showSendCountOptionList(v);
                } else {
                    activity.hidePopupListView();
                }
            }
        });

        // The background image is loaded one second after setup, with bottom-crop scaling, and
        // only if the config supplies a non-empty URL.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = ConfigManager.instance().getGiftBoxBackground();
                if (!TextUtils.isEmpty(url)) {
                    bgGiftBox.getHierarchy().setActualImageScaleType(BottomCropScaleType.INSTANCE);
                    bgGiftBox.setImageURI(url);
                }
            }
        }, 1000);
    }

    /**
     * @param forceRefresh 强制更新界面
     */
    @Override
    public void notifyDataSetChanged(boolean forceRefresh) {
        // The flag is false when the refresh was applied now and true when it was skipped because
        // the box is hidden or not yet initialised. A forced refresh still pending stays forced.
        mForceRefresh = forceRefresh || mGiftResSyncCompleted && mForceRefresh;
        // With the box shown, a normal refresh only notifies the grid adapter of the current page.
        // A forced one rebuilds every page, because getItemPosition returns POSITION_NONE.
        if (mAdapter != null  && isShowing()) {
            if (!forceRefresh) {
                // Works because instantiateItem tags each page with its position, so the current
                // item index finds the visible page; a page not yet attached yields null and
                // nothing is refreshed.
                View itemView = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                if (itemView != null) {
                    View view = itemView.findViewById(R.id.recycler_view);
                    if (view instanceof RecyclerView) {
                        RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mGiftResSyncCompleted = false;
        } else {
            mGiftResSyncCompleted = true;
        }
    }

    @Override
    public void onGiftItemClick(int position, GiftData data) {
        super.onGiftItemClick(position, data);
        // A deselected gift passes 0, which clears the "+exp" label and the preview on the
        // progress bar.
        onUpdateSendGiftExp(data.selected ? (int) data.getExpr() : 0);
    }

    /**
     * Stores the server's progress and level threshold, then redraws the level label, the bar and
     * the text for the experience still missing.
     */
    public void onUpdateLevel(int exp, int maxExp) {
        mLevelExpProgress = exp;
        mLevelExpMax = maxExp;

        onUpdateLevel();
    }

    public void onUpdateLevel() {
        int level = AppHelper.getInstance().getUserInfoProvider().getLevel();
        LevelTextHelper.setLevelText(tvUserLevel, level, true);

        expProgressView.setMax(mLevelExpMax);
        expProgressView.setProgress(mLevelExpProgress);
        // The secondary progress shows where the bar would land after sending the selected gift,
        // e.g. progress 300 plus a gift worth 50 draws it to 350.
        expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);

        // Experience still needed to reach the next level picks one of three strings. For example,
        // max 150000 and progress 30000 leave 120000, which is at least 10000, so the "wan" string
        // gets formatDecimal(12.0).
        long levelExp = mLevelExpMax - mLevelExpProgress;
        if (levelExp >= 100000000) {
            tvLevelProgress.setText(AppHelper.getString(R.string.live_gift_upgrade_yi,
                    NumberFormatUtils.formatDecimal(levelExp / 100000000f)));
        } else if (levelExp >= 10000) {
            tvLevelProgress.setText(AppHelper.getString(R.string.live_gift_upgrade_wan,
                    NumberFormatUtils.formatDecimal(levelExp / 10000f)));
        } else {
            tvLevelProgress.setText(AppHelper.getString(R.string.live_gift_upgrade, levelExp));
        }

    }

    public void onUpdateSendCount(String count) {
        tvSendCount.setText(count);
    }

    public void onUpdateSendGiftExp(int addExp) {
        // The value is kept in a field so that a later onUpdateLevel redraws the same preview.
        mLevelExpAdd = addExp;
        if (mLevelExpAdd > 0) {
            tvExp.setText(String.format("+%s", mLevelExpAdd));
            expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);
        } else {
            tvExp.setText("");
            expProgressView.setSecondaryProgress(mLevelExpProgress);
        }
    }

    /**
     * Supplies one page per category in mItems. Each page is a paged gift grid with a dot
     * indicator and is built fresh on every instantiation, never reused.
     */
    private class GiftPagerAdapter extends PagerAdapter {
        private int mGiftType;

        public GiftPagerAdapter(int giftType) {
            mGiftType = giftType;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as changed, so notifyDataSetChanged on the pager destroys all pages
            // and re-instantiates them with current gift counts.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.live_gift_box_item, null);
            view.setTag(position);
            final DotView dotView = (DotView) view.findViewById(R.id.dot_view);
            dotView.setDotNormal(R.drawable.live_giftbox_dot_normal);
            dotView.setDotSelected(R.drawable.live_giftbox_dot_selected);
            // Page changes in the grid are posted to the dot view, so the dot count and selection
            // update after the current layout pass.
            final GridPagerLayoutManager gridPagerLayoutManager = new GridPagerLayoutManager(2, 4, 1);
            gridPagerLayoutManager.setOnPageChangeListener(new GridPagerLayoutManager.GridPageChangeListener() {
                @Override
                public void onPageSelect(final int pageIndex) {
                    dotView.post(new Runnable() {
                        @Override
                        public void run() {
                            dotView.setSelectedDot(pageIndex);
                        }
                    });
                }

                @Override
                public void onPageSizeChanged(final int pageSize) {
                    dotView.post(new Runnable() {
                        @Override
                        public void run() {
                            dotView.setDotCount(pageSize);
                        }
                    });
                }
            });
            List<GiftData> datas = new ArrayList<>();
            // An out-of-range position or a null category leaves the list empty, giving an empty
            // grid rather than an exception.
            if (position >= 0 && position < mItems.size()) {
                GiftCategory category = mItems.get(position);
                if (category != null) {
                    ConfigManager configSP = getConfigInstance();
                    if (category.order != null) {
                        // With no gift selected the id 0 stands for no selection, so no gift is
                        // marked selected.
                        long selectedId = mCurrentGift != null ? mCurrentGift.getId() : 0;
                        for (Long giftId : category.order) {
                            GiftData data = configSP.getGiftDataById(giftId);
                            if (data != null) {
                                // Free gifts, and every gift in the bag category, are left out
                                // when their count is zero. If the dropped gift was the selected
                                // one, the selection is cleared and the send button is redrawn.
                                if ((data.isFreeGift() || category.id == 6) && configSP.getGiftCountById(data.getId()) == 0) { //背包
                                    if (data.getId() == selectedId) {
                                        mCurrentGift = null;
                                        setGiftSendBtnBg();
                                    }
                                    continue;
                                }
                                data.selected = data.getId() == selectedId;
                                datas.add(data);
                            }
                        }
                    }

                    // Special gifts whose classify_id matches this category are inserted at the
                    // front. Each one goes to index 0, so a later match ends up before an earlier
                    // one.
                    if (mSpecialGifts != null) {
                        for (GiftData drawBoardGift : mSpecialGifts) {
                            if (drawBoardGift.classify_id == category.id) {
                                GiftData d = configSP.getGiftDataById(drawBoardGift.gd);
                                // The contains check keeps a special gift from appearing twice
                                // when the category's order already lists it.
                                if (d != null && !datas.contains(d)) {
                                    datas.add(0, d);
                                }
                            }
                        }
                    }
                }
            }
            // Every page's grid adapter reports clicks back to this box, so onGiftItemClick sees
            // selections from all categories.
            GiftBoxAdapter adapter = new GiftBoxAdapter(getContext(), datas);
            adapter.setOnGiftItemClickListener(LiveGiftBox.this);
            adapter.setGiftType(mGiftType);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(gridPagerLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            //减弱更新动画
            AppHelper.weakenRecyclerViewAnimations(recyclerView);
            GridPagerSnapHelper gridPageSnapHelper = new GridPagerSnapHelper();
            gridPageSnapHelper.attachToRecyclerView(recyclerView);
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // An out-of-range position yields an empty tab title instead of throwing.
            return position >= 0 && position < mItems.size() ? mItems.get(position).name : "";
        }

        public void setGiftType(int type) {
            mGiftType = type;
        }
    }

    @Override
    protected void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // The send-count selector is shown only while the selected gift can be sent in groups.
        int visibility = mCurrentGift != null && mCurrentGift.canGroupSend() ? VISIBLE : GONE;
        tvSendCount.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(tvSendCount, visibility);
    }

    @Override
    protected void requestBalance() {
        super.requestBalance();
        // Besides the inherited balance request, fetches the viewer's level and experience for the
        // user id of the logged-in user.
        RequestManager.getInstance().get(ApiUrls.USER_EXP, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", AppHelper.getInstance().getUserInfoProvider().getUserId() + "");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Response key "l" is the level, stored in the user provider, "a" the threshold
                // and "e" the current experience; onUpdateLevel then redraws the bar.
                int level = response.getSimpleDataInt("l");
                AppHelper.getInstance().getUserInfoProvider().setLevel(level);
                mLevelExpMax = response.getSimpleDataInt("a");
                mLevelExpProgress = response.getSimpleDataInt("e");
                onUpdateLevel();
            }
        }, "my_level", true);
    }

    @Override
    public void setBalanceView(long coins, long points) {
        super.setBalanceView(coins, points);
        // The level view is redrawn on every balance update so that it stays in step with the
        // balance shown.
        onUpdateLevel();
    }

    @Override
    public void setGiftType(int type) {
        super.setGiftType(type);
        // Passes the type to the pager adapter so that pages built later use it; pages already
        // built keep their old type until they are re-instantiated.
        mAdapter.setGiftType(getGiftType());
    }

    public GiftPagerAdapter getAdapter() {
        return mAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public long getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    /**
     * Switches to the first page whose category id matches. If the id is already current or no
     * category matches, the page stays unchanged.
     */
    public void show(long categoryId) {
        super.show();
        if (mCurrentCategoryId != categoryId) {
            for (int i = 0; i < mItems.size(); i++) {
                if (categoryId == mItems.get(i).id) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();

        //tips
        if (!PreferenceStore.instance().getBoolean("live_gift_bag_tips_showed", false)) {
            // Only the first bag category with a non-empty gift order gets the tip; an empty bag
            // category is skipped.
            for (int i = 0; i < mItems.size(); i++) {
                GiftCategory category = mItems.get(i);
                if (category.id == 6) {
                    if (category.order == null || category.order.isEmpty()) {
                        continue;
                    }

                    // The TabLayout's first child is its tab strip, and its child at index i is
                    // the tab drawn for page i.
                    final View tabView = ((ViewGroup)mTabLayout.getChildAt(0)).getChildAt(i);
                    // The 100 ms delay lets the tabs lay out, so getLocationOnScreen returns real
                    // coordinates.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tabView == null) {
                                return;
                            }

                            int[] location = new int[2];
                            tabView.getLocationOnScreen(location);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGiftBagTips.getLayoutParams();
                            // The tip starts 8dp left of the tab. Its bottom margin, measured up
                            // from the bottom of the screen, puts the tip's bottom edge 10dp below
                            // the tab's top.
                            params.leftMargin = location[0] - ScreenUtils.dp2Px(8);

                            params.bottomMargin =  ScreenUtils.getScreenExactHeight() - location[1] - ScreenUtils.dp2Px(10);
                            mGiftBagTips.setLayoutParams(params);
                            mGiftBagTips.setVisibility(VISIBLE);
                            VdsAgent.onSetViewVisibility(mGiftBagTips, VISIBLE);
                        }
                    }, 100);
                    break;
                }
            }
        }
    }

    /**
     * 下次切换到背包时刷新界面
     */
    public void setRefreshWhenSelectBag() {
        mRefreshWhenSelectBag = true;
    }

    @Override
    public void switchBgCorner(boolean isFullScreen) {
        // Full screen uses the drawable background; otherwise the plain color resource is used.
        bgGiftBox.setBackgroundResource(isFullScreen ? R.drawable.live_gift_box_bg : R.color.live_gift_box_bg);
    }
}
