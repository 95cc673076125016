package qsbk.app.core.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Caps a text field at a number of characters, like {@link InputFilter.LengthFilter}, and shows the
 * given message when input is cut off.
 */
public class MaxLengthFilter implements InputFilter {
    private final int mMax;
    private final int mMessageResId;

    public MaxLengthFilter(int max, int messageResId) {
        mMax = max;
        mMessageResId = messageResId;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        ToastUtils.Short(mMessageResId);
        if (keep <= 0) {
            return "";
        }
        keep += start;
        // Don't split a surrogate pair.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }

    /** How many Chinese (CJK) characters the text holds. */
    public static int getChineseCount(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                count++;
            }
        }
        return count;
    }
}
