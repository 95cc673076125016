/*
 * Shows a pushed message as a banner in a system overlay window; the user can tap it to open the
 * matching screen or drag it sideways to discard it. showNewMessageWindow is the entry point: it
 * inflates the banner once, fills it from the JSON payload through setNewMessageContent, and
 * attaches it through the base class, and later messages reuse the same view. Touches go through
 * one GestureDetector and then onTouchUp, which move the view, fade it with layoutWithAlpha, and
 * either snap it back or start disappear. The shared mHandler runs both the three-second
 * auto-dismiss and the step-by-step slide-out.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.PushNotifier;

/**
 * Singleton banner overlay for incoming messages, shown below the status bar. It dismisses itself
 * after three seconds, counted again from the end of a touch, and it can be swiped off sideways.
 */
public class MessageOverlayWindowManager extends OverlayWindowManager {
    /**
     * These values only set the sign of the slide step: DIRECTION_LEFT moves the view by +66 px
     * per step (toward the right edge), and DIRECTION_RIGHT moves it by -66 px.
     */
    private static final int DIRECTION_LEFT = 1;
    private static final int DIRECTION_RIGHT = 2;

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object.
     */
    private static volatile MessageOverlayWindowManager instance = null;

    /**
     * Gate checked by showNewMessageWindow; it is false by default, so nothing is shown until a
     * caller enables it.
     */
    private boolean mEnableShowNewMessageWindow;
    /**
     * Read once at construction and used as the reference distance for both the fade and the
     * half-width snap threshold.
     */
    private int mScreenWidth = ScreenUtils.getScreenWidth();
    /**
     * Set when a slide-out starts so that onTouchUp ignores later releases; it is reset only when
     * showNewMessageWindow creates a new view.
     */
    private boolean disappearing;
    /**
     * Created once and kept for the singleton's lifetime, so it stays bound to the first Context
     * passed in.
     */
    private GestureDetector mDisappearGestureDetector;
    /**
     * Posted three seconds ahead whenever content is set or a drag snaps back, and removed on
     * every touch-down, so the banner does not auto-close under a finger.
     */
    private Runnable mDismissWindowRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private MessageOverlayWindowManager() {
    }

    public static MessageOverlayWindowManager getInstance() {
        if (instance == null) {
            // Locks on the base class, so this singleton and its sibling singletons share one
            // lock.
            synchronized (OverlayWindowManager.class) {
                if (instance == null) {
                    instance = new MessageOverlayWindowManager();
                }
            }
        }

        return instance;
    }

