/*
 * Shows one floating window that plays a live stream over other screens, and sizes it from the
 * stream's dimensions. The user can drag it, and on release it snaps to the nearer side edge; a
 * tap opens the live room. show(live, ip, width, height) stores the stream and computes a size.
 * show() then checks the preconditions and overlay permission, builds the view and its handlers
 * once, opens a new socket to the room server, and places the view through the inherited addView.
 * PK status messages on that socket flip mPKModeOn, which switches to the fixed PK size and
 * schedules a rebuild five seconds later. dismiss() clears the stream data, closes the socket and
 * removes the view, so a later show() fails its checks until new data is supplied.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.match.PkSocketClient;
import qsbk.app.live.model.PkMessage2;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.util.FileUtils;
import qsbk.app.live.util.OverlayPermission;
import qsbk.app.remix.R;

public class LiveOverlayWindowManager extends OverlayWindowManager {
    /**
     * Single shared instance, created lazily by getInstance; volatile so other threads see it
     * fully built after the double-checked lock.
     */
    private static volatile LiveOverlayWindowManager instance;
    private GestureDetector mGestureDetector;
    private PkSocketClient mWebSocketHandler;

    private LiveOverlayView mOverlayView;
    private CommonVideo mLive;
    private String mLiveRoomServerIp;

    private int mLiveWidth;
    private int mLiveHeight;
    /**
     * Fixed PK size. show(live, ...) enters PK mode only when the incoming width and height equal
     * this exact pair.
     */
    private int mLivePKWidth = 450;
    private int mLivePKHeight = 400;
    /**
     * Selects between the PK size and mLiveWidth/mLiveHeight in getViewWidth and getViewHeight. It
     * is set by show(live, ...) and by PK socket messages.
     */
    private boolean mPKModeOn = false;

    /**
     * Removing the view first stops playback, so show() cannot take its early return for a playing
     * view. The view is then added again at the size for the current mode.
     */
    private Runnable mCanvasResizeRunnable = new Runnable() {
        @Override
        public void run() {
            removeOverlayViewSafety();
            show();
        }
    };

    /**
     * Margins in pixels: the side gap used for snapping and placement, and the top and bottom
     * limits for vertical position. The screen size is read once, when the singleton is built.
     */
    private int mHorizontalSpace = ScreenUtils.dp2Px(12);
    private int mTopSpace = ScreenUtils.dp2Px(84);
    private int mBottomSpace = ScreenUtils.dp2Px(50);
    private int mWindowWidth = ScreenUtils.getScreenWidth();
    private int mWindowHeight = ScreenUtils.getScreenHeight();

    private LiveOverlayWindowManager() {
    }

    /**
     * Every condition must hold: a stream with non-zero status, a positive size, a non-empty
     * server address, and the user switch. The switch defaults to true and is turned off by the
     * ignore button of the permission dialog.
     */
    private boolean canShowLiveOverlay() {
        return mLive != null && mLive.status != 0 && mLiveWidth > 0 && mLiveHeight > 0
                && !TextUtils.isEmpty(mLiveRoomServerIp) && PreferenceStore.instance().getBoolean("live_overlay_switch", true);
    }

    public static LiveOverlayWindowManager getInstance() {
        if (instance == null) {
            synchronized (OverlayWindowManager.class) {
                if (instance == null) {
                    instance = new LiveOverlayWindowManager();
                }
            }
        }
        return instance;
    }

    private int getViewHeight() {
        return mPKModeOn ? mLivePKHeight : mLiveHeight;
    }

    private int getViewWidth() {
        return mPKModeOn ? mLivePKWidth : mLiveWidth;
    }

    /**
     * Only a real change schedules a rebuild. Removing the pending callback before posting means
     * several toggles within five seconds lead to one rebuild, using the last mode.
     */
    private void onPKModeChanged(boolean pkMode) {
        Logger.d("OverlayWindowManager", "onPKModeChanged " + pkMode);

        if (mPKModeOn != pkMode) {
            mPKModeOn = pkMode;
            AppHelper.getInstance().getHandler().removeCallbacks(mCanvasResizeRunnable);
            AppHelper.getInstance().getHandler().postDelayed(mCanvasResizeRunnable, 5000);
        }
    }

    @Override
    public void dismiss() {
        // Clearing these makes canShowLiveOverlay false, so a later show() without new data
        // dismisses again.
        mLive = null;
        mLiveRoomServerIp = null;
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
            mWebSocketHandler = null;
        }
        AppHelper.getInstance().getHandler().removeCallbacks(mCanvasResizeRunnable);
        removeOverlayViewSafety();
    }

    /**
     * Hides the view but keeps playback and the socket running. A later show() only makes it
     * visible again, as long as it is still playing.
     */
    public void hide() {
        if (mOverlayView != null) {
            mOverlayView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mOverlayView, View.GONE);
        }
    }

    /**
     * The view object itself is kept, so the next show() reuses it and its listeners instead of
     * building new ones.
     */
    public void removeOverlayViewSafety() {
        if (mOverlayView != null) {
            mOverlayView.stopLive();
            removeViewSafety(mOverlayView);
        }
    }

    public void show(CommonVideo live, String liveRoomServerIp, int width, int height) {
        mLive = live;
        mLiveRoomServerIp = liveRoomServerIp;

        // For example, 450x400 turns PK mode on. The stored normal size is then replaced with
        // 135x240 dp, so the view has a portrait size when PK mode ends.
        mPKModeOn = width == mLivePKWidth && height == mLivePKHeight;
        if (!mPKModeOn) {
            mLiveWidth = width;
            mLiveHeight = height;
        } else {
            mLiveWidth = ScreenUtils.dp2Px(135);
            mLiveHeight = ScreenUtils.dp2Px(240);
        }

        // A landscape stream wider than two thirds of the screen has its width capped and its
        // height scaled to keep the aspect ratio. For example, on a 1080 px screen a 1280x720
        // stream becomes 720 wide and 720*720/1280 = 405 high.
        if (width > height && width > mWindowWidth * 2 / 3) {
            mLiveWidth = mWindowWidth * 2 / 3;
            mLiveHeight = mLiveWidth * height / width;
            show();
            return;
        }
        // A portrait stream taller than a third of the screen has its height capped and its width
        // scaled. For example, on a 1920 px screen 720x1280 becomes 640 high and 640*720/1280 =
        // 360 wide. A square stream skips both branches and keeps the given size.
        if (width < height && height > mWindowHeight / 3) {
            mLiveHeight = mWindowHeight / 3;
            mLiveWidth = mLiveHeight * width / height;
        }

        show();
    }

    /**
     * Before showing overlay, we need to make sure we have the permission of ALERT_WINDOW. if we don't, the requesting
     * dialog will be showing.
     *
     * @param context context
     * @return true - has been granted with overlay permission.
     */
    public boolean showOverlayPermissionRequestDialogIfRequired(final Context context) {
        // Returns the current permission state whether or not the dialog appears. The dialog is
        // only built for an Activity that is not finishing, because a dialog needs a live window.
        boolean canDrawOverlays = OverlayPermission.checkPermission(context);
        if (!canDrawOverlays && context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(context.getString(R.string.live_overlay_permission_tips))
                    .setPositiveButton(context.getString(R.string.noble_immediately) + context.getString(R.string.live_one_vs_one_disturb_enable),
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    com.bytedance.applog.q3.a_2.onClick(dialog, which);
                                    VdsAgent.onClick(this, dialog, which);
                                    // Opens the system setting. show() has already dismissed
                                    // because this call returned false, so the overlay must be
                                    // shown again after the user grants permission.
                                    OverlayPermission.jumpManageOverlayPermission(context);
                                }
                            })
                    .setNegativeButton(context.getString(R.string.audio_room_ignore), new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            com.bytedance.applog.q3.a_2.onClick(dialog, which);
                            VdsAgent.onClick(this, dialog, which);
                            ToastUtils.Short(context.getString(R.string.live_overlay_close_tips, context.getString(R.string.live_one_vs_one_disturb_enable)));
                            // Turning the switch off makes canShowLiveOverlay fail on every later
                            // show() until it is set again.
                            PreferenceStore.instance().putBoolean("live_overlay_switch", false);
                        }
                    }).setCancelable(false).create();
            // With cancel and outside touch both off, the user has to choose one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
        return canDrawOverlays;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        Activity attachedActivity = AppHelper.getInstance().getAttachedActivity();
        // No overlay appears over a LiveBaseActivity screen. Any failed check tears everything
        // down through dismiss, including the socket.
        if (!canShowLiveOverlay() || attachedActivity == null ||
                attachedActivity instanceof LiveBaseActivity || !showOverlayPermissionRequestDialogIfRequired(attachedActivity)) {
            dismiss();
            return;
        }

        // A view that is already playing is only made visible again; no new socket or layout pass
        // is started.
        if (mOverlayView != null && mOverlayView.isPlaying()) {
            if (mOverlayView.getVisibility() != View.VISIBLE) {
                mOverlayView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mOverlayView, View.VISIBLE);
            }
            return;
        }

        if (mOverlayView == null) {
            mOverlayView = new LiveOverlayView(AppHelper.getInstance().getAppContext());
            mOverlayView.setOnTouchListener(new View.OnTouchListener() {
                // x and y hold the raw screen position of the latest event. The start fields hold
                // the touch offset inside the view at ACTION_DOWN; subtracting that offset keeps
                // the same point of the view under the finger while dragging.
                float x;
                float y;
                float mTouchStartX;
                float mTouchStartY;

                private void updateViewLayout() {
                    if (mParams != null && mWindowManager != null && mOverlayView != null) {
                        mParams.x = (int) (x - mTouchStartX);
                        // Only y is clamped. For example, with a 1920 window, a 400 view and a 150
                        // px bottom space, maxY is 1370. A value above the top space limit is
                        // raised to mTopSpace.
                        float targetY = y - mTouchStartY;
                        float maxY = mWindowHeight - getViewHeight() - mBottomSpace;
                        if (targetY > maxY) {
                            targetY = maxY;
                        } else if (targetY < mTopSpace) {
                            targetY = mTopSpace;
                        }
                        mParams.y = (int) (targetY);
                        try {
                            // WindowManager throws if the view is no longer attached, for example
                            // when an animation frame arrives after the view was removed.
                            mWindowManager.updateViewLayout(mOverlayView, mParams);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    x = event.getRawX();
                    y = event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTouchStartX = event.getX();
                            mTouchStartY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Snap to the nearer horizontal edge
                            float targetX = x > (float) mWindowWidth / 2 ? mWindowWidth - getViewWidth() - mHorizontalSpace : mHorizontalSpace;
                            if (x != targetX + mTouchStartX) {
                                ValueAnimator animator = ValueAnimator.ofFloat(x, targetX + mTouchStartX);
                                animator.setDuration(400);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        x = (float) animation.getAnimatedValue();
                                        updateViewLayout();
                                    }
                                });
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (mOverlayView != null) {
                                            // A disabled view does not pass touches to its
                                            // OnTouchListener, so a new drag cannot fight the snap
                                            // animation.
                                            mOverlayView.setEnabled(false);
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (mOverlayView != null) {
                                            mOverlayView.setEnabled(true);
                                        }
                                        // Resets the offsets once the snap is done, so no stale
                                        // value is left for a later event.
                                        mTouchStartY = mTouchStartX = 0;
                                    }
                                });
                                animator.start();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            updateViewLayout();
                            break;
                    }
                    // Every event also goes to the gesture detector, so a tap without a drag is
                    // recognised as a single tap.
                    return mGestureDetector.onTouchEvent(event);
                }
            });

            mOverlayView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Shows the hint toast only for the first three closes; the counter is stored
                    // persistently.
                    int count = PreferenceStore.instance().getInt("live_overlay_close_clicked", 0);
                    if (count < 3) {
                        ToastUtils.Short(AppHelper.getString(R.string.live_overlay_close_tips, AppHelper.getString(R.string.live_one_vs_one_confirm)));
                        PreferenceStore.instance().putInt("live_overlay_close_clicked", count + 1);
                    }
                    dismiss();
                }
            });
            mGestureDetector = new GestureDetector(attachedActivity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent p1) {
                    // Opens the live detail route with the stream unless the live has ended. The
                    // overlay is dismissed in both cases.
                    if (!mOverlayView.isLiveEnded()) {
                        ARouter.getInstance()
                                .build("/live/detail")
                                .withSerializable("live", mLive)
                                .navigation();
                    }
                    LiveOverlayWindowManager.this.dismiss();
                    return false;
                }
            });
            // Gives the view rounded corners of 5 dp.
            FileUtils.setCornerAfterLollipop(mOverlayView, ScreenUtils.dp2Px(5));
        }

        mOverlayView.setLiveData(mLive);
        mOverlayView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mOverlayView, View.VISIBLE);

        // The field is cleared before the old client disconnects. Its disconnect and error
        // callbacks only reconnect while the field is set, so while it is null they do nothing.
        if (mWebSocketHandler != null) {
            PkSocketClient oldHandler = mWebSocketHandler;
            mWebSocketHandler = null;
            oldHandler.disconnect();
        }
        mWebSocketHandler = PkSocketClient.create();
        mWebSocketHandler.setOnMessageListener(new WebSocketClient.OnMessageListener() {
            @Override
            public void onConnect() {
                Logger.d("OverlayWindowManager", "onConnect");
            }

            @Override
            public void onDisconnect(int code, String reason) {
                Logger.d("OverlayWindowManager", "onDisconnect " + code + " - " + reason);
                // Reconnects on any close code except 403. Once dismiss has cleared the field, no
                // reconnect happens.
                if (code != 403 && mWebSocketHandler != null) {
                    mWebSocketHandler.connect(mLive, mLiveRoomServerIp);
                }
            }

            @Override
            public void onError(Throwable exception) {
                Logger.d("OverlayWindowManager", "onError " + exception);
                if (mWebSocketHandler != null) {
                    // Errors always trigger a reconnect with the current stream and address while
                    // a client is set.
                    mWebSocketHandler.connect(mLive, mLiveRoomServerIp);
                }
            }

            @Override
            public void onReceiveMessage(Object msg) {
                if (msg instanceof PkMessage2) {
                    PkMessage2 message2 = (PkMessage2) msg;
                    int pkStatus = message2.getPkStatus();
                    Logger.d("OverlayWindowManager", "onReceiveMessage " + message2.p + " - " + pkStatus);

                    // Only messages with p equal to 112 matter. Status 6 turns PK mode on and
                    // status 10 turns it off; all other statuses are ignored.
                    if (message2.p == 112) {
                        if (pkStatus == 6) {
                            onPKModeChanged(true);
                        } else if (pkStatus == 10) {
                            onPKModeChanged(false);
                        }
                    }
                }
            }
        });
        mWebSocketHandler.connect(mLive, mLiveRoomServerIp);

        int width = getViewWidth();
        int height = getViewHeight();
        // By default the view sits at the right edge and the lowest allowed y. If the previous
        // placement in mParams was at the left gap or further left, the view stays on the left.
        int x = mWindowWidth - width - mHorizontalSpace;
        if (mParams != null && mParams.x <= mHorizontalSpace) {
            x = mHorizontalSpace;
        }
        // Unlike the drag clamp, this limit also subtracts the side gap. A previous y is kept if
        // the view still fits above maxY; a y above mTopSpace is moved to mTopSpace. With no
        // previous placement, y stays at maxY.
        int maxY = mWindowHeight - height - mBottomSpace - mHorizontalSpace;
        int y = maxY;
        if (mParams != null && mParams.y >= mTopSpace) {
            y = mParams.y + height < maxY ? mParams.y : maxY;
        } else if (mParams != null) {
            y = mTopSpace;
        }
        // Hands the view to the inherited addView with the size for the current mode and the
        // computed position.
        addView(attachedActivity, mOverlayView, width, height, x, y);
    }
}
