package qsbk.app.live.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * A full-screen gift animation played inside a {@link LargeGiftLayout}: it adds its views below
 * the sender's info, moves them, removes them and then lets the layout play the next gift.
 */
public abstract class BaseGiftAnim {

    protected static final int VISIBLE = View.VISIBLE;
    protected static final int INVISIBLE = View.INVISIBLE;
    protected static final int GONE = View.GONE;

    protected Context context;
    protected LargeGiftLayout parent;
    protected int mWidth;
    protected int mHeight;
    /** When this play began; animations that pick a variant read it. */
    protected long mTimeStamp;
    private final List<View> mAnimViews = new ArrayList<>();
    private final List<Runnable> mPosted = new ArrayList<>();

    /** Takes the layout's size; before the first layout pass, the screen's. */
    public void attach(Context context, LargeGiftLayout parent) {
        this.context = context;
        this.parent = parent;
        mWidth = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        mHeight = parent.getHeight() > 0 ? parent.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The gift this animation plays for. */
    public abstract long getGiftId();

    protected abstract void onLoadAnim(GiftMessage4 message);

    /** Places the sender's info where the animation starts moving it. */
    protected abstract void setUserInfoPosition(View userInfoLayout);

    public void loadAnim(GiftMessage4 message) {
        mTimeStamp = System.currentTimeMillis();
        if (!parent.isHideUserInfo()) {
            setUserInfoPosition(parent.mUserInfoLayout);
        }
        onLoadAnim(message);
    }

    /** Views go below the sender's info, so the info stays readable. */
    protected void addView(View view) {
        mAnimViews.add(view);
        int index = parent.indexOfChild(parent.mUserInfoLayout);
        parent.addView(view, index < 0 ? parent.getChildCount() : index);
    }

    protected void removeAnimView(View view) {
        mAnimViews.remove(view);
        parent.removeView(view);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        mPosted.add(runnable);
        parent.postDelayed(runnable, delayMillis);
    }

    protected void postNextAnim() {
        parent.onAnimFinished(this);
    }

    protected Bitmap getGiftBitmap(int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** An image that could not be decoded skips this gift: the next one plays instead. */
    protected boolean termAnimIfBitmapInvalid(GiftMessage4 message, Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) {
                postNextAnim();
                return true;
            }
        }
        return false;
    }

    /** Ends this play: steps still due are dropped, its views removed, its resources released. */
    public final void stop() {
        for (Runnable runnable : mPosted) {
            parent.removeCallbacks(runnable);
        }
        mPosted.clear();
        for (View view : new ArrayList<>(mAnimViews)) {
            removeAnimView(view);
        }
        releaseResource();
    }

    /** What an animation holds beyond its views. */
    public void releaseResource() {
        mAnimViews.clear();
    }
}
