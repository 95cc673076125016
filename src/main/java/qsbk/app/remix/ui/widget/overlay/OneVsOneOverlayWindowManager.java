/*
 * Keeps a small round icon floating over other apps while the user is an online one-vs-one anchor.
 * show() checks overlay permission and anchor status, then creates the icon. It wires a touch
 * listener that drags the icon and snaps it to the nearer side on release, plus a gesture detector
 * that opens the app on tap. After attaching the view, it starts a handler loop that polls the
 * anchor WebSocket and swaps the icon between the launcher image and a no-connection shape. The
 * loop, the drag and the snap animation all check mOverlayView, so they stop acting once dismiss
 * clears it.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.match.OneOnOneSession;
import qsbk.app.live.ui.ovo.OneVsOneConfig;
import qsbk.app.live.util.OverlayPermission;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.SplashActivity;

public class OneVsOneOverlayWindowManager extends OverlayWindowManager {

    private static volatile OneVsOneOverlayWindowManager instance = null;

    private GestureDetector mGestureDetector;
    /**
     * Icon diameter; the spacing fields below keep the icon that far from the horizontal edges,
     * the top and the bottom.
     */
    private int mOverlaySize = ScreenUtils.dp2Px(50);
    private int mHorizontalSpace = ScreenUtils.dp2Px(12);
    private int mTopSpace = ScreenUtils.dp2Px(84);
    private int mBottomSpace = ScreenUtils.dp2Px(50);
    private int mWindowWidth = ScreenUtils.getScreenWidth();
    private int mWindowHeight = ScreenUtils.getScreenHeight();

    /**
     * Checks again every 3 s while connected and every 1 s while not. It stops re-posting itself
     * once mOverlayView is no longer an ImageView, which includes null after dismiss.
     */
    private Runnable mCheckAnchorWebSocketConnectStatusRunnable = new Runnable() {
        @Override
        public void run() {

            if (mOverlayView instanceof ImageView) {
                boolean connected = false;

                WebSocketClient client = OneOnOneSession.getAnchorInstance();
                if (client != null) {
                    connected = client.isConnected();
                }

                int resId = connected ? R.drawable.ic_launcher : R.drawable.shape_app_overlay_no_wifi;
                ((ImageView) mOverlayView).setImageResource(resId);

                long duration = connected ? 3000 : 1000;

                mHandler.postDelayed(mCheckAnchorWebSocketConnectStatusRunnable, duration);
            }
        }
    };

    private OneVsOneOverlayWindowManager() {
    }

    public static OneVsOneOverlayWindowManager getInstance() {
        if (instance == null) {
            synchronized (OverlayWindowManager.class) {
                if (instance == null) {
                    instance = new OneVsOneOverlayWindowManager();
                }
            }
        }

        return instance;
    }

    public void show() {
        if (mOverlayView != null) {
            Logger.e(TAG, "view is already added here");
            return;
        }

        Context context = AppHelper.getInstance().getAppContext();

        // Without overlay permission or anchor status nothing is shown; dismiss here only logs,
        // because no view exists yet.
        if (!OverlayPermission.checkPermission(context)) {
            dismiss();
            return;
        }

        if (!OneVsOneConfig.isOnlineAnchor()) {
            dismiss();
            return;
        }

        mOverlayView = new CircleImageView(context);

        int color = context.getResources().getColor(R.color.black_50_percent_transparent);
        ((CircleImageView) mOverlayView).setBorderColor(color);
        ((CircleImageView) mOverlayView).setBorderWidth(ScreenUtils.dp2Px(3));
        ((CircleImageView) mOverlayView).setImageResource(R.drawable.ic_launcher);

        mOverlayView.setOnTouchListener(new View.OnTouchListener() {
            float touchX;
            float touchY;
            float mTouchStartX;
            float mTouchStartY;

            // Moves the window so that the point first touched inside the icon stays under the
            // finger. Only y is clamped: with a 1920 px screen, a 150 px icon and a 150 px bottom
            // space, y stays within 252..1620 when mTopSpace is 252.
            private void updateViewLayout() {
                if (mParams == null || mWindowManager == null || mOverlayView == null) {
                    return;
                }

                mParams.x = (int) (touchX - mTouchStartX);

                float y = touchY - mTouchStartY;
                float bottomDisY = mWindowHeight - mOverlaySize - mBottomSpace;

                if (y > bottomDisY) {
                    y = bottomDisY;
                } else if (y < mTopSpace) {
                    y = mTopSpace;
                }

                mParams.y = (int) y;

                try {
                    mWindowManager.updateViewLayout(mOverlayView, mParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates drive the window position, while getX/getY on ACTION_DOWN
                // give the grab offset inside the icon.
                touchX = event.getRawX();
                touchY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewLayout();
                        break;
                    case MotionEvent.ACTION_UP: {
                        // snap to the nearest horizontal edge
                        float touchedMargin = mTouchStartX;
                        // The side is chosen by the finger's x, not the icon's centre; e.g. on a
                        // 1080 px screen with a 150 px icon and a 36 px margin, the target x is
                        // 894 on the right half and 36 on the left.
                        float endDis = touchX > mWindowWidth / 2f ? mWindowWidth - mOverlaySize - mHorizontalSpace : mHorizontalSpace;

                        if (touchX != endDis + touchedMargin) {
                            // Animating touchX to the target plus the grab offset makes
                            // updateViewLayout land mParams.x exactly on the target over 400 ms.
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(touchX, endDis + touchedMargin);
                            valueAnimator.setDuration(400);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    touchX = (float) animation.getAnimatedValue();
                                    updateViewLayout();
                                }
                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    if (mOverlayView != null) {
                                        mOverlayView.setEnabled(false);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (mOverlayView != null) {
                                        mOverlayView.setEnabled(true);
                                    }

                                    // Clears the grab offset after the slide; the next ACTION_DOWN
                                    // sets it again.
                                    mTouchStartX = mTouchStartY = 0;
                                }
                            });
                            valueAnimator.start();
                        }
                    }
                    break;
                }
                // Every event is also fed to the detector, whose result is returned. The detector
                // is assigned below, before the view is attached, so it exists before any touch
                // arrives.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap opens the app's splash screen and removes the icon.
                SplashActivity.launch(context);
                dismiss();

                return false;
            }
        });

        int width = mWindowWidth;
        int height = mOverlaySize;
        // The icon starts at the bottom-right: one margin from the right edge, and the bottom
        // space plus one margin above the screen bottom. The window is a square of mOverlaySize.
        int left = width - mOverlaySize - mHorizontalSpace;
        int top = mWindowHeight - mOverlaySize - mBottomSpace - mHorizontalSpace;

        addView(context, mOverlayView, height, height, left, top);

        // Removing any queued check first keeps repeated calls down to a single polling loop.
        mHandler.removeCallbacks(mCheckAnchorWebSocketConnectStatusRunnable);
        mHandler.post(mCheckAnchorWebSocketConnectStatusRunnable);
    }
}
