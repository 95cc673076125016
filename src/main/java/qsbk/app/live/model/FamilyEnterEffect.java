/*
 * Enter message whose getters derive the entrance animation from the entering user in the payload.
 * Every getter falls back to 0 when no user is present, so a user-less frame counts as neither
 * animation kind.
 */
package qsbk.app.live.model;

/**
 * 进场消息（4 普通进场，144 带进场特效）。进场者在 m.u：ld 进场道具 id，
 * s 进场动画类型（1 帧动画，2 SVGA，3 小帧动画），level 活跃等级。
 */
public class FamilyEnterEffect extends LiveMessage {

    public static final int ANIM_FRAME = 1;
    public static final int ANIM_SVGA = 2;
    public static final int ANIM_SMALL_FRAME = 3;

    public PlaceholderContent m;

    public FamilyEnterEffect() {
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    /**
     * The activity level is the same value as the inherited user level.
     */
    public int getActivityLevel() {
        return getUserLevel();
    }

    public long getEnterAnimId() {
        UserInfo user = getUser();
        return user != null ? user.ld : 0;
    }

    /**
     * Private, so callers classify through the two predicates below instead of comparing raw
     * types.
     */
    private int getEnterAnimType() {
        UserInfo user = getUser();
        return user != null ? user.s : 0;
    }

    /**
     * Types 1 and 2 share one display path; e.g. s=2 gives true here and false in
     * isSmallFrameAnim, while s=0 (no user) gives false in both.
     */
    public boolean isFrameOrSVGAAnim() {
        int type = getEnterAnimType();
        return type == ANIM_FRAME || type == ANIM_SVGA;
    }

    public boolean isSmallFrameAnim() {
        return getEnterAnimType() == ANIM_SMALL_FRAME;
    }
}
