/*
 * Fills the inherited label layout with labels built from user extra items, each item giving its
 * own background and text colors. setColorLabels clears existing children, then inflates up to two
 * labels per item from the inherited label layout id. Each label gets a rounded color background
 * and a text color when the item supplies them.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.util.ScreenUtils;

public class UserHobbyLabelBreakLayout extends LabelBreakLayout {
    public UserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public UserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHobbyLabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建Drawable背景色
     *
     * @param color 颜色值
     * @return drawable对象
     */
    protected GradientDrawable createGradientDrawable(String color) {
        GradientDrawable bgDrawable = null;
        // An empty or null color gives no drawable, and the label keeps its inflated background;
        // Color.parseColor throws IllegalArgumentException on a string it can't parse.
        if (!TextUtils.isEmpty(color)) {
            bgDrawable = new GradientDrawable();
            bgDrawable.setColor(Color.parseColor(color));
            bgDrawable.setCornerRadius(ScreenUtils.dp2Px(18));
        }
        return bgDrawable;
    }

    /**
     * 获取标签文字颜色
     *
     * @param color 颜色值
     * @return 文字颜色
     */
    protected int getLabelTextColor(String color) {
        // 0 means no color; a parsed fully transparent black also yields 0 and so is treated as no
        // color by setColorLabels.
        return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
    }

    /**
     * 设置自定义颜色的标签
     *
     * @param needShowList 标签数据
     */
    public void setColorLabels(List<UserExtraItem> needShowList) {
        removeAllViews();
        if (needShowList != null && needShowList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (UserExtraItem item : needShowList) {
                GradientDrawable drawable = createGradientDrawable(item.color);
                int textColor = getLabelTextColor(item.fcolor);

                // Caps labels at two per item, indices 0 and 1 only, and fewer when the item has
                // fewer values.
                for (int i = 0; i < item.v.size() && i <= 1; ++i) {
                    UserExtraValue extraValue = item.v.get(i);
                    TextView labelView = (TextView) inflater.inflate(mLabelLayoutId, this, false);
                    labelView.setText(extraValue.v);

                    if (drawable != null) {
                        // Each label gets its own drawable built from the shared constant state,
                        // so the views don't share one drawable instance.
                        labelView.setBackground(drawable.getConstantState().newDrawable());
                    }
                    if (textColor != 0) {
                        labelView.setTextColor(textColor);
                    }
                    addView(labelView);
                }
            }
        }
    }

}
