/*
 * Tracks, per logged-in user, which first-time guidance steps are done, as a 12-bit mask with one
 * bit per step. The mask is kept in memory and in a private SharedPreferences file under a key
 * built from the user id. The static helpers all go through one lazily created instance. setState
 * binds a user and loads that user's mask, and isGuided and setGuided then test or OR bits into
 * it, persisting each change asynchronously. The class also holds two in-memory flags for whether
 * a guide is running, plus a process-wide cached GiftHolder that is independent of the user.
 */
package qsbk.app.live.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;

public final class GuideManager {

    private static final String TAG = "GuideManager";

    private static final String SP_NAME = "remix.guide";
    /**
     * 首次进入直播间
     */
    public static final int LIVE_ROOM = 1;
    /**
     * 首次快速聊天
     */
    public static final int QUICK_CHAT = 1 << 1;
    /**
     * 首次获取礼物弱引导
     */
    public static final int GIFT_GET_WEAK = 1 << 3;
    /**
     * 首次获取礼物强引导
     */
    public static final int GIFT_GET_STRONG = 1 << 2;
    /**
     * Bits 2 and 3, so GIFT_GET is 4 | 8 = 12. A step counts as guided for a given strength only
     * when its own bit is set.
     */
    public static final int GIFT_GET = GIFT_GET_STRONG | GIFT_GET_WEAK;
    /**
     * 首次选择礼物弱引导
     */
    public static final int GIFT_CHOOSE_WEAK = 1 << 5;
    /**
     * 首次选择礼物强引导
     */
    public static final int GIFT_CHOOSE_STRONG = 1 << 4;
    /**
     * 首次选择礼物
     */
    public static final int GIFT_CHOOSE = GIFT_CHOOSE_STRONG | GIFT_CHOOSE_WEAK;
    /**
     * Bits 7, 8 and 9 act as a three-stage counter for the weak send guide rather than independent
     * steps. setSendGiftGuided sets them in order and getGiftGuideRound reads how far the counter
     * has advanced; together GIFT_SEND_WEAK is 0x380.
     */
    private static final int GIFT_SEND_WEAK_1 = 1 << 7;
    private static final int GIFT_SEND_WEAK_2 = 1 << 8;
    private static final int GIFT_SEND_WEAK_3 = 1 << 9;
    /**
     * 首次送礼物弱引导
     */
    public static final int GIFT_SEND_WEAK = GIFT_SEND_WEAK_3 | GIFT_SEND_WEAK_2 | GIFT_SEND_WEAK_1;
    /**
     * 首次送礼物强引导
     */
    public static final int GIFT_SEND_STRONG = 1 << 6;
    /**
     * 首次送礼物
     */
    public static final int GIFT_SEND = GIFT_SEND_STRONG | GIFT_SEND_WEAK;
    /**
     * 首次送礼物完整流程
     */
    public static final int GIFT = GIFT_GET | GIFT_CHOOSE | GIFT_SEND;
    /**
     * 首次进入1v1
     */
    public static final int ONE_VS_ONE = 1 << 10;
    /**
     * 首次进入选择约会对象聊天页
     */
    public static final int DATE = 1 << 11;

    /**
     * 一个关联用户的状态信息。
     * 每一个比特位都代表一个任务是否已完成, 当该比特位为1时表示任务已完成, 否则表示任务未完成
     */
    private int mState = DEFAULT_STATE;
    /**
     * 默认状态, 所有任务都已完成
     */
    private static final int DEFAULT_STATE = 0xffffffff >>> 20;
    /**
     * 没有任何任务已完成
     */
    public static final int NONE = 0;
    /**
     * 当前用户的key
     */
    private long mCurrentUserId;
    /**
     * 存有游标状态信息的SharedPreferences
     */
    private final SharedPreferences mSp;
    /**
     * 完成全部游标任务
     */
    public static final int ACTIONS = (~0) >>> Integer.numberOfLeadingZeros(DEFAULT_STATE);
    /**
     * 正在进行新手引导
     */
    private boolean mGuidingQuickChat;
    /**
     * Both guiding flags live only in memory. They are never persisted and are cleared whenever
     * updateState switches user.
     */
    private boolean mGuidingGift;

    /**
     * volatile makes the double-checked locking in getDefault publish a fully constructed instance
     * to other threads.
     */
    private static volatile GuideManager INSTANCE;
    /**
     * Static and shared by the whole process regardless of which user is bound. cacheGiftHolder
     * replaces it and resetGiftHolder sets it to null.
     */
    private static GiftHolder sGiftHolder;


