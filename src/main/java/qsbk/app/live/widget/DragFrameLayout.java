/*
 * Lets the user drag this FrameLayout by changing its translation, clamped between zero and
 * configurable limits. A touch-down records the finger position and notifies the listener. Each
 * move adds the finger's offset to the current translation. Up or cancel notifies the listener
 * that the drag ended. When dragging is disabled, touches go to the normal FrameLayout handling.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DragFrameLayout extends FrameLayout {
    private DragListener mListener;
    private float moveX, moveY;
    /**
     * Upper bounds for the translation; the lower bound is always 0, so the view cannot move left
     * of or above its laid-out position.
     */
    private float mLimitX = Float.MAX_VALUE, mLimitY = Float.MAX_VALUE; // 最大平移范围
    private boolean mDraggable = true;

    public DragFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDraggable) return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Stored in view-local coordinates; as the view follows the finger, the local
                // touch point stays close to this value, so each move adds only the new offset.
                moveX = event.getX();
                moveY = event.getY();
                if (mListener != null) mListener.onDragBegin();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The move is measured from the touch-down point inside the view and added to the
                // current translation.
                float x = getTranslationX() + (event.getX() - moveX);
                float y = getTranslationY() + (event.getY() - moveY);
                // Clamps to [0, limit]: with mLimitX 200, a computed 250 becomes 200 and -5
                // becomes 0.
                x = x < 0 ? 0 : (x > mLimitX ? mLimitX : x);
                y = y < 0 ? 0 : (y > mLimitY ? mLimitY : y);
                setTranslationX(x);
                setTranslationY(y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mListener != null) mListener.onDragEnd();
                break;
            }
        }

        // Returning true for every action, ACTION_DOWN included, is what makes the later MOVE and
        // UP events of the gesture arrive here.
        return true;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    public void setLimit(float limitX, float limitY) {
        mLimitX = limitX;
        mLimitY = limitY;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public interface DragListener {
        void onDragBegin();

        void onDragEnd();
    }
}
