/*
 * Lays out inflated label views left to right in wrapping rows and tracks which labels the user
 * has toggled as selected. setLabels inflates one TextView per string and wires click toggling
 * into the shared labelSelected list. onMeasure walks the children to count rows and records each
 * row's spare width in lineWidths. onLayout repeats the same wrap arithmetic to place the
 * children, shifting each row by its spare width according to the value given to setGravity.
 * Because onLayout looks up rows by index in lineWidths, both passes must keep identical wrap
 * rules, or the offsets land on the wrong row.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

public class LabelBreakLayout extends LinearLayout {

    private static final String TAG = "LabelBreakLayout";
    /**
     * Read only when setLabels runs. Labels created while it is null get no click handler and no
     * selected state, and setting it later doesn't reach them.
     */
    private OnLabelClickListener mListener;//标签点击事件
    //标签的布局id, 默认是 item_label_break_layout
    protected int mLabelLayoutId = R.layout.item_label_break_layout;
    /**
     * Horizontal gap in pixels between neighbouring labels; defaults to 10 px when the attribute
     * is absent.
     */
    private int mLeftRightSpace;// 文字左右边距
    /**
     * Vertical gap in pixels; layout puts the top of row n at paddingTop + rowSpace + n *
     * (labelHeight + rowSpace).
     */
    private int mRowSpace;// 行间距
    private GradientDrawable mLabelTextBg = null;// 文字背景
    /**
     * 0 means keep the text color from the label layout, so a color value of 0 cannot be applied
     * through setLabelTextColor.
     */
    private int mLabelTextColor = 0;// 文字颜色
    /**
     * Spare width of each row, in pixels. Only onMeasure refills it, on every pass that has
     * children, whatever the height mode.
     */
    private List<Integer> lineWidths = new ArrayList<>();//计算所有行的宽度
    /**
     * Copy of the value passed to setGravity; this is the only gravity that onLayout reads.
     */
    private int mGravity;
    private List<String> labels;
    /**
     * Neither reset path of setLabels clears it, so selections survive a relabel, and
     * getSelectedLabels hands out this live list.
     */
    private List<String> labelSelected = new ArrayList<>();

    public LabelBreakLayout(Context context) {
        this(context, null);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelBreakLayout);
        mLeftRightSpace = a.getDimensionPixelSize(R.styleable.LabelBreakLayout_leftAndRightSpace, 10);
        mRowSpace = a.getDimensionPixelSize(R.styleable.LabelBreakLayout_rowSpace, 10);
        mLabelLayoutId = a.getResourceId(R.styleable.LabelBreakLayout_layout, mLabelLayoutId);
        a.recycle();
    }

    public List<String> getSelectedLabels() {
        return labelSelected;
    }

    /**
     * 动态设置标签背景色
     *
     * @param colorRes 背景颜色值
     */
    public void setLabelTextBgColor(@ColorInt int colorRes) {
        // Only labels created after this call get the drawable. Each label gets its own copy.
        mLabelTextBg = new GradientDrawable();
        mLabelTextBg.setColor(colorRes);
        mLabelTextBg.setCornerRadius(ScreenUtils.dp2Px(12));
    }

    public void setLabelTextBgColor(String color) {
        //设置背景颜色, 半透明填充并以原色描边
        mLabelTextBg = new GradientDrawable();
        // Expects "#RRGGBB": replacing "#" with "#80" prefixes an alpha of 0x80, e.g. "#FF0000"
        // becomes "#80FF0000", a half-transparent red fill, while the stroke keeps the opaque
        // original.
        mLabelTextBg.setColor(Color.parseColor(color.replace("#", "#80")));
        mLabelTextBg.setStroke(ScreenUtils.dp2Px(1), Color.parseColor(color));
        mLabelTextBg.setCornerRadius(ScreenUtils.dp2Px(10));
    }

    public void setLabelLayoutId(@LayoutRes int layoutId) {
        this.mLabelLayoutId = layoutId;
    }

    /**
     * 设置标签文本颜色
     */
    public void setLabelTextColor(@ColorInt int colorRes) {
        mLabelTextColor = colorRes;
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, false);
    }

    public void setLabels(List<String> labels, boolean isAdd) {
        // The list is created on first use. With isAdd false, the views and stored strings are
        // dropped first; with isAdd true, the new labels follow the existing ones.
        this.labels = this.labels == null ? new ArrayList<>() : this.labels;
        if (!isAdd) {
            removeAllViews();
            this.labels.clear();
        }

        if (labels != null && labels.size() > 0) {
            this.labels.addAll(labels);
            //  为了生成标签
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // 生成新标签
            for (String label : labels) {
                // Inflating with this as parent but not attaching gives the view this layout's
                // params. The root of mLabelLayoutId must be a TextView, or this cast fails.
                final TextView tv = (TextView) inflater.inflate(mLabelLayoutId, this, false);
                tv.setText(label);
                if (mLabelTextBg != null) tv.setBackground(mLabelTextBg.getConstantState().newDrawable());
                if (mLabelTextColor != 0)tv.setTextColor(mLabelTextColor);
                if (mListener != null) {
                    // Selection is matched by text, so a label re-created with a previously
                    // selected string starts out selected, and equal strings are not told apart.
                    tv.setSelected(labelSelected.contains(label));
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // The view's selected flag leads; the list is brought in line with it
                            // before the listener runs, so onLabelClick already sees the new
                            // selection.
                            tv.setSelected(!tv.isSelected());
                            if (tv.isSelected()) {
                                labelSelected.add(label);
                            } else {
                                labelSelected.remove(label);
                            }
                            mListener.onLabelClick(label);
                        }
                    });
                }
                addView(tv);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        int totalWidth = getMeasuredWidth();
        int leftMargin = getPaddingLeft();
        int topMargin = getPaddingTop();
        // Content width, the limit that a label's end may not pass.
        int childWidth = totalWidth - getPaddingLeft() - getPaddingRight();

        int left = 0, top = 0, right = 0, bottom = 0;
        // `right` is the running end of the last label plus one gap. Each child adds a gap and its
        // width, and the child's box is measured backwards from that end.
        right = leftMargin + mLeftRightSpace;
        int rows = 0;
        int childCount = getChildCount();
        Logger.v(TAG, "onLayout changed:" + changed + ", childWidth：" + childWidth);
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childW = childView.getMeasuredWidth();
            int childH = childView.getMeasuredHeight();
            right += mLeftRightSpace + childW;
            // If even the first label is too wide, it moves to row 1 and row 0 stays empty,
            // matching onMeasure, which records a spare width for that empty row.
            if (right > childWidth) {
                //需要换行
                rows++;
                // Same restart value as onMeasure, so both passes count the same rows.
                right = leftMargin + mLeftRightSpace + childW + mLeftRightSpace;
            }
            // Uses the current child's height, so rows line up only when all labels share one
            // height.
            bottom = topMargin + (childH + mRowSpace) * (rows + 1);

            int offsetX = 0;
            if (rows < lineWidths.size()) {
                // Gravity.END contains the RIGHT bits, so it takes this branch too. Right gravity
                // shifts the row by its whole spare width, centre gravity by half of it.
                if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT) offsetX = lineWidths.get(rows);//右对齐
                else if ((mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL)
                    offsetX = lineWidths.get(rows) / 2;//居中对齐
                else {
                    // Example with paddingLeft 0, gap 10 and a 50 px first label: right is 70, so
                    // the label spans 10 to 60.
                    offsetX = -mLeftRightSpace;//左对齐
                }
            }

            // left and top are assigned inside this log string, so this statement must run before
            // childView.layout.
            Logger.d(TAG, "row:" + rows + ", gravity:" + mGravity + ", offset:" + offsetX +
                    ", layout[" + (left = right - childW + offsetX) + ", " + (top = (bottom - childH)) + ", " + (right + offsetX) + ", " + bottom + "]");

            childView.layout(left, top, right + offsetX, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs, padding not subtracted.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = heightSpecSize;

        // Skipped only for an exact height with no children, leaving lineWidths from the previous
        // pass; with no children in any other mode, the height becomes 0.
        if (heightSpecMode != MeasureSpec.EXACTLY || getChildCount() > 0) {
            //获取子view个数
            final int count = getChildCount();
            if (count <= 0) {
                totalHeight = 0;
            } else {
                lineWidths.clear();

                // Counts rows, starting at 1.
                int columns = 1;//当前行数
                int leftMargin = getPaddingLeft();
                int topMargin = getPaddingTop();
                int lineWidth = totalWidth - getPaddingLeft() - getPaddingRight();
                int bottomMargin = getPaddingBottom();
                int childWidthReset = leftMargin + mLeftRightSpace;//布局添加第一个子view
                int childHeight = 0;

                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    int childWidth = child.getMeasuredWidth();//测量的宽度
                    // The first child with a non-zero measured height sets the height used for
                    // every row.
                    if (childHeight == 0) {
                        childHeight = child.getMeasuredHeight();
                    }
                    // Where the row ended before this child; the row's spare width is measured
                    // from here if this child wraps.
                    int right = childWidthReset;     //每个子view占的宽度,流式布局
                    Logger.v(TAG, "label width:" + childWidth + " rows：" + columns + ", right：" + childWidthReset + ", remain width:" + (lineWidth - childWidthReset));
                    childWidthReset += (childWidth + mLeftRightSpace);
                    //换行条件，右边的坐标 大于 最大宽度
                    if (childWidthReset > lineWidth) {
                        columns++;//换行的时候，行数要加1
                        // Example: content width 300, paddingLeft 0, gap 10, three 100 px labels.
                        // The ends run 120, 230, then 340 wraps, so row 0 records 300 - 230 = 70
                        // and the row restarts at 120.
                        lineWidths.add(lineWidth - right);
                        //那么就重置leftMargin初始化为leftMargin
                        childWidthReset = leftMargin + mLeftRightSpace + childWidth + mLeftRightSpace;
                    }
                }

                //计算总高度
                if (heightSpecMode != MeasureSpec.EXACTLY)
                    totalHeight = topMargin + childHeight * columns + mRowSpace * (columns + 1) + bottomMargin;
                // Last row's spare width; in the example 300 - 120 = 180, and right gravity then
                // ends both rows at x = 300. The height above counts rows + 1 gaps, one more than
                // layout uses, so a rowSpace stays under the last row; an AT_MOST size is not
                // applied.
                lineWidths.add(lineWidth - childWidthReset);
                Logger.v(TAG, "total height:" + totalHeight + " columns：" + columns + ", line width：" + lineWidth + " label height：" + childHeight);
            }
        }
        Logger.v(TAG, "onMeasure total width:" + totalWidth + ", height:" + totalHeight);
        // Width is the spec size whatever its mode.
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        // super also stores the gravity, but LinearLayout's own layout pass is overridden here, so
        // only this copy takes effect.
        mGravity = gravity;
    }

    /**
     * 标签的点击事件
     */
    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 标签的点击事件
     */
    public interface OnLabelClickListener {
        /**
         * 标签点击回调
         *
         * @param label
         */
        void onLabelClick(String label);
    }
}
