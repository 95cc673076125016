/*
 * A RecyclerView that disables a companion view, set through setView, when a touch gesture starts.
 * It enables the view again once the gesture turns mainly vertical or ends. The check sits in
 * onInterceptTouchEvent, which sees events before the children do. onTouchEvent repeats the
 * re-enable on up and cancel, because interception is no longer asked once this list handles the
 * gesture itself. All events still go through RecyclerView's normal handling.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 解决内容滑出的冲突
 */
public class VideoRecommendRecylerView extends RecyclerView {
    private float lastX,lastY;
    private View mView;

    public VideoRecommendRecylerView(Context context) {
        super(context);
    }

    public VideoRecommendRecylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecommendRecylerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch(ev.getAction()){
        case MotionEvent.ACTION_DOWN:
            lastX = x;
            lastY = y;
            if(mView != null){
                // Disabling on every down means the companion view stays off for the whole gesture
                // unless a later check turns it back on.
                mView.setEnabled(false);
            }

            break;
        case MotionEvent.ACTION_MOVE:
            // Counts as vertical when there is more than 10 px of vertical travel and the
            // horizontal travel is under half of it. For example, dx 4 and dy 12 qualifies, while
            // dx 7 and dy 12 does not.
            if (Math.abs(y-lastY)>10 &&Math.abs( x-lastX )*2 < Math.abs(y-lastY)) {
                if(mView != null){
                    mView.setEnabled(true);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if(mView != null){
                mView.setEnabled(true);
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if(mView != null){
                mView.setEnabled(true);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Keeps the reference; with null, touches no longer toggle anything.
     */
    public void setView(View mView){
        this.mView = mView;
    }
}