    private void initDisappearGestureDetector(final Context context) {
        if (mDisappearGestureDetector != null) {
            return;
        }


        mDisappearGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap does nothing unless a banner with a stored payload exists and the user is
                // logged in.
                if (mOverlayView == null || mOverlayView.getTag() == null || !AccountManager.getInstance().isLogin()) {
                    return false;
                }

                String data = mOverlayView.getTag().toString();
                toJump(data);

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mOverlayView != null) {
                    // distanceX is the previous x minus the current x, so its negation is the
                    // finger's movement; e.g. a finger moving 20 px right gives distanceX -20 and
                    // shifts the view +20 px.
                    int offset = (int) -distanceX;
                    layoutWithAlpha(mOverlayView.getLeft() + offset, mOverlayView.getTop(), mOverlayView.getRight() + offset, mOverlayView.getBottom());
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A rightward fling picks DIRECTION_LEFT, whose positive step keeps the view
                // travelling right; a leftward fling picks DIRECTION_RIGHT.
                if (e2.getX() > e1.getX()) {
                    //向右飞
                    disappear(DIRECTION_LEFT);
                } else {
                    //向左飞
                    disappear(DIRECTION_RIGHT);
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Cancels the pending auto-dismiss while the finger is down; onTouchUp posts it
                // again only if the banner snaps back.
                mHandler.removeCallbacks(mDismissWindowRunnable);
                return false;
            }
        });
    }

    /**
     * Alpha falls linearly with horizontal offset: on a 1080 px screen, left=270 gives
     * (1080-270)/1080 = 0.75, left=-540 gives 0.5, and a full screen width away gives 0.
     */
    private void layoutWithAlpha(int l, int t, int r, int b) {
        if (mOverlayView != null) {
            mOverlayView.layout(l, t, r, b);
            mOverlayView.setAlpha((float) (mScreenWidth - Math.abs(mOverlayView.getLeft())) / (float) mScreenWidth);
        }
    }

    private void onTouchUp() {
        // Skipped once a slide-out is running, so a late release cannot snap the view back or
        // start a second step loop.
        if (!disappearing) {

            if (mOverlayView != null) {
                // On a 1080 px screen, left=-300 snaps back, left=600 slides out to the right, and
                // left=-600 slides out to the left.
                if (Math.abs(mOverlayView.getLeft()) < mScreenWidth / 2) {
                    // A tap or short drag snaps back to rest and restarts the auto-dismiss timer.
                    layoutWithAlpha(0, mOverlayView.getTop(), mOverlayView.getRight() - mOverlayView.getLeft(), mOverlayView.getBottom());
                    mHandler.postDelayed(mDismissWindowRunnable, 3000);
                } else if (mOverlayView.getLeft() >= 0) {

                    disappear(DIRECTION_LEFT);
                } else {

                    disappear(DIRECTION_RIGHT);
                }
            }
        }
    }

    private void disappear(int direction) {

        disappearing = true;
        final int speed = direction == DIRECTION_LEFT ? 66 : -66;

        // Each step re-posts itself to the handler instead of using an animator, so the slide
        // speed depends on how fast the handler's looper processes messages.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mOverlayView != null) {
                    int left = mOverlayView.getLeft();
                    int right = mOverlayView.getRight();

                    int newLeft = left + speed;
                    int newRight = right + speed;


                    layoutWithAlpha(newLeft, mOverlayView.getTop(), newRight, mOverlayView.getBottom());

                    // The bounds check uses the position before this step: moving right from
                    // left=600 on a 1080 px screen, the ninth run sees left=1128 and dismisses. If
                    // mOverlayView is already null, the loop simply stops.
                    if (left < mScreenWidth && right > 0) {
                        mHandler.post(this);
                    } else {

                        dismiss();
                    }
                }
            }
        });
    }

    private void setNewMessageContent(final Context context, String data) {
        // Restarts the three-second timer for every new message, even when the JSON below fails to
        // parse.
        mHandler.removeCallbacks(mDismissWindowRunnable);
        mHandler.postDelayed(mDismissWindowRunnable, 3000);

        try {
            JSONObject json = new JSONObject(data);
            String message = json.optString("message");
            String type = json.optString("type");
            String extra = json.optString("extra");
            String from = null;
            String avatar = null;

            // extra is itself a JSON string; from and avatar stay null when it is absent or empty.
            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraJson = new JSONObject(extra);
                from = extraJson.optString("subtitle");
                avatar = extraJson.optString("avatar");
            }

            // The raw payload is stored on the view so a later tap can hand it to toJump; it is
            // set only after the outer JSON has parsed.
            mOverlayView.setTag(data);

            SimpleDraweeView ivAvatar = mOverlayView.findViewById(R.id.avatar);
            LottieAnimationView lavAvatar = mOverlayView.findViewById(R.id.lav_avatar);
            TextView tvName = mOverlayView.findViewById(R.id.name);
            TextView tvContent = mOverlayView.findViewById(R.id.content);

            // Each listed type sets the icon, title and text. A non-empty type that is not listed
            // leaves the views showing what the previous message or the layout put there.
            if (TextUtils.equals("family_notice", type)) {

                ivAvatar.setImageResource(R.drawable.family_notice);
                lavAvatar.setVisibility(View.INVISIBLE);
                lavAvatar.pauseAnimation();
                tvContent.setText(message);
                tvName.setText(R.string.msg_drawer_message_family);
            } else if (TextUtils.equals("article_reply", type)) {

                ivAvatar.setImageResource(R.drawable.message_notice);
                lavAvatar.setVisibility(View.INVISIBLE);
                lavAvatar.pauseAnimation();
                tvContent.setText(message);
                tvName.setText(R.string.msg_drawer_like_your_works);
                // Only this branch clears the title's compound drawables.
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (TextUtils.equals("user_follow", type)) {

                ivAvatar.setImageResource(R.drawable.message_notice);
                lavAvatar.setVisibility(View.INVISIBLE);
                lavAvatar.pauseAnimation();
                tvContent.setText(message);
                tvName.setText(R.string.msg_drawer_follow);
            } else if ("follow_live".equals(type)) {
                if (TextUtils.isEmpty(from)) {
                    tvName.setText(R.string.msg_drawer_live);
                } else {

                    tvName.setText(from);
                }
                // Without both a sender and a text, a fixed live string is shown. Otherwise a
                // leading sender name is cut off; e.g. from "Amy" and message "Amy is live" show
                // "is live".
                if (TextUtils.isEmpty(from) || TextUtils.isEmpty(message)) {
                    tvContent.setText(R.string.msg_drawer_living);
                } else if (message.startsWith(from)) {
                    tvContent.setText(message.substring(from.length()).trim());
                } else {
                    tvContent.setText(message);
                }
                if (!TextUtils.isEmpty(avatar)) {
                    ivAvatar.setImageURI(avatar);
                } else {
                    ivAvatar.setImageResource(R.mipmap.ic_launcher);
                }
                // Only live notices show and run the Lottie view. The other branches hide and
                // pause it because the same view is reused across messages.
                lavAvatar.setVisibility(View.VISIBLE);
                lavAvatar.playAnimation();
            } else if ("system_notice".equals(type)) {

                ivAvatar.setImageResource(R.mipmap.ic_launcher);
                lavAvatar.setVisibility(View.INVISIBLE);
                lavAvatar.pauseAnimation();
                tvName.setText(R.string.msg_drawer_system);
                tvContent.setText(message);
            } else if (TextUtils.isEmpty(type)) {

                ivAvatar.setImageResource(R.mipmap.ic_launcher);
                lavAvatar.setVisibility(View.INVISIBLE);
                lavAvatar.pauseAnimation();
                tvName.setText(R.string.msg_drawer_system);
                tvContent.setText(message);
            }

            // Replaced on each call. Every event goes to the gesture detector first, and ACTION_UP
            // also runs onTouchUp; returning true keeps the rest of the gesture coming to this
            // view.
            mOverlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDisappearGestureDetector.onTouchEvent(event);

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        onTouchUp();
                    }
                    return true;
                }
            });

        } catch (Throwable e) {
            // A parse or view error is only printed, so the banner keeps its earlier content while
            // the restarted timer still runs.
            e.printStackTrace();
        }
    }

    /**
     * Builds the destination from the payload's type through PushNotifier and starts it from the
     * application context; if that fails, the error is printed and nothing opens.
     */
    private void toJump(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String type = json.optString("type");

            Intent intent = PushNotifier.getRedirectIntent(AppHelper.getInstance().getAppContext(),
                    type, json);
            AppHelper.getInstance().getAppContext().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isEnableShowNewMessageWindow() {
        return mEnableShowNewMessageWindow;
    }

    public void setEnableShowNewMessageWindow(boolean enableShowNewMessageWindow) {
        mEnableShowNewMessageWindow = enableShowNewMessageWindow;
    }

    public void showNewMessageWindow(Context context, String data) {

        // When disabled, nothing happens, not even an update to a banner already on screen.
        if (!mEnableShowNewMessageWindow) {
            Logger.e(TAG, "disabled show new message");
            return;
        }

        // A banner already on screen is refilled in place and keeps its current position,
        // including any drag offset.
        if (mOverlayView != null) {
            Logger.e(TAG, "view is already added here, directly set new message content");
            setNewMessageContent(context, data);
            return;
        }

        disappearing = false;

        // The detector must exist before setNewMessageContent installs the touch listener that
        // feeds it.
        initDisappearGestureDetector(context);

        mOverlayView = LayoutInflater.from(context).inflate(R.layout.view_new_message, null);

        setNewMessageContent(context, data);

        // The banner sits 2 dp from the left, directly below the status bar, spans the screen
        // width minus 2 dp on each side, and is 96 dp tall.
        int left = ScreenUtils.dp2Px(2);
        int top = ScreenUtils.getStatusBarHeight();
        int width = ScreenUtils.getScreenExactWidth() - left * 2;
        int height = ScreenUtils.dp2Px(96);

        addView(context, mOverlayView, width, height, left, top);
    }
}
