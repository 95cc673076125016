package qsbk.app.live.widget.family;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import qsbk.app.live.R;

/** A family badge: the family's short name on a plate whose colour deepens every five levels. */
public class FamilyLevelView extends TextView {

    private static final int[] LEVEL_BG = {
            R.drawable.live_family_level_bg_1, R.drawable.live_family_level_bg_2, R.drawable.live_family_level_bg_3,
            R.drawable.live_family_level_bg_4};

    public FamilyLevelView(Context context) {
        this(context, null);
    }

    public FamilyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextColor(0xFFFFFFFF);
    }

    /** Levels 1-5 take the first plate, 6-10 the second, and so on. */
    static int levelBgIndex(int level) {
        return level <= 0 ? 0 : Math.min((level - 1) / 5, LEVEL_BG.length - 1);
    }

    public void setLevelAndName(int level, String name) {
        setText(TextUtils.isEmpty(name) ? "" : name);
        setBackgroundResource(LEVEL_BG[levelBgIndex(level)]);
    }
}
