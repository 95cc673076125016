/*
 * Shows, positions and mirrors a draggable decoration widget over a live room. doMenuWidget lazily
 * inflates a two-tab picker, and picking an item calls selectWidget, which inflates a
 * DragFrameLayout into the widget container. Every pick, drag end or text submission is then
 * broadcast by sendLiveWidgetMessage as widget id, type, position as fractions of the free space,
 * and text. Incoming messages of type 226 reach showWidget, which either removes the widget or
 * finds the item in the config by id and reapplies it at the sent fractions. mSelectedWidgetData
 * and widgetView hold the shown widget, and mSelectedWidgetData is null when none is shown.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.ScoreInfo;
import qsbk.app.live.model.ScoreMessage;
import qsbk.app.live.ui.fragment.LiveWidgetFragment;
import qsbk.app.live.widget.DragFrameLayout;

public class LiveWidgetManager extends LivePresenter {
    /**
     * Caches title views by index so that repeated navigator calls return the same view instead of
     * building a new one.
     */
    private SparseArray<IPagerTitleView> mPagerTitleViews = new SparseArray<>();

    private FrameLayout mWidgetContainer;
    private View mWidgetContainerTop;
    private View mWidgetContainerBottom;

    private View mMenuWidget;
    private ViewPager mViewPager;
    private String[] mTabStrings;
    private LiveWidgetFragment[] mTabFragments;

    /**
     * Fixed widget size in pixels; in each axis the container size minus this size is the free
     * travel range used for centring, drag limits and fractional positions.
     */
    private int widgetViewWidth = ScreenUtils.dp2Px(150);
    private int widgetViewHeight = ScreenUtils.dp2Px(75);
    private DragFrameLayout widgetView;
    private EditText widgetEditText;
    /**
     * The widget now shown, or null; selectWidget compares against it and its type to decide
     * whether to rebuild the view.
     */
    private LiveWidgetData mSelectedWidgetData;
    /**
     * Reused when a drag ends, to decide whether the text field's contents go into the broadcast.
     */
    private int mSelectedWidgetType;

    public LiveWidgetManager(Activity activity) {
        super(activity);

        mWidgetContainer = (FrameLayout) findViewById(R.id.live_widget_container);
        if (mWidgetContainer != null) {
            // A tap on the container hides the keyboard and drops the text focus; the focus
            // listener in selectWidget keeps the container clickable only while the text field is
            // focused.
            mWidgetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideSoftInput(getActivity());
                    if(widgetEditText != null){
                        widgetEditText.clearFocus();
                    }
                }
            });
            mWidgetContainer.setClickable(false);

            mWidgetContainerTop = findViewById(R.id.live_widget_container_top);
            mWidgetContainerBottom = findViewById(R.id.live_widget_container_bottom);
        }
    }

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        boolean handled = false;
        // Only type 226 is consumed; any other message is reported as unhandled.
        switch (liveMessage.getMessageType()) {
            case 226:
                showWidget((ScoreMessage) liveMessage);
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void detachActivity() {
        // The delete button's listener checks for this null before sending.
        mActivity = null;
    }

    /**
     * Back is consumed only to hide a visible widget menu; otherwise it is left to the caller.
     */
    public boolean onInterceptBackPressed() {
        if(mMenuWidget != null && mMenuWidget.getVisibility() == View.VISIBLE){
            mMenuWidget.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Returns the cached title for the index, or builds one whose click switches the pager to that
     * page and caches it.
     */
    private IPagerTitleView getPagerTitleView(final int index) {
        if (mPagerTitleViews.get(index) != null) {
            return mPagerTitleViews.get(index);
        }

        ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(getActivity());
        simplePagerTitleView.setId(index);
        simplePagerTitleView.setMinScale(1.0f);
        simplePagerTitleView.setNormalColor(0xff9f9f9f);
        simplePagerTitleView.setSelectedColor(0xff323333);
        simplePagerTitleView.setText(mTabStrings[index]);
        simplePagerTitleView.setTextSize(16);
        simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(index);
            }
        });

        mPagerTitleViews.put(index, simplePagerTitleView);
        return simplePagerTitleView;
    }

    /**
     * The first call inflates the stub, builds both tabs and the indicator, then calls itself
     * once; that second call finds mMenuWidget set and takes the else branch to show the menu. If
     * the stub is missing, nothing happens.
     */
    public void doMenuWidget() {
        if (mMenuWidget == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.live_menu_widget_stub);
            if (viewStub != null) {
                mMenuWidget = viewStub.inflate();
                mViewPager = (ViewPager) mMenuWidget.findViewById(R.id.widget_pager);
                MagicIndicator magicIndicator = (MagicIndicator) mMenuWidget.findViewById(R.id.widget_tab_bar);

                mTabStrings = new String[]{
                        getString(R.string.live_menu_widget_text),
                        getString(R.string.live_menu_widget_pic),
                };

                final LiveWidgetFragment fragmentText = LiveWidgetFragment.newInstance(1);
                final LiveWidgetFragment fragmentPic = LiveWidgetFragment.newInstance(2);
                // Both tabs share this listener, so clearing both before selectWidget flags the
                // chosen item leaves at most one item selected across the tabs; the pick is
                // broadcast at once with empty text.
                LiveWidgetFragment.WidgetSelectedListener widgetSelectedListener = new LiveWidgetFragment.WidgetSelectedListener() {
                    @Override
                    public void onWidgetSelected(LiveWidgetData liveWidgetData, int widgetType) {
                        fragmentText.clearSelected();
                        fragmentPic.clearSelected();
                        selectWidget(liveWidgetData, widgetType);
                        sendLiveWidgetMessage("");
                        fragmentText.notifyDataSetChanged();
                        fragmentPic.notifyDataSetChanged();
                    }
                };
                fragmentText.setWidgetSelectedListener(widgetSelectedListener);
                fragmentPic.setWidgetSelectedListener(widgetSelectedListener);
                mTabFragments = new LiveWidgetFragment[]{fragmentText, fragmentPic};

                CommonNavigator commonNavigator = new CommonNavigator(getActivity());
                commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        return mTabStrings.length;
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                        linePagerIndicator.setMode(2);
                        linePagerIndicator.setLineHeight(ScreenUtils.dp2Px(5));
                        linePagerIndicator.setLineWidth(ScreenUtils.dp2Px(5));
                        linePagerIndicator.setRoundRadius(ScreenUtils.dp2Px(3));
                        linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                        linePagerIndicator.setEndInterpolator(new DecelerateInterpolator());
                        linePagerIndicator.setColors(0xff323333);

                        return linePagerIndicator;
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, int index) {
                        return getPagerTitleView(index);
                    }
                });

                magicIndicator.setNavigator(commonNavigator);
                // Only the visible page's fragment is resumed; the other stays created but paused.
                mViewPager.setAdapter(new WidgetPagerAdapter(getActivity().getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
                MagicIndicatorHelper.bind(magicIndicator, mViewPager);

                // 再调用一次，显示刚加载出来的菜单
                doMenuWidget();
            }
        } else {
            mMenuWidget.setVisibility(View.VISIBLE);
        }
    }

    public void setLiveWidgetVisibility(int visibility) {
        mWidgetContainer.setVisibility(visibility);
    }

    /**
     * Returns the two fragments built in doMenuWidget instead of creating new ones, so their
     * listener and selection state persist.
     */
    private class WidgetPagerAdapter extends FragmentStatePagerAdapter {

        public WidgetPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return mTabFragments[position];
        }

        @Override
        public int getCount() {
            return mTabFragments.length;
        }
    }

    /**
     * The item is always flagged selected, but the view is rebuilt only when the id or type
     * differs from the current one; picking id 5 of type 2 again while it is shown keeps the
     * existing view, its position and its text.
     */
    private void selectWidget(LiveWidgetData widgetData, int widgetType) {
        widgetData.selected = true;
        if (mSelectedWidgetData == null || mSelectedWidgetData.id != widgetData.id || mSelectedWidgetType != widgetType) {
            mSelectedWidgetData = widgetData;
            mSelectedWidgetType = widgetType;
            mWidgetContainer.removeAllViews();
            widgetView = (DragFrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.live_widget_view, null);
            final SimpleDraweeView widgetPic = widgetView.findViewById(R.id.widget_pic);
            final View widgetPicDelete = widgetView.findViewById(R.id.widget_pic_delete);
            widgetPic.setImageURI(widgetData.url);
            // Clears the local widget and both tab selections, then broadcasts a widget message
            // carrying id 0, -1 in the type slot, a zero position and empty text.
            widgetPicDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWidgetContainer.removeAllViews();
                    mSelectedWidgetData = null;
                    if (mTabFragments != null) {
                        mTabFragments[0].clearSelected();
                        mTabFragments[1].clearSelected();
                        mTabFragments[0].notifyDataSetChanged();
                        mTabFragments[1].notifyDataSetChanged();
                    }
                    if (mActivity != null) {
                        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createLiveWidgetMessage(AppHelper.getUserId(), 0, -1, 0.0d, 0.0d, ""));
                    }
                }
            });

            widgetEditText = widgetView.findViewById(R.id.widget_edit_text);
            // Only type 1 shows the text field, capped at 16 characters; the send action or an
            // Enter key broadcasts the trimmed text and closes the keyboard.
            if (widgetType == 1) {
                widgetEditText.setVisibility(View.VISIBLE);
                InputFilter[] filters = {new MaxLengthFilter(16, R.string.live_widget_text_hint)};
                widgetEditText.setFilters(filters);
                widgetEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEND ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            sendLiveWidgetMessage(widgetEditText.getText().toString().trim());
                            KeyboardUtils.hideSoftInput(getActivity());
                            widgetEditText.clearFocus();
                            return true;
                        }
                        return false;
                    }
                });
            }

            // Deleting, editing and dragging all depend on isAnchor(), so other viewers get a
            // fixed, read-only widget.
            widgetPicDelete.setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
            widgetEditText.setEnabled(isAnchor());

            widgetEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mWidgetContainer.setClickable(hasFocus);
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widgetViewWidth, widgetViewHeight);
            mWidgetContainer.addView(widgetView, params);

            // Starts centred in the container; e.g. a 1080x1920 container with a 450x225 widget
            // gives translations (1080-450)/2=315 and (1920-225)/2=847 by integer division.
            widgetView.setTranslationX((mWidgetContainer.getWidth() - widgetViewWidth) / 2);
            widgetView.setTranslationY((mWidgetContainer.getHeight() - widgetViewHeight) / 2);
            // Limits dragging to the free range so the widget stays wholly inside the container.
            widgetView.setLimit(mWidgetContainer.getWidth() - widgetViewWidth, mWidgetContainer.getHeight() - widgetViewHeight);
            widgetView.setDragListener(new DragFrameLayout.DragListener() {
                @Override
                public void onDragBegin() {
                    // Darkens the top and bottom strips while the widget is being dragged.
                    mWidgetContainerTop.setBackgroundResource(R.color.black_50_percent_transparent);
                    mWidgetContainerBottom.setBackgroundResource(R.color.black_50_percent_transparent);
                }

                @Override
                public void onDragEnd() {
                    mWidgetContainerTop.setBackgroundResource(R.color.transparent);
                    mWidgetContainerBottom.setBackgroundResource(R.color.transparent);
                    // Each drag end broadcasts the new position, with the current text only for
                    // type 1 widgets.
                    sendLiveWidgetMessage(mSelectedWidgetType == 1 ? widgetEditText.getText().toString().trim() : "");
                }
            });
            widgetView.setDraggable(isAnchor());
        }
    }

    /**
     * Local removal only: nothing is broadcast and the tab items keep their selected flags.
     */
    public void removeWidget() {
        mWidgetContainer.removeAllViews();
        mSelectedWidgetData = null;
    }

    private void showWidget(ScoreMessage scoreMessage) {
        if (mWidgetContainer == null) {
            return;
        }

        ScoreInfo scoreInfo = (ScoreInfo) scoreMessage.getLiveMessageContent();
        // -1 removes the widget; otherwise 1 picks the "text_dec" list and any other value picks
        // "pattern_dec", then the item with id i is applied using its own type s.
        if (scoreInfo.k == -1) {
            removeWidget();
        } else {
            List<LiveWidgetData> liveWidgetList = ConfigManager.instance().getLiveWidgetList(scoreInfo.k == 1 ? "text_dec" : "pattern_dec");

            if (liveWidgetList != null) {
                for (LiveWidgetData liveWidgetData : liveWidgetList) {
                    if(liveWidgetData.id == scoreInfo.i) {
                        selectWidget(liveWidgetData, liveWidgetData.s);
                        // Converts the fractions back to pixels; e.g. l=0.5 with a 1080 px
                        // container and a 450 px widget gives (1080-450)*0.5=315.
                        widgetView.setTranslationX((int) ((mWidgetContainer.getWidth() - widgetViewWidth) * scoreInfo.l));
                        widgetView.setTranslationY((int) ((mWidgetContainer.getHeight() - widgetViewHeight) * scoreInfo.t));
                        if (liveWidgetData.s == 1) {
                            widgetEditText.setText(scoreInfo.s);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends nothing without a selected widget; position is sent as translation over free range,
     * the inverse of showWidget, so a translation of 315 out of 630 is sent as 0.5.
     */
    private void sendLiveWidgetMessage(String text){
        if(mSelectedWidgetData != null) {
            mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createLiveWidgetMessage(AppHelper.getInstance().getUserInfoProvider().getUserId(),
                    mSelectedWidgetData.id, mSelectedWidgetData.s, (double) widgetView.getTranslationX() / (mWidgetContainer.getWidth() - widgetViewWidth), (double) widgetView.getTranslationY() / (mWidgetContainer.getHeight() - widgetViewHeight), text));
        }
    }
}
