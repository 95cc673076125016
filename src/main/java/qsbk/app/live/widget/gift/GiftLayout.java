/*
 * Shows each sender's gift in one of two stacked lanes and feeds them from one waiting queue.
 * addGift first tries to merge a message into a lane showing the same combo, then into a waiting
 * message of the same combo, and only otherwise queues it; the current user's gifts go after their
 * earlier ones but ahead of all others. showNext hands queue heads to empty lanes. Each Lane is a
 * Runnable posted on its own view, so when its timer fires it clears itself and calls showNext,
 * which ties the lanes and the queue together. releaseResource empties both.
 */
package qsbk.app.live.widget.gift;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.ui.anchor.LiveRoomListener;

/**
 * The small gift lanes of a room: each lane shows one sender's gift with its count. A gift that
 * continues a combo (same sender, gift and receiver) updates the count where it is shown or where
 * it waits; other gifts wait in line, the current user's own ahead of everyone else's. A lane
 * is freed when its gift has not been topped up for {@link #SHOW_DURATION} ms.
 */
public class GiftLayout extends LinearLayout {

    /**
     * Sets how many lanes the constructor builds; the lane array, the child views and showNext's
     * loop all follow it.
     */
    static final int LANE_COUNT = 2;
    /**
     * Each show or top-up reposts the lane's timer with this delay, so a combo topped up every two
     * seconds stays on screen for as long as the top-ups keep coming.
     */
    static final long SHOW_DURATION = 3000;

    /**
     * Holds messages waiting for a free lane: the current user's first, then others in arrival
     * order. A message is never in the queue and a lane at once, because showNext removes it as it
     * shows it.
     */
    private final LinkedList<GiftMessage4> mQueue = new LinkedList<>();
    /**
     * A lane whose msg is null is free.
     */
    private final Lane[] mLanes = new Lane[LANE_COUNT];
    private LiveRoomListener mListener;
    private boolean mHideGiftCount;

