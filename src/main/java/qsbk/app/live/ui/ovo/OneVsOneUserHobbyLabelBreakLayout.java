/*
 * Styles hobby labels for the 1v1 screens: text is white whatever the label color, and each
 * background is a rounded shape with a 1dp stroke in the label color and a fill of that color with
 * alpha added.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.widget.UserHobbyLabelBreakLayout;

public class OneVsOneUserHobbyLabelBreakLayout extends UserHobbyLabelBreakLayout {

    public OneVsOneUserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public OneVsOneUserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneVsOneUserHobbyLabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLabelTextColor(String color) {
        // The color argument is ignored here.
        return Color.WHITE;
    }

    /**
     * 绘制标签背景：半透明填充加同色描边
     */
    @Override
    protected GradientDrawable createGradientDrawable(String color) {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        // Inserting "80" after "#" adds an alpha byte to a "#RRGGBB" input: "#FF6600" becomes
        // "#80FF6600", about 50% opacity.
        gd.setColor(Color.parseColor(color.replace("#","#80")));
        gd.setStroke(ScreenUtils.dp2Px(1),Color.parseColor(color));
        // 10dp corners round the label ends.
        gd.setCornerRadius(ScreenUtils.dp2Px(10));
        return gd;
    }
}
