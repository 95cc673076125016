/*
 * Builds one TextView tab per page title of a ViewPager and keeps them in step with it.
 * setViewPager adds an inner page listener and calls notifyDataSetChanged, which has to run again
 * whenever the adapter's pages change. Scroll callbacks store the current page and its fractional
 * offset and redraw, so onDraw can slide the indicator between two tabs; selection callbacks
 * restyle the tabs, and reaching the idle state centres the selected tab. Each callback goes to
 * the optional delegate listener after the strip's own handling.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs named by a ViewPager's page titles: tapping a tab shows its page, and a line under the
 * selected tab follows the pager as it scrolls. Tabs share the width when they fit and scroll
 * otherwise.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; tabs are added at their page index, so child i is the tab of
     * page i.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegateListener;

    private int mTabCount;
    /**
     * Page at the left edge of the current scroll, with mCurrentPositionOffset from 0 to 1 towards
     * the next page; onDraw uses the pair to place the indicator.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /**
     * Changes only when a page is selected, not on every scroll frame, so the text styling does
     * not flicker during a drag.
     */
    private int mSelectedPosition;

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mIndicatorHeight;
    private int mIndicatorWidthPadding;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mDividerWidth;
    private int mTabPadding;
    private int mTextSize;
    private int mSelectedTextSize;
    private int mTextColor = 0xFF666666;
    private int mSelectedTabTextColor = 0xFF666666;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the strip; without
        // setWillNotDraw(false) this ViewGroup would skip onDraw and show no lines.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted once; at density 3 the indicator is 9 px tall and
        // the divider inset is 36 px.
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mDividerPadding = (int) (12 * density);
        mDividerWidth = (int) (1 * density);
        mTabPadding = (int) (12 * density);
        // Text uses scaledDensity so it follows the user's font size setting; the selected size
        // starts equal to it.
        mTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        mSelectedTextSize = mTextSize;
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * @param listener also hears the pager's page changes (may be null)
     */
    public void setViewPager(ViewPager pager, ViewPager.OnPageChangeListener listener) {
        mPager = pager;
        mDelegateListener = listener;
        // Without an adapter there are no titles to build tabs from.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The listener is added rather than set, so listeners already on the pager keep working.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so this must be called after the adapter's count or
        // titles change.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Both positions start at the pager's current page, so the indicator and styles are right
        // before any scroll event arrives.
        mCurrentPosition = mPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            View v = mTabsContainer.getChildAt(i);
            // Padding is applied again so setTabPaddingLeftRight also reaches tabs that already
            // exist.
            v.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                boolean selected = i == mSelectedPosition;
                // Sizes are stored in pixels, hence COMPLEX_UNIT_PX; the one-argument setTextSize
                // would read them as sp and scale them a second time.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mSelectedTextSize : mTextSize);
                tab.setTypeface(mTypeface, mTypefaceStyle);
                tab.setTextColor(selected ? mSelectedTabTextColor : mTextColor);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is nothing to measure, and in edit mode the layout preview skips this
        // drawing.
        if (isInEditMode() || mTabCount == 0) {
            return;
        }
        int height = getHeight();

        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between pages the line is interpolated: tab 1 at 100..200, tab 2 at 200..340 and offset
        // 0.25 give left 0.25*200+0.75*100 = 125 and right 0.25*340+0.75*200 = 235. The last tab
        // has no next tab, so it keeps its own edges.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        // The inset is capped at half the line width so left never passes right: padding 40 on a
        // 60 px line gives inset 30, a line of zero width.
        float inset = Math.min(mIndicatorWidthPadding, (lineRight - lineLeft) / 2);
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(lineLeft + inset, height - mIndicatorHeight, lineRight - inset, height, mRectPaint);

        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab container, which can be wider than the visible strip
        // when the tabs scroll.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // A divider goes at the right edge of every tab but the last, inset from top and bottom by
        // mDividerPadding.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private void scrollToChild(int position) {
        if (mTabCount == 0) {
            return;
        }
        View tab = mTabsContainer.getChildAt(position);
        // Puts the tab's centre at the strip's centre: tab left 500, tab width 100 and strip width
        // 400 give scroll x 500 - 150 = 350.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // The redraw moves the indicator on every scroll frame.
            invalidate();
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Centring waits for the idle state so the strip does not scroll on each frame of
                // a swipe, and it uses the pager's settled item.
                scrollToChild(mPager.getCurrentItem());
            }
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // Restyling here, and not during scroll, moves the selected colour and size only once
            // a page is chosen.
            updateTabStyles();
            if (mDelegateListener != null) {
                mDelegateListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setIndicatorHeight(int heightPx) {
        mIndicatorHeight = heightPx;
        invalidate();
    }

    /**
     * How far the indicator stays in from each side of its tab.
     */
    public void setIndicatorWidthPadding(int paddingPx) {
        // Read in onDraw, where it is capped at half the line width.
        mIndicatorWidthPadding = paddingPx;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        mUnderlineColor = color;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        setUnderlineColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(ContextCompat.getColor(getContext(), resId));
    }

    /**
     * This setter and the text ones below restyle the tabs that already exist; the colour and
     * height setters above only trigger a redraw of the drawn lines.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }

    public void setSelectedTextSize(int textSizePx) {
        mSelectedTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTabTextColor(int textColor) {
        mSelectedTabTextColor = textColor;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }
}