    public GiftLayout(Context context) {
        this(context, null);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Each lane view is 44dp tall with 6dp above it, so the two lanes take 100dp.
        for (int i = 0; i < LANE_COUNT; i++) {
            mLanes[i] = new Lane(context);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtils.dp2Px(44));
            lp.topMargin = ScreenUtils.dp2Px(6);
            addView(mLanes[i].view, lp);
        }
    }

    public void setLiveMessageListener(LiveRoomListener listener) {
        mListener = listener;
    }

    /** Feed screens show gifts without their count. */
    public void hideGiftCount(boolean hide) {
        mHideGiftCount = hide;
    }

    /**
     * Group sends never combine, not even with each other. Otherwise sender, origin, gift and
     * receiver must all match, so the same gift sent to a different receiver starts a new entry.
     */
    static boolean isSameCombo(GiftMessage4 a, GiftMessage4 b) {
        return !a.isGroupSend() && !b.isGroupSend() && a.getUserId() == b.getUserId() && a.getOrigin() == b.getOrigin()
                && a.getGiftId() == b.getGiftId() && a.getToId() == b.getToId();
    }

    /** The shown count never goes down: a late message with a smaller count changes nothing. */
    private static boolean mergeCombo(GiftMessage4 target, GiftMessage4 msg) {
        // Example: the target is at 5 and messages with counts 7 then 6 arrive; the 7 raises the
        // count and both texts to 7, and the 6 returns false. The texts are taken from the newer
        // message only when the count rises.
        if (msg.getGiftCount() > target.getGiftCount()) {
            target.setGiftCount(msg.getGiftCount());
            target.setGiftShowContent(msg.getGiftShowContent());
            target.setGiftContent(msg.getGiftContent());
            return true;
        }
        return false;
    }

    /**
     * A missing provider or a logged-out user counts as not mine, so such gifts queue like
     * everyone else's.
     */
    private static boolean isMine(GiftMessage4 msg) {
        UserInfoProvider provider = AppHelper.getInstance().getUserInfoProvider();
        return provider != null && provider.isLogin() && provider.getUserId() == msg.getUserId();
    }

    public void addGift(GiftMessage4 msg) {
        if (msg == null) {
            return;
        }
        // Lanes are checked before the queue, so a top-up of a shown combo updates that lane and
        // restarts its timer instead of queueing a second entry.
        for (Lane lane : mLanes) {
            if (lane.msg != null && isSameCombo(lane.msg, msg)) {
                lane.update(msg);
                return;
            }
        }
        for (GiftMessage4 waiting : mQueue) {
            if (isSameCombo(waiting, msg)) {
                // The message is absorbed whether or not its count was higher, so it never makes a
                // second waiting entry.
                mergeCombo(waiting, msg);
                return;
            }
        }
        // Own gifts go after the run of own gifts at the head. Example: for a queue of [mine,
        // mine, other], a new own gift lands at index 2, ahead of the other.
        if (isMine(msg)) {
            int index = 0;
            while (index < mQueue.size() && isMine(mQueue.get(index))) {
                index++;
            }
            mQueue.add(index, msg);
        } else {
            mQueue.addLast(msg);
        }
        // Only a newly queued message can need a lane; merges return earlier because they take
        // none.
        showNext();
    }

    private void showNext() {
        // Fills free lanes in order from the queue head and stops once the queue is empty.
        for (Lane lane : mLanes) {
            if (mQueue.isEmpty()) {
                return;
            }
            if (lane.msg == null) {
                lane.show(mQueue.removeFirst());
            }
        }
    }

    /**
     * Lane.clear removes each lane's pending timer, so no expiry calls showNext on the emptied
     * queue.
     */
    public void releaseResource() {
        mQueue.clear();
        for (Lane lane : mLanes) {
            lane.clear();
        }
    }

    /**
     * The lane's own run is its expiry timer, posted on its view; msg is the shown message.
     */
    private class Lane implements Runnable {
        final LinearLayout view;
        final ImageView ivAvatar;
        final TextView tvName;
        final TextView tvContent;
        final ImageView ivGift;
        final TextView tvCount;
        GiftMessage4 msg;

        Lane(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setBackgroundResource(R.drawable.live_gift_anim_bg);
            // Starts invisible, so an empty lane keeps its space but shows nothing.
            view.setVisibility(INVISIBLE);
            int size = ScreenUtils.dp2Px(36);
            ivAvatar = new ImageView(context);
            view.addView(ivAvatar, new LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            tvName = new TextView(context);
            tvName.setTextColor(0xFFFFFFFF);
            tvName.setTextSize(12);
            tvName.setSingleLine();
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvContent = new TextView(context);
            tvContent.setTextColor(0xFFFFE86B);
            tvContent.setTextSize(11);
            texts.addView(tvName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); // measured anew for each sender
            texts.addView(tvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1); // the words give way to the gift and its count
            textLp.leftMargin = textLp.rightMargin = ScreenUtils.dp2Px(6);
            view.addView(texts, textLp);
            ivGift = new ImageView(context);
            view.addView(ivGift, new LayoutParams(ScreenUtils.dp2Px(44), ScreenUtils.dp2Px(44)));
            tvCount = new TextView(context);
            tvCount.setTextColor(0xFFFFC62F);
            tvCount.setTextSize(22);
            view.addView(tvCount);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A free lane's click does nothing because msg is null, and a mystery-man
                    // sender is not passed to the listener.
                    if (msg != null && mListener != null && !msg.isMysteryMan()) {
                        mListener.onAnimAvatarClick(msg.getConvertedUser());
                    }
                }
            });
        }

        /**
         * Resets the avatar to the default and clears the gift picture before loading, so a reused
         * lane never shows the previous sender's images while its own images load.
         */
        void show(GiftMessage4 message) {
            msg = message;
            tvName.setText(message.getUserName());
            String content = message.getGiftShowContent();
            // Show content is preferred; the plain gift content is used when show content is null
            // or empty.
            tvContent.setText(TextUtils.isEmpty(content) ? message.getGiftContent() : content);
            ivAvatar.setImageResource(R.drawable.live_default_avatar);
            ivGift.setImageDrawable(null);
            loadImage(ivAvatar, message.getUserAvatar());
            loadImage(ivGift, ConfigManager.instance().getGiftUrlById(message.getGiftId()));
            setCount();
            view.setVisibility(VISIBLE);
            // Slides in from one screen width to the left over 300ms.
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -ScreenUtils.getScreenWidth(), 0).setDuration(300).start();
            onShown();
        }

        void update(GiftMessage4 message) {
            // The scale pulse on the count runs only when the count actually rose; the timer
            // restarts either way.
            if (mergeCombo(msg, message)) {
                setCount();
                ObjectAnimator.ofFloat(tvCount, View.SCALE_X, 1.6f, 1f).setDuration(200).start();
                ObjectAnimator.ofFloat(tvCount, View.SCALE_Y, 1.6f, 1f).setDuration(200).start();
            }
            // Both nested links are checked for null before the incoming message's lucky reward is
            // written into them.
            if (msg.m != null && msg.m.g != null) {
                msg.m.g.lr = message.getLuckyReward();
            }
            onShown();
        }

        private void onShown() {
            // Removing before posting keeps one pending timer per lane, so the lane expires
            // SHOW_DURATION after its latest show or top-up.
            view.removeCallbacks(this);
            view.postDelayed(this, SHOW_DURATION);
            // Fires on every show and top-up while the reward is positive. The point is the gift
            // picture's centre on screen: a left edge of 100 and a width of 44 give x = 122.
            if (msg.getLuckyReward() > 0 && mListener != null) {
                int[] location = new int[2];
                ivGift.getLocationOnScreen(location);
                mListener.onShowLuckyReward(new Point(location[0] + ivGift.getWidth() / 2, location[1] + ivGift.getHeight() / 2), msg);
            }
        }

        private void setCount() {
            // Visibility is set on every count change, so a hideGiftCount call takes effect at the
            // next show or top-up.
            tvCount.setVisibility(mHideGiftCount ? GONE : VISIBLE);
            tvCount.setText(getResources().getString(R.string.live_gift_anim_count, msg.getGiftCount()));
        }

        /** The gift has not been topped up in time: the lane takes the next one. */
        @Override
        public void run() {
            // Clearing first frees this lane, so showNext can fill it with the queue head.
            clear();
            showNext();
        }

        void clear() {
            view.removeCallbacks(this);
            msg = null;
            view.setVisibility(INVISIBLE);
        }

        private void loadImage(final ImageView target, String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Remembers the message shown when the load started; a bitmap that arrives after the
            // lane moved on or was cleared is dropped.
            final GiftMessage4 shown = msg;
            AppHelper.getInstance().getImageProvider().getCacheBitmap(getContext(), url, new ImageLoader.BitmapCallback() {
                @Override
                public void call(final Bitmap bitmap) {
                    // Posting to the view applies the result on the UI thread, where msg is read
                    // and compared.
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (msg == shown) {
                                target.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

                @Override
                public void fail() {
                    // The placeholder stays.
                    Log.d("GiftLayout", "image not loaded: " + target);
                }
            });
        }
    }
}
