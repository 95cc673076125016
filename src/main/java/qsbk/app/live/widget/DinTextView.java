/*
 * Gives a TextView a bold DIN typeface loaded from the app assets. The static getDinBoldFont keeps
 * the loaded Typeface behind a SoftReference and shares it across all instances. It reloads the
 * font when the reference has been cleared, and returns null if the asset cannot be read.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;

import qsbk.app.core.util.AppHelper;

public class DinTextView extends TextView {
    /**
     * A soft reference lets the garbage collector drop the typeface under memory pressure; the
     * next call then loads it from assets again.
     */
    private static SoftReference<Typeface> mDinBoldFont;

    public static Typeface getDinBoldFont() {
        Typeface font = mDinBoldFont == null ? null : mDinBoldFont.get();
        if (font == null) {
            try {
                font = Typeface.createFromAsset(AppHelper.getInstance().getAppContext().getAssets(), "fonts/DIN Alternate Bold.ttf");
                mDinBoldFont = new SoftReference<>(font);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return font;
    }

    public DinTextView(Context context) {
        this(context, null);
    }

    public DinTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DinTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getDinBoldFont());
    }
}
