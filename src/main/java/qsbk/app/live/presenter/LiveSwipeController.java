/*
 * Turns touch gestures on a live room screen into three swipes. A left-edge swipe slides the whole
 * window right to close the room. A horizontal swipe shifts the room's scroll view up to one
 * screen either way. A vertical swipe, allowed only for viewers, drags the content over a preview
 * of the previous or next room and then switches to it. The direction field is a small state
 * machine: ACTION_DOWN resets it, the first significant ACTION_MOVE fixes it, and ACTION_UP or
 * ACTION_CANCEL settles the drag through an animated scrollTo, which puts it back to NONE when the
 * animation ends.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.anchor.LiveHelper;

public class LiveSwipeController extends LivePresenter implements View.OnTouchListener {

    private static final String TAG = LiveSwipeController.class.getSimpleName();
    /**
     * UNKNOWN means the gesture is claimed but no swipe applies; NONE means nothing has been
     * decided yet and a release counts as a tap.
     */
    public static final int UNKNOWN = 0;
    public static final int NONE = -1;
    public static final int EDGE_SLIDE = 1;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 3;

    public int mScreenWidth;
    public int mScreenHeight;

    private int direction = NONE;
    private CommonVideo mSwitchLive;
    private View mNextView;
    /**
     * Drag direction of the vertical gesture, with true meaning upward. It stays null until the
     * first vertical move, so the preview is set up once per direction.
     */
    private Boolean verticalUp = null;
    private ViewGroup mRootView;
    private View mContainer;
    /**
     * 监听屏幕滑动开始的x坐标
     */
    private int downX = 0;

    private int downY = 0;
    /**
     * 屏幕的最后x坐标值
     */
    private int lastX = 0;
    /**
     * 最后y坐标值
     */
    private int lastY = 0;
    /**
     * Finger movement since the previous move event, in pixels.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private int triggerDistance = 0;//按下点距屏幕左边缘小于triggerDistance时，开始滑动关闭屏幕
    private boolean isEdgeSlideClosed = false;

    private FrameLayout mScrollView;
    public LiveSwipeController(Activity activity) {
        super(activity);
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenExactHeight();
        // Edge zone width, 20dp converted to pixels.
        triggerDistance = ScreenUtils.dp2Px(20);
        mRootView = (ViewGroup) findViewById(android.R.id.content);
        mContainer = findViewById(R.id.container);
        mScrollView = mActivity.mScrollView;
    }

    /**
     * Maps a horizontal offset to a background alpha from 200 down to 0. With a width of 1080, an
     * offset of 0 gives 200, 540 gives 100 and 1080 gives 0.
     */
    private int getAlpha(int scrollX) {
        return (int) ((float) (mScreenWidth - scrollX) * 200 / mScreenWidth);
    }

    private View getDecorView() {
        return mActivity.getWindow().getDecorView();
    }

    /**
     * Puts the window, the scroll view and the container back to their unscrolled positions
     * without animation.
     */
    private void resetViewScroll() {
        getDecorView().scrollTo(0, 0);
        //恢复直播间的x位置
        mScrollView.scrollTo(0, 0);
        mContainer.scrollTo(0, 0);
    }

    /**
     * Animates a view's scroll from its current offset to target over 250 ms, with the behaviour
     * chosen by direction. The view is disabled while the animation runs, and at the end the
     * gesture state is cleared.
     */
    private void scrollTo(final View view, final int target) {
        if (target != 0) {
            // Any move away from rest stops the decor presenter's running animation.
            mActivity.mDecorPresenter.stopAnimation(true);
        }
        final int start = direction != VERTICAL ? view.getScrollX() : view.getScrollY();
        ValueAnimator va = ValueAnimator.ofInt(start, target);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int data = (int) animation.getAnimatedValue();
                if (direction == HORIZONTAL) {
                    view.scrollTo(data, 0);
                } else if (direction == VERTICAL) {
                    view.scrollTo(0, data);
                    // The preview trails the container by one screen height. When dragging up,
                    // container scroll H makes preview scroll 0, so the preview lands exactly in
                    // place.
                    if (start >= 0) {
                        mNextView.scrollTo(0, data - mScreenHeight);
                    } else {
                        mNextView.scrollTo(0, data + mScreenHeight);
                    }
                    // The preview text area fades out as the slide completes.
                    mNextView.findViewById(R.id.container_next).setAlpha(1 - animation.getAnimatedFraction());
                } else if (direction == EDGE_SLIDE) {
                    view.scrollTo(data, 0);
                    if (view.getBackground() != null) {
                        // The window scroll is negative while sliding right, so it is negated to
                        // get the distance.
                        view.getBackground().setAlpha(getAlpha(-data));
                    }
                }
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setEnabled(false);

                if (direction == HORIZONTAL) {
                    // Returning to rest hides the close button; moving away clears and hides the
                    // large gift animation.
                    if (target == 0) {
                        if (mActivity.btnCloseScroll != null) {
                            mActivity.btnCloseScroll.setVisibility(View.GONE);
                        }
                    } else {
                        mActivity.mLargeGiftAnimLayout.clearAnim();
                        mActivity.mLargeGiftAnimLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (direction == HORIZONTAL) {
                    if (target == 0) {
                        mActivity.mLargeGiftAnimLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (mActivity.btnCloseScroll != null) {
                            mActivity.btnCloseScroll.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (direction == VERTICAL) {
                    // After a completed switch, the container is scrolled back and stays
                    // transparent for the first three fifths of 1.5 seconds before fading in. This
                    // hides the room change, which is triggered when the fade starts.
                    if (target != 0) {
                        ObjectAnimator a = ObjectAnimator.ofFloat(view,
                                View.ALPHA, 0, 0, 0, 0, 0.5f, 1.0f)
                                .setDuration(1500);
                        a.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                view.scrollTo(0, 0);
                                CommonVideo nextLive = verticalUp ? LiveHelper.getNextLive(true) : LiveHelper.getPrevLive(true);
                                if (nextLive != null) {
                                    ((LivePullActivity) mActivity).switchLive(nextLive);
                                }
                            }
                        });
                        a.start();
                    }
                    // Clearing the direction makes the next vertical drag rebuild the preview.
                    verticalUp = null;
                } else if (direction == EDGE_SLIDE) {
                    // A completed edge slide marks the room as closed by swipe and then closes the
                    // activity.
                    if (target != 0) {
                        isEdgeSlideClosed = true;
                        mActivity.doClose(null);
                    }
                }
                direction = NONE;
                view.setEnabled(true);
            }
        });
        va.setDuration(250);
        va.start();
    }

    public boolean isAllowVerticalScrollSwitchLive(View view) {
        //仅拉流且未连麦时允许垂直滑动
        return mActivity instanceof LivePullActivity && !mActivity.isMicConnecting() && view != mActivity.mRecyclerView;
    }

    public boolean isEdgeSlideClosed() {
        return isEdgeSlideClosed;
    }

    //点击在屏幕左侧滑动关闭，推流不允许
    public boolean isEdgeSlideClosing(View view) {
        // Applies only when the press began within triggerDistance of the left edge, never on the
        // push side and never over the message list.
        return !(mActivity instanceof LivePushActivity) && downX < triggerDistance && view != mActivity.mRecyclerView;
    }

    public boolean isScrolling() {
        return direction != NONE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int rawY = (int) event.getRawY();
        final int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = rawX;
                lastX = rawX;
                downY = rawY;
                lastY = rawY;
                // When the activity consumes the tap, direction becomes UNKNOWN, so no swipe can
                // start during this gesture.
                if (mActivity.onSingleTap()) {
                    direction = UNKNOWN;
                } else {
                    direction = NONE;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (direction == EDGE_SLIDE) {
                    // The slide closes once it passes a quarter of the width. With a width of
                    // 1080, a drag of 300 pixels gives scrollX -300, which is below -270.
                    if (getDecorView().getScrollX() < -(mScreenWidth / 4)) {
                        //向右滑动
                        scrollTo(getDecorView(), -mScreenWidth);
                    } else {
                        scrollTo(getDecorView(), 0);
                    }
                } else if (direction == HORIZONTAL) {
                    final int dx = downX - rawX;
                    // Committing to a full screen either way needs both the scroll sign and a
                    // finger travel beyond a quarter of the width in the same direction; anything
                    // else springs back.
                    if (mScrollView.getScrollX() > 0 && dx > mScreenWidth / 4) {
                        //向左滑动
                        scrollTo(mScrollView, mScreenWidth);
                    } else if (mScrollView.getScrollX() < 0) {
                        if (dx < -mScreenWidth / 4) {
                            //右滑
                            scrollTo(mScrollView, -mScreenWidth);
                        } else {
                            scrollTo(mScrollView, 0);
                        }
                    } else {
                        scrollTo(mScrollView, 0);
                    }
                } else if (direction == VERTICAL) {
                    //仅在拉流时允许垂直滑动切换直播
                    final int dy = downY - rawY;
                    // Switching needs a neighbouring room plus a drag beyond a fifth of the
                    // height. For example, with a height of 1920, an upward drag of more than 384
                    // pixels.
                    if (mSwitchLive != null && mContainer.getScrollY() > 0 && dy > mScreenHeight / 5) {
                        scrollTo(mContainer, mScreenHeight);
                    } else {
                        if (mSwitchLive != null && mContainer.getScrollY() < 0 && dy < -mScreenHeight / 5) {
                            //向下滑动
                            scrollTo(mContainer, -mScreenHeight);
                        } else {
                            scrollTo(mContainer, 0);
                        }
                    }
                } else if (direction == UNKNOWN) {
                    resetViewScroll();
                } else if (direction == NONE) {
                    // A release without a recognised swipe counts as a tap and sends a like.
                    mActivity.doSendLove();
                    resetViewScroll();
                }
                // Zeroing these marks the gesture as finished, which lets the next move treat
                // itself as a fresh start.
                lastX = lastY = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (direction == EDGE_SLIDE) {
                    scrollTo(getDecorView(), 0);
                } else if (direction == HORIZONTAL) {
                    scrollTo(mScrollView, 0);
                } else if (direction == VERTICAL) {
                    scrollTo(mContainer, 0);
                } else {
                    resetViewScroll();
                }
                lastX = lastY = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //未记录初始位置时，以当前位置作为初始位置
                if (lastX == 0 && lastY == 0) {
                    lastX = downX = rawX;
                    lastY = downY = rawY;
                }

                // The direction is decided only once per gesture, from the NONE state.
                if (direction == NONE) {
                    if (isEdgeSlideClosing(v)) {
                        //点击在屏幕左侧，转滑动关闭屏幕状态
                        direction = EDGE_SLIDE;
                    } else {
                        final int dx = Math.abs(downX - rawX);
                        final int dy = Math.abs(downY - rawY);
                        // The movement must exceed 10 pixels on either axis, and a tie between the
                        // axes counts as horizontal.
                        if (dx > 10 || dy > 10) {
                            //判断为move事件
                            if (dx >= dy) {
                                direction = HORIZONTAL;
                            } else {
                                if (isAllowVerticalScrollSwitchLive(v)) {
                                    if (mNextView == null) {
                                        // The preview view is inflated once and inserted at index
                                        // 0 of the content root, so it is drawn behind the
                                        // existing content.
                                        mNextView = LayoutInflater.from(mActivity).inflate(R.layout.live_next_view, mRootView, false);
                                        mRootView.addView(mNextView, 0);
                                    }
                                    if (mNextView != null) {
                                        //垂直切换当前直播间
                                        direction = VERTICAL;
                                    } else {
                                        direction = UNKNOWN;
                                    }
                                } else {
                                    direction = UNKNOWN;
                                }
                            }
                        }
                    }

                    if (mNextView != null) {
                        mNextView.setVisibility(direction == VERTICAL ?
                                View.VISIBLE : View.GONE);
                    }
                }

                // Scrolling by the negative offset makes the content follow the finger.
                offsetX = rawX - lastX;
                offsetY = rawY - lastY;
                if (direction == EDGE_SLIDE) {
                    getDecorView().scrollBy(-offsetX, 0);
                    // The background alpha follows the finger's x position, so it fades as the
                    // finger nears the right edge.
                    getDecorView().getBackground().setAlpha(getAlpha(rawX));
                } else if (direction == HORIZONTAL) {
                    mScrollView.scrollBy(-offsetX, 0);
                    // The horizontal scroll is clamped to one screen width either way.
                    if (mScrollView.getScrollX() > mScreenWidth) {
                        mScrollView.scrollTo(mScreenWidth, 0);
                    } else if (mScrollView.getScrollX() < -mScreenWidth) {
                        mScrollView.scrollTo(-mScreenWidth, 0);
                    }
                } else if (direction == VERTICAL) {
                    // The direction is measured from the press point, not from the previous event,
                    // so it flips only when the finger crosses back past its start.
                    boolean verticalUp = downY - rawY > 0;
                    if (this.verticalUp == null || this.verticalUp != verticalUp) {
                        this.verticalUp = verticalUp;
                        // The neighbouring room is queried with false here, while the switch at
                        // release queries with true.
                        mSwitchLive = verticalUp ? LiveHelper.getNextLive(false) : LiveHelper.getPrevLive(false);
                        SimpleDraweeView ivNext = (SimpleDraweeView) mNextView.findViewById(R.id.iv_next);
                        if (mSwitchLive != null) {
                            AppHelper.getInstance().getImageProvider().loadBlurImage(ivNext, mSwitchLive.getLiveBgUrl(), 5, 10);
                        } else {
                            ivNext.setImageURI((String) null);
                        }
                        View containerNext = mNextView.findViewById(R.id.container_next);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerNext.getLayoutParams();
                        lp.gravity = verticalUp ? Gravity.TOP : Gravity.BOTTOM;
                        containerNext.setLayoutParams(lp);
                        containerNext.setAlpha(1);
                        ((TextView) mNextView.findViewById(R.id.tv_next)).setText(verticalUp ? "上滑进入下一个直播间" : "下滑进入上一个直播间");
                        View ivArrowUp = mNextView.findViewById(R.id.iv_arrow_up);
                        ivArrowUp.setVisibility(verticalUp ? View.VISIBLE : View.GONE);
                        View ivArrowDown = mNextView.findViewById(R.id.iv_arrow_down);
                        ivArrowDown.setVisibility(verticalUp ? View.GONE : View.VISIBLE);
                        // The preview starts one screen above or below, so that it slides in from
                        // the side the finger is moving away from.
                        mNextView.scrollTo(0, verticalUp ? -mScreenHeight : mScreenHeight);
                    }
                    mContainer.scrollBy(0, -offsetY);
                    // The container and the preview move by the same amount, which keeps the
                    // one-screen gap between them.
                    mNextView.scrollBy(0, -offsetY);
                }

                Logger.d(TAG, "onTouch direction " + direction + " verticalUp " + verticalUp + " offsetY " + offsetY + " nextView " + (mNextView != null ? mNextView.getScrollY() : ""));
                lastX = rawX;
                lastY = rawY;
                break;
            }
        }
        // The event is still passed to the view's own handler, and its result becomes this
        // listener's result.
        return v.onTouchEvent(event);
    }
}
