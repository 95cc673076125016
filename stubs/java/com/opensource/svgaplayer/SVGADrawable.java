// Stand-in for SVGAPlayer's drawable (not served by any registry): shows one frame of an SVGA
// animation; SVGAImageView steps it through the frames. A cleared drawable shows nothing.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Holds one video entity and a frame index; draw hands the frame, bounds and this drawable's paint
 * to the entity, so alpha and colour filter set here apply to every frame.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity mVideoItem;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int mCurrentFrame;
    private boolean mCleared;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        mVideoItem = videoItem;
    }

    SVGAVideoEntity getVideoItem() {
        return mVideoItem;
    }

    int getCurrentFrame() {
        return mCurrentFrame;
    }

    void setCurrentFrame(int frame) {
        mCurrentFrame = frame;
        mCleared = false;
        invalidateSelf();
    }

    void setCleared(boolean cleared) {
        mCleared = cleared;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mCleared) {
            mVideoItem.drawFrame(canvas, mCurrentFrame, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(mVideoItem.viewBoxWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(mVideoItem.viewBoxHeight);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
