// Stand-in for the NewbieGuide library's controller (not served by any registry): puts a guide's
// pages, one at a time, over the anchor view as an overlay that dims the screen except for the
// highlighted views and shows each highlight's guide layout beside it, both placed by where the
// highlighted views are once laid out. A tap on a highlight goes to its touch and click listeners;
// a tap elsewhere moves to the next page (or ends the guide) when the page allows it. remove()
// takes the guide away.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one guide's settings, copied from a Builder, and shows its pages in order, each as a new
 * GuideLayout added to the anchor when that is a ViewGroup and to the window's decor view
 * otherwise. show() marks a non-empty label as shown in private preferences before page 0 appears.
 * showPage() removes the current page first, and an index past the last page simply ends the
 * guide.
 */
public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity mActivity;
    private final String mLabel;
    private final boolean mAlwaysShow;
    private final View mAnchor;
    private final List<GuidePage> mPages;
    private int mPageIndex = -1;
    private GuideLayout mLayout;

    Controller(Builder builder) {
        mActivity = builder.activity;
        mLabel = builder.label;
        mAlwaysShow = builder.alwaysShow;
        mAnchor = builder.anchor;
        mPages = builder.pages;
    }

    void show() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(mLabel)) {
            if (!mAlwaysShow && prefs.getBoolean(mLabel, false)) {
                return;
            }
            prefs.edit().putBoolean(mLabel, true).apply();
        }
        showPage(0);
    }

    public boolean isShowing() {
        return mLayout != null && mLayout.getParent() != null;
    }

    public void remove() {
        if (mLayout != null && mLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
        mLayout = null;
    }

    private void showPage(int index) {
        remove();
        mPageIndex = index;
        if (index >= mPages.size()) {
            return;
        }
        ViewGroup parent = mAnchor instanceof ViewGroup ? (ViewGroup) mAnchor
                : (ViewGroup) mActivity.getWindow().getDecorView();
        mLayout = new GuideLayout(mActivity, mPages.get(index), parent);
        parent.addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("ViewConstructor")
    private class GuideLayout extends FrameLayout {
        private static final int DEFAULT_BACKGROUND = 0xB2000000;

        private final GuidePage mPage;
        private final ViewGroup mParent;
        private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Map<HighLight, RectF> mPlaced = new HashMap<>();
        private final Map<HighLight, View> mGuides = new HashMap<>();
        private final ViewTreeObserver.OnGlobalLayoutListener mPlacer = this::placeGuides;
        private HighLight mTouched;

        GuideLayout(Context context, GuidePage page, ViewGroup parent) {
            super(context);
            mPage = page;
            mParent = parent;
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            getViewTreeObserver().addOnGlobalLayoutListener(mPlacer);
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnGlobalLayoutListener(mPlacer);
            super.onDetachedFromWindow();
        }

        /** After each layout: each highlight's guide layout put by its hole, again when the hole has moved. */
        private void placeGuides() {
            for (HighLight highLight : mPage.getHighLights()) {
                RectF rect = highLight.getRectF(mParent);
                if (highLight.getRelativeGuide() == null || rect.equals(mPlaced.get(highLight))) {
                    continue;
                }
                removeView(mGuides.get(highLight));
                mPlaced.put(highLight, rect);
                mGuides.put(highLight, highLight.getRelativeGuide().getGuideLayout(rect, this, mParent, Controller.this));
                addView(mGuides.get(highLight));
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            Integer color = mPage.getBackgroundColor();
            canvas.drawColor(color == null ? DEFAULT_BACKGROUND : color);
            for (HighLight highLight : mPage.getHighLights()) {
                RectF rect = highLight.getRectF(mParent);
                switch (highLight.getShape()) {
                    case CIRCLE:
                        float radius = highLight.getRound() > 0 ? highLight.getRound()
                                : Math.max(rect.width(), rect.height()) / 2f;
                        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, mClearPaint);
                        break;
                    case ROUND_RECTANGLE:
                        canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), mClearPaint);
                        break;
                    default:
                        canvas.drawRect(rect, mClearPaint);
                        break;
                }
            }
            canvas.restoreToCount(saved);
            for (HighLight highLight : mPage.getHighLights()) {
                if (highLight.getOptions() != null && highLight.getOptions().getOnHighlightDrewListener() != null) {
                    highLight.getOptions().getOnHighlightDrewListener().onHighlightDrew(canvas, highLight.getRectF(mParent));
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mLayout != this) {
                return false; // removed: it takes no more of the gesture
            }
            HighLight hit = null;
            for (HighLight highLight : mPage.getHighLights()) {
                if (highLight.getRectF(mParent).contains(event.getX(), event.getY())) {
                    hit = highLight;
                    break;
                }
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mTouched = hit;
            }
            if (hit != null && hit.getOptions() != null && hit.getOptions().getOnTouchListener() != null
                    && hit.getOptions().getOnTouchListener().onTouch(this, event)) {
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (hit != null && hit == mTouched) {
                    if (hit.getOptions() != null && hit.getOptions().getOnClickListener() != null) {
                        hit.getOptions().getOnClickListener().onClick(this);
                    }
                } else if (hit == null && mTouched == null && mPage.isEverywhereCancelable() && mLayout == this) {
                    showPage(mPageIndex + 1);
                }
                mTouched = null;
            }
            return true;
        }
    }
}
