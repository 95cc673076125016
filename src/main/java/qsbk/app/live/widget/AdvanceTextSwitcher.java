package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * A one-line ticker: shows its texts one after another, sliding each in every few seconds.
 * Subclasses say how an entry is written ({@link #textDisp()}).
 */
public abstract class AdvanceTextSwitcher extends TextSwitcher implements Runnable {

    protected static final long SWITCH_INTERVAL = 3000;

    protected List<?> mTexts;
    protected int currentPos;
    private boolean mOverridden;

    public AdvanceTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(getContext());
                tv.setSingleLine();
                tv.setTextColor(0xFFFFFFFF);
                tv.setTextSize(12);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                return tv;
            }
        });
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));
    }

    protected int getTextsSize() {
        return mTexts != null ? mTexts.size() : 0;
    }

    /** Writes the entry at {@link #currentPos}. */
    protected abstract void textDisp();

    public void setTexts(List<?> texts) {
        if (texts != null) {
            mTexts = texts;
            currentPos = 0;
        }
        updateDisp();
    }

    /** Shows the current entry and keeps the ticker going while there is more than one. */
    protected void updateDisp() {
        removeCallbacks(this);
        mOverridden = false;
        if (getTextsSize() > 0) {
            if (currentPos >= getTextsSize()) {
                currentPos = 0;
            }
            textDisp();
            if (getTextsSize() > 1) {
                postDelayed(this, SWITCH_INTERVAL);
            }
        }
    }

    /** Shows a text in place of the entries until they are set again. */
    public void overrideText(String text) {
        removeCallbacks(this);
        mOverridden = true;
        setText(text);
    }

    @Override
    public void run() {
        currentPos = (currentPos + 1) % Math.max(getTextsSize(), 1);
        updateDisp();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(this);
        if (!mOverridden && getTextsSize() > 1) {
            postDelayed(this, SWITCH_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