    private GuideManager(Context context) {
        // The private preferences file holds one int mask per user, under the key built by
        // getStateKey.
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Inserts ch between groups of interval characters, grouping from the left when forward is
     * true and from the right otherwise. Null, empty input or a non-positive interval is returned
     * unchanged.
     */
    private static String addCharForEveryXDigits(String str, int interval, char ch, boolean forward) {
        if (str == null || str.length() == 0 || interval <= 0) {
            return str;
        }
        int length = str.length();
        int groupCount = 0;
        if (length > interval) {
            // groupCount is the number of separators to insert. An exact multiple gets one fewer
            // so no separator lands at the end: length 12 with interval 4 gives 3 - 1 = 2.
            groupCount = length / interval - (length % interval > 0 ? 0 : 1);
        }
        if (groupCount <= 0) {
            return str;
        }
        int offset = 0;
        if (!forward) {
            int remaining = length % interval;
            if (remaining != 0) {
                // Grouping from the right shifts every cut left by the size of the short leading
                // group. For length 10 and interval 4, offset is 2, the cuts fall at 2 and then 7,
                // and the result is "xx_xxxx_xxxx".
                offset = interval - remaining;
            }
        }
        for (int index = 0, end; index < groupCount; index++) {
            end = interval * (index + 1) + index - offset;
            // The string grows by one with each insertion, so length + index is its current length
            // and end includes the index separators already added.
            str = str.substring(0, end) + ch + str.substring(end, length + index);
        }
        return str;
    }

    public static void cacheGiftHolder(String giftUrl, long giftId, long count) {
        Logger.d(TAG, "cacheGiftHolder: giftUrl = %s, duration = %d, count = %d", giftUrl, giftId, count);
        sGiftHolder = new GiftHolder(giftUrl, giftId, count);
    }

    /**
     * Lazily creates the shared instance with double-checked locking. It keeps the application
     * context, so the long-lived singleton does not hold the caller's context, such as an
     * Activity.
     */
    public static GuideManager getDefault(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (GuideManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GuideManager(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns 1 for the strong guide. For the weak guide it returns 4 when bits 7, 8 and 9 are all
     * set, 3 when only 7 and 8 are set, and 2 otherwise, which includes none set or only bit 7
     * set.
     */
    public static int getGiftGuideRound(Context context, boolean showGif) {
        if (showGif) {
            return 1;
        } else {
            GuideManager manager = getDefault(context);
            if ((manager.mState & GIFT_SEND_WEAK) == GIFT_SEND_WEAK) {
                return 4;
            } else if ((manager.mState & GIFT_SEND_WEAK & (~GIFT_SEND_WEAK_3)) == (GIFT_SEND_WEAK & (~GIFT_SEND_WEAK_3))) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    public static GiftHolder getGiftHolder() {
        return sGiftHolder;
    }

    private String getStateKey() {
        Logger.d(TAG, "getStateKey: mCurrentUserId = %d", mCurrentUserId);
        // With no user bound, the key falls back to the user id reported by AppHelper and caches
        // it in mCurrentUserId. This means a later updateState treats that id as a valid previous
        // user.
        if (mCurrentUserId == 0L) {
            Logger.e(TAG, "getStateKey: mCurrentUserId is 0, backup to current user id");
            mCurrentUserId = AppHelper.getUserId();
        }

        return "state_" + mCurrentUserId;
    }

    /**
     * 是否已经引导了选择礼物
     *
     * @param context  上下文
     * @param showGif  是否为强引导
     */
    public static boolean isChooseGiftGuided(Context context, boolean showGif) {
        return isGuided(context, showGif ? GIFT_CHOOSE_STRONG : GIFT_CHOOSE_WEAK);
    }

    public static boolean isDateGuided(Context context) {
        return isGuided(context, DATE);
    }

    /**
     * 是否已经引导了获取礼物
     *
     * @param context  上下文
     * @param showGif  是否为强引导
     */
    public static boolean isGetGiftGuided(Context context, boolean showGif) {
        return isGuided(context, showGif ? GIFT_GET_STRONG : GIFT_GET_WEAK);
    }

    /**
     * 是否已经引导了送礼物
     *
     * @param context  上下文
     * @param showGif  是否为强引导
     */
    public static boolean isGiftGuided(Context context, boolean showGif) {
        return isGetGiftGuided(context, showGif) && isChooseGiftGuided(context, showGif) && isSendGiftGuided(context, showGif);
    }

    /**
     * 返回指定的动作是否已经引导过，true表示已完成，否则false
     */
    @SuppressLint("ApplySharedPref")
    private boolean isGuided(int action) {
        // NONE is never reported as guided, so asking about no action always yields false.
        if (action == 0) {
            Logger.d(TAG, "isGuided: action is NONE, and return false immediately");
            return false;
        }
        // DEFAULT_STATE is 0xffffffff >>> 20 = 0xFFF, meaning bits 0 to 11 are all set, which
        // covers every step constant. While the mask equals it, the answer is true without reading
        // preferences, including before any user is bound.
        if (mState == DEFAULT_STATE) {
            Logger.d(TAG, "isGuided: all actions had be done, just return true");
            return true;
        }
        if (mState == 0 || mCurrentUserId == 0L) {
            // The stored mask is re-read when the in-memory one is all zeros or no user is bound.
            // A missing key loads as all steps done.
            mState = mSp.getInt(getStateKey(), DEFAULT_STATE);
        }
        // Every bit of action must be set, so a multi-bit action such as LIVE_ROOM | ONE_VS_ONE
        // needs both steps done.
        boolean result = (mState & action) == action;
        Logger.d(TAG, "isGuided: action = %s, state = %s, result = %b", printBinaryString(action), printBinaryString(mState), result);

        return result;
    }

    public static boolean isLiveGuided(Context context) {
        // True only when both the live-room bit and the 1v1 bit are set.
        return isGuided(context, LIVE_ROOM | ONE_VS_ONE);
    }

    /**
     * 是否已经引导了进入直播间
     */
    public static boolean isLiveRoomGuided(Context context) {
        return isGuided(context, LIVE_ROOM);
    }

    /**
     * 是否已经引导进入1v1
     */
    public static boolean isOneVsOneGuided(Context context) {
        return isGuided(context, ONE_VS_ONE);
    }

    /**
     * 是否已经引导了快速聊天
     */
    public static boolean isQuickChatGuided(Context context) {
        return isGuided(context, QUICK_CHAT);
    }

    /**
     * 是否已经引导了送礼物
     *
     * @param context  上下文
     * @param showGif  是否为强引导
     */
    public static boolean isSendGiftGuided(Context context, boolean showGif) {
        return isGuided(context, showGif ? GIFT_SEND_STRONG : GIFT_SEND_WEAK);
    }

    private static String printBinaryString(int bits) {
        return addCharForEveryXDigits(Integer.toBinaryString(bits), 4, '_', false);
    }

    public static void resetGiftHolder() {
        Logger.d(TAG, "resetGiftHolder() called");
        sGiftHolder = null;
    }

    /**
     * 设置已经引导了选择礼物
     *
     * @param showGif  是否为强引导
     */
    public static void setChooseGiftGuided(Context context, boolean showGif) {
        setGuided(context, showGif ? GIFT_CHOOSE_STRONG : GIFT_CHOOSE_WEAK);
    }

    public static void setDateGuided(Context context) {
        setGuided(context, DATE);
    }

    /**
     * 设置已经引导了获取礼物
     *
     * @param showGif  是否为强引导
     */
    public static void setGetGiftGuided(Context context, boolean showGif) {
        setGuided(context, showGif ? GIFT_GET_STRONG : GIFT_GET_WEAK);
    }

    @SuppressLint("ApplySharedPref")
    private void setGuided(int action) {
        // Passing 0 resets the user to no steps done, both in memory and in storage. This is the
        // path setState takes when asked to reset.
        if (action == 0) {
            mState = 0;
            mSp.edit().putInt(getStateKey(), 0).apply();
            Logger.d(TAG, "setGuided: action is 0, update sp and return");
        } else {
            // If every bit of action is already set, nothing is written.
            if ((mState & action) == action) {
                Logger.d(TAG, "setGuided: mState = %s, action = %s have be done, just return", printBinaryString(mState), printBinaryString(action));
                return;
            }
            if (mState == 0) {
                // An all-zero in-memory mask is replaced by the stored one before OR-ing, so
                // earlier progress saved for this user is not lost.
                mState = mSp.getInt(getStateKey(), DEFAULT_STATE);
            }
            Logger.d(TAG, "setGuided: mState = %s, action = %s", printBinaryString(mState), printBinaryString(action));
            mState = mState | action;
            // apply() writes asynchronously, so the in-memory mask is the value later reads rely
            // on first.
            mSp.edit().putInt(getStateKey(), mState).apply();
            Logger.d(TAG, "setGuided: result = %s", printBinaryString(mState));
        }
    }

    /**
     * 设置已经引导了进入直播间
     */
    public static void setLiveRoomGuided(Context context) {
        setGuided(context, LIVE_ROOM);
    }

    /**
     * 设置已经引导进入1v1
     */
    public static void setOneVsOneGuided(Context context) {
        setGuided(context, ONE_VS_ONE);
    }

    /**
     * 设置已经引导了快速聊天
     */
    public static void setQuickChatGuided(Context context) {
        setGuided(context, QUICK_CHAT);
    }

    /**
     * 设置已经引导了送礼物
     *
     * @param showGif  是否为强引导
     */
    public static void setSendGiftGuided(Context context, boolean showGif) {
        if (showGif) {
            setGuided(context, GIFT_SEND_STRONG);
        } else {
            GuideManager manager = getDefault(context);
            // Advances the weak send counter by one stage per call. No bits set gives bit 7; bit 7
            // alone gives bits 7 and 8; bits 7 and 8 give all three; all three set leaves the mask
            // unchanged.
            if ((manager.mState & GIFT_SEND_WEAK) == GIFT_SEND_WEAK) {
                setGuided(context, GIFT_SEND_WEAK);
            } else if ((manager.mState & GIFT_SEND_WEAK & (~GIFT_SEND_WEAK_3)) == (GIFT_SEND_WEAK & (~GIFT_SEND_WEAK_3))) {
                setGuided(context, GIFT_SEND_WEAK);
            } else if ((manager.mState & GIFT_SEND_WEAK_1) == GIFT_SEND_WEAK_1) {
                setGuided(context, GIFT_SEND_WEAK & (~GIFT_SEND_WEAK_3));
            } else {
                setGuided(context, GIFT_SEND_WEAK_1);
            }
        }
    }

    public static void setState(Context context, long userId) {
        getDefault(context).updateState(userId);
    }

    @SuppressLint("ApplySharedPref")
    private void updateState(long userId) {
        // 在登录其他账号之前，只有Current User ID 被设置为有效值的时候才需要更新当前状态
        if (mCurrentUserId > 0L) {
            // Saves the outgoing user's mask under that user's key before mCurrentUserId changes.
            // This is skipped while no positive id is bound.
            mSp.edit().putInt(getStateKey(), mState).apply();
        }

        mCurrentUserId = userId;
        // Loads the new user's mask, or all steps done if that user has no stored entry.
        mState = mSp.getInt(getStateKey(), DEFAULT_STATE);

        mGuidingQuickChat = false;
        mGuidingGift = false;
    }

    /**
     * 当前是否正在进行新手引导
     */
    public boolean isGuiding() {
        // Once every step is done, this reports false even if a guiding flag was left set.
        if (mState == DEFAULT_STATE) {
            return false;
        }
        return isGuidingQuickChat() || isGuidingGift();
    }

    public boolean isGuidingGift() {
        return mGuidingGift;
    }

    public boolean isGuidingQuickChat() {
        return mGuidingQuickChat;
    }

    public void setGuidingGift(boolean guidingGift) {
        mGuidingGift = guidingGift;
    }

    /**
     * 设置当前是否正在进行新手引导
     */
    public void setGuidingQuickChat(boolean guidingQuickChat) {
        mGuidingQuickChat = guidingQuickChat;
    }

    /**
     * @param state    是否重置为所有任务都未完成的状态
     */
    public static void setState(Context context, long userId, boolean state) {
        // 需要先更新当前用户，保证用户状态在正确的sp中维护
        getDefault(context).updateState(userId);
        // updateState runs first so the write goes to the new user's key. ACTIONS is -1 >>>
        // numberOfLeadingZeros(0xFFF), which is -1 >>> 20 = 0xFFF, so false marks every step done
        // and true resets every step to undone.
        getDefault(context).setGuided(state ? NONE : ACTIONS);
    }

    private static boolean isGuided(Context context, int action) {
        return getDefault(context).isGuided(action);
    }

    private static void setGuided(Context context, int action) {
        getDefault(context).setGuided(action);
    }

    public static class GiftHolder {

        public String giftUrl;
        public long duration;
        public long count;

        public GiftHolder(String giftUrl, long duration, long count) {
            this.giftUrl = giftUrl;
            this.duration = duration;
            this.count = count;
        }
    }
}
