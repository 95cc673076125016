/*
 * Renders a user's age as text on a gender-coloured badge background. Size flag and text size come
 * from the AnchorLevelView styleable attributes at construction. setGenderAge then chooses the
 * text, size, typeface and background from the user's age, gender and whether the user is the
 * current one.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.util.FontHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.User;
import qsbk.app.live.R;

public class GenderAgeView extends AppCompatTextView {

    //是否是小尺寸
    private boolean isNormalSize = false;
    private int textSize;

    public GenderAgeView(Context context) {
        this(context, null);
    }

    public GenderAgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderAgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults are normal size true and text size 12 when the attributes are absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnchorLevelView, defStyleAttr, 0);
        isNormalSize = ta.getBoolean(R.styleable.AnchorLevelView_anchorLevelNormal, true);
        textSize = ta.getInt(R.styleable.AnchorLevelView_anchorLevelTextSize, 12);
        ta.recycle();
        // Right alignment plus a 3dp right padding keeps the text at the badge's right side, clear
        // of the gender icon area.
        setGravity(Gravity.RIGHT | Gravity.CENTER);
        setIncludeFontPadding(true);
        setTextColor(Color.WHITE);
        int padding = ScreenUtils.dp2Px(3);
        setPadding(0, 0, padding, 0);
    }

    public void setGenderAge(User user) {
        setVisibility(View.VISIBLE);
        // Ages are padded with trailing spaces: 5 becomes "5" plus two spaces, 25 becomes "25"
        // plus one space, so one- and two-digit ages take similar widths; an age of zero or less
        // shows the unknown label.
        String curSpan = user.age > 0 ? user.age + (user.age > 9 ? " " : "  ") : "未知";
        // On the user's own profile, an unset age shows a prompt to fill it in instead.
        if (user.age <= 0 && user.isMe()) {
            curSpan = "填写";
        }
        setText(curSpan);
        // Known ages use the attribute size; labels use 8.5 in normal size and 10 otherwise, both
        // in sp.
        setTextSize(user.age > 0 ? textSize : (isNormalSize ? 8.5f : 10));
        setTypeface(user.age > 0 ? FontHelper.getBloggerSansFontBoldItalic() : Typeface.DEFAULT_BOLD);
        if (user.isFemale()) {
            setBackgroundResource(isNormalSize ? R.drawable.female : R.drawable.female_big);
        } else if (user.isMan()) {
            setBackgroundResource(isNormalSize ? R.drawable.male : R.drawable.male_big);
        } else {
            // Unknown gender uses a single drawable, whatever the size flag.
            setBackgroundResource(R.drawable.user_gender_unknow);
        }
    }
}
