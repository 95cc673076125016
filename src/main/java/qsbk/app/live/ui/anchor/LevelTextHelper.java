package qsbk.app.live.ui.anchor;

import android.view.View;
import android.widget.TextView;

import qsbk.app.live.R;

/**
 * Level badges: a user level, an anchor level or a guard level written on a TextView, with a
 * background that deepens every 20 levels (guard levels every level up to the fifth).
 */
public class LevelTextHelper {

    private static final int[] USER_LEVEL_BG = {
            R.drawable.live_level_user_bg_1, R.drawable.live_level_user_bg_2, R.drawable.live_level_user_bg_3,
            R.drawable.live_level_user_bg_4, R.drawable.live_level_user_bg_5};
    private static final int[] ANCHOR_LEVEL_BG = {
            R.drawable.live_level_anchor_bg_1, R.drawable.live_level_anchor_bg_2, R.drawable.live_level_anchor_bg_3,
            R.drawable.live_level_anchor_bg_4, R.drawable.live_level_anchor_bg_5};
    private static final int[] GUARD_LEVEL_BG = {
            R.drawable.live_level_guard_bg_1, R.drawable.live_level_guard_bg_2, R.drawable.live_level_guard_bg_3,
            R.drawable.live_level_guard_bg_4, R.drawable.live_level_guard_bg_5};

    /** Levels 1-20 take the first background, 21-40 the second, and so on; 81 and above the last. */
    static int levelBgIndex(int level, int levelsPerBg, int count) {
        if (level <= 0) {
            return 0;
        }
        return Math.min((level - 1) / levelsPerBg, count - 1);
    }

    public static void setLevelText(TextView tv, int level) {
        setLevelText(tv, level, false);
    }

    /**
     * @param hideWhenNone a level of 0 or less hides the badge instead of showing "Lv.0"
     */
    public static void setLevelText(TextView tv, int level, boolean hideWhenNone) {
        setText(tv, level, hideWhenNone, R.string.live_level_user, USER_LEVEL_BG[levelBgIndex(level, 20, USER_LEVEL_BG.length)]);
    }

    public static void setAnchorLevelText(TextView tv, int level) {
        setAnchorLevelText(tv, level, false);
    }

    public static void setAnchorLevelText(TextView tv, int level, boolean hideWhenNone) {
        setText(tv, level, hideWhenNone, R.string.live_level_anchor, ANCHOR_LEVEL_BG[levelBgIndex(level, 20, ANCHOR_LEVEL_BG.length)]);
    }

    /** A guard below level 1 has no badge. */
    public static void setGuardLevelText(TextView tv, int level) {
        setText(tv, level, true, R.string.live_level_guard, GUARD_LEVEL_BG[levelBgIndex(level, 1, GUARD_LEVEL_BG.length)]);
    }

    private static void setText(TextView tv, int level, boolean hideWhenNone, int textRes, int bgRes) {
        if (tv == null) {
            return;
        }
        if (hideWhenNone && level <= 0) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        tv.setText(tv.getContext().getString(textRes, Math.max(level, 0)));
        tv.setBackgroundResource(bgRes);
    }
}
