package qsbk.app.core.util;

import android.graphics.Typeface;

/**
 * The Blogger Sans typefaces used for numbers and levels. They are read from the app's assets
 * (fonts/); when a font file isn't packed, the system sans-serif in the same style is used.
 */
public class FontHelper {
    private static Typeface sBold;
    private static Typeface sBoldItalic;

    private static Typeface load(String asset, int fallbackStyle) {
        try {
            return Typeface.createFromAsset(AppHelper.getInstance().getAppContext().getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.create(Typeface.SANS_SERIF, fallbackStyle);
        }
    }

    public static synchronized Typeface getBloggerSansFontBold() {
        if (sBold == null) {
            sBold = load("fonts/BloggerSans-Bold.ttf", Typeface.BOLD);
        }
        return sBold;
    }

    public static synchronized Typeface getBloggerSansFontBoldItalic() {
        if (sBoldItalic == null) {
            sBoldItalic = load("fonts/BloggerSans-BoldItalic.ttf", Typeface.BOLD_ITALIC);
        }
        return sBoldItalic;
    }
}
