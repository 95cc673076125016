/*
 * Collects touch points and draws the gift's bitmap centred on each. onTouchEvent passes down and
 * move positions to addPoint, which keeps only points at least mSpacing from the previous kept
 * one. onDraw paints one mIconSize square per point, or the centred hint when there are none.
 * setGift swaps the default bitmap for one from the image provider's cache, and the swap is posted
 * to the UI thread.
 */
package qsbk.app.live.widget.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

/**
 * The doodle pad of a doodle gift: a finger's path leaves the gift's picture every few
 * millimetres; a hint shows while nothing is drawn.
 */
public class GiftDoodleDrawView extends View {

    /**
     * Point coordinates are in this view's pixels, as given by MotionEvent.
     */
    private final List<DoodlePoint> mPoints = new ArrayList<>();
    private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * 28dp icons are placed at least 24dp apart, so along a slow stroke neighbours can overlap a
     * little.
     */
    private final int mSpacing;
    private final int mIconSize;
    private Bitmap mGiftBitmap;
    private String mHint;

    public GiftDoodleDrawView(Context context) {
        this(context, null);
    }

    public GiftDoodleDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = ScreenUtils.dp2Px(24);
        mIconSize = ScreenUtils.dp2Px(28);
        mHintPaint.setColor(0xCCFFFFFF);
        mHintPaint.setTextAlign(Paint.Align.CENTER);
        mHintPaint.setTextSize(ScreenUtils.dp2Px(15));
        // The default picture is drawn until a setGift load succeeds.
        mGiftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_gift_default);
    }

    public void setGift(GiftData gift) {
        String url = gift != null ? gift.ig : null;
        // A null gift or an empty URL keeps whatever bitmap is current.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AppHelper.getInstance().getImageProvider().getCacheBitmap(getContext(), url, new ImageLoader.BitmapCallback() {
            @Override
            public void call(final Bitmap bitmap) {
                // post() runs the assignment and the invalidate on the view's UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mGiftBitmap = bitmap;
                        invalidate();
                    }
                });
            }

            @Override
            public void fail() {
                mGiftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_gift_default);
            }
        });
    }

    public void setDrawHint(int hintResId) {
        mHint = getResources().getString(hintResId);
        invalidate();
    }

    /** @param erase false keeps the drawing for when the pad shows again */
    public void clear(boolean erase) {
        // With erase false the points stay and the view is only redrawn.
        if (erase) {
            mPoints.clear();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Returning true for ACTION_DOWN is what makes the view receive the following MOVE events.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            addPoint(event.getX(), event.getY());
            return true;
        }
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }

    /** A point is kept only when it is at least the spacing away from the last one. */
    void addPoint(float x, float y) {
        if (!mPoints.isEmpty()) {
            DoodlePoint last = mPoints.get(mPoints.size() - 1);
            // At 3x density the spacing is 72 px. With the last point at (100,100), (150,140) is
            // about 64 px away and is dropped, while (160,150) is about 78 px away and is kept.
            if (Math.hypot(x - last.x, y - last.y) < mSpacing) {
                return;
            }
        }
        DoodlePoint point = new DoodlePoint();
        point.x = x;
        point.y = y;
        mPoints.add(point);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hint shows only while the list is empty; the first kept point replaces it with
        // icons.
        if (mPoints.isEmpty()) {
            if (mHint != null) {
                canvas.drawText(mHint, getWidth() / 2f, getHeight() / 2f, mHintPaint);
            }
            return;
        }
        if (mGiftBitmap == null) {
            return;
        }
        // At 3x density the icon is 84 px and half is 42, so a point at (200,300) draws into
        // (158,258)-(242,342).
        float half = mIconSize / 2f;
        for (DoodlePoint p : mPoints) {
            mRect.set(p.x - half, p.y - half, p.x + half, p.y + half);
            // A null source rect scales the whole bitmap into mRect.
            canvas.drawBitmap(mGiftBitmap, null, mRect, mPaint);
        }
    }
}
