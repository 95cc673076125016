/*
 * Holds the state of one one-on-one video chat: the round id, the live room, the anchor and the
 * user, and a duration that defaults to 15000 until setDuration changes it. create(true) makes the
 * shared instance on first use, and getAnchorInstance hands that same instance back; create(false)
 * drops it.
 */
package qsbk.app.live.match;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveRoom;

/**
 * 一对一视频聊天逻辑
 */
public class OneOnOneSession extends WebSocketHandler {
    @Override
    public String getTag() {
        return "1v1";
    }

    private static OneOnOneSession mSingleton;

    private long mDuration = 15 * 1000;

    public long mRoundId;
    public LiveRoom mLiveRoom;

    public User mAnchor;
    public User mUser;

    private OneOnOneSession() {

        // Both users start as empty User objects, so mUser and mAnchor are never null right after
        // construction.
        mUser = new User();
        mAnchor = new User();

    }

    /**
     * 传入true时复用共享实例，传入false时清除共享实例并返回新实例
     */
    public static synchronized OneOnOneSession create(boolean cleanPrev) {
        if (cleanPrev) {

            if (mSingleton == null) {
                mSingleton = new OneOnOneSession();
            }

            return mSingleton;
        } else {
            mSingleton = null;
            return new OneOnOneSession();
        }
    }

    /**
     * Not synchronized; returns null until create(true) runs, and again after any create(false).
     */
    public static OneOnOneSession getAnchorInstance() {
        return mSingleton;

    }

    public long getDuration() {
        return mDuration;
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public long getRoundId() {
        return mRoundId;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setLiveRoom(LiveRoom mLiveRoom) {
        this.mLiveRoom = mLiveRoom;
    }

    public void setRoundId(long mRoundId) {
        this.mRoundId = mRoundId;
    }
}
