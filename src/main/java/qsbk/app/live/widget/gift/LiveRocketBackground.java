/*
 * Draws a vertically scrolling background for the rocket effect: one image is tiled into a bitmap
 * tall enough to cover the view, and two copies of it are drawn one view-length apart. Handler
 * messages move the copies every 25 ms, wrapping each copy around once it passes the drawn length.
 * show(delay) starts the loop, and clear() stops it, hides the view and frees the bitmap.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

/**
 * 直播间火箭礼物背景
 */
public class LiveRocketBackground extends ImageView {
    private float firstY = 0F;
    private float secondY = 0F;
    /**
     * Milliseconds between animation ticks.
     */
    private final int SPEED_TIME = 25;
    private Bitmap mBitmap;
    /**
     * Pixels moved per tick, and the height of one drawn copy; the offset is set in init and the
     * length in createRepeater and onDraw.
     */
    private float mOffset;
    private float mDrawLength;
    private Handler mHandler;
    Rect srcRect = new Rect();
    Rect destRect = new Rect();
    Rect destRect2 = new Rect();

    public LiveRocketBackground(Context context) {
        this(context, null);
    }

    public LiveRocketBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 2000dp divided by 40, so each 25 ms tick moves the copies by 50dp worth of pixels.
        mOffset = ScreenUtils.dp2Px(2000) / 4f / 10f;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dropping queued ticks first means repeated show calls never run two loops at
                // once.
                mHandler.removeMessages(1);

                if (msg.what==1){
                    setVisibility(View.VISIBLE);
                    // The first copy moves down and jumps back to minus one length once it passes
                    // the drawn length. The second copy sits one length away on whichever side is
                    // still inside that range, e.g. length 2400 and firstY 100 give secondY -2300.
                    firstY += mOffset;
                    if (firstY>mDrawLength){
                        firstY = -mDrawLength;
                    }

                    secondY = firstY+mDrawLength;
                    if (secondY>mDrawLength){
                        secondY = firstY-mDrawLength;
                    }

                    if(getVisibility() == VISIBLE) {
                        mHandler.sendEmptyMessageDelayed(1, SPEED_TIME);
                        postInvalidate();

                    }
                }
            }
        };
    }

    /**
     * Stops the loop, hides the view and resets both positions; the bitmap is recycled, so the
     * next onDraw builds it again.
     */
    public void clear(){
        mHandler.removeMessages(1);
        setVisibility(View.GONE);
        firstY=0F;
        secondY=0F;
        if(mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public Bitmap createRepeater(float width, float height) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_rocket_bg);
            if (bitmap != null) {
                int resultWidth = (int) width;
                // The tile is scaled to the view's width, e.g. a 540x300 image in a 1080-wide view
                // gives tiles 600 tall.
                int resultHeight = resultWidth * bitmap.getHeight() / bitmap.getWidth();
                float ratioHeight = resultHeight;
                // Tile count is height divided by tile height, rounded up, plus one more when the
                // height is not a multiple. For example, height 1500 with 600-tall tiles gives 3,
                // then 4.
                int itemCounts = (int) ((height + ratioHeight - 1) / ratioHeight);
                if(ratioHeight < height) {
                    if ((int)height % resultHeight != 0) {
                        itemCounts ++;
                    }
                }

                   // The bitmap keeps the source resolution, here 4 × 300 = 1200 rows. mDrawLength
                   // is its scaled height, 4 × 600 = 2400.
                   int totalHeight = bitmap.getHeight() * itemCounts;
                   mDrawLength = resultHeight * itemCounts;

                // 计算另一半背景位置
                if(secondY == firstY) {
                    // Before any tick both positions are equal, so the second copy is placed one
                    // length above the first to fill the gap.
                    secondY = firstY - mDrawLength;
                    if (secondY < -mDrawLength) {
                        secondY = firstY + mDrawLength;
                    }
                }
                   Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
                   Canvas canvas = new Canvas(result);
                   for (int i = 0; i < itemCounts; i++) {
                       canvas.drawBitmap(bitmap, 0, i * bitmap.getHeight(), null);
                   }
                   bitmap.recycle();
                   return result;
            }
        } catch (OutOfMemoryError e) {
            // When memory runs out, null is returned, mBitmap stays null and the next onDraw
            // retries.
            e.printStackTrace();
            System.gc();
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        if (width>0&&height>0){
            if (mBitmap == null){
                mBitmap = createRepeater(width,height);
            }
            if (mBitmap != null) {
                // Recomputes the drawn length from the bitmap, scaled to the view width, which
                // matches the value from createRepeater for the same width.
                mDrawLength = mBitmap.getHeight() * width / mBitmap.getWidth();
                canvas.clipRect(0,0,width,height);

                srcRect.set(0,0,mBitmap.getWidth(),mBitmap.getHeight());
                destRect.set(0, (int) firstY, (int) width, (int) (firstY + mDrawLength));
                destRect2.set(0, (int) secondY, (int) width, (int) (secondY + mDrawLength));
                canvas.drawBitmap(mBitmap,srcRect,destRect,null);
                canvas.drawBitmap(mBitmap,srcRect,destRect2,null);
            }
        }

    }

    public void show(int delayMilliseconds){
        mHandler.removeMessages(1);
        // The first tick, which also makes the view visible, arrives after the given delay; any
        // earlier pending tick is dropped.
        mHandler.sendEmptyMessageDelayed(1,delayMilliseconds);
    }


}
