/*
 * Turns emoji characters in text into image spans. At class load, the file names in the "emoji"
 * asset folder are turned into a regex alternation of the characters they encode. Matching text is
 * located with that regex, and each match is mapped back to its file name to load a PNG sized
 * relative to the text. unicodeToUtf8 converts an escaped file name into text, and utf8ToUnicode
 * converts matched text back into the escaped name, so the two must stay inverse for the names in
 * the folder. getText ties these together and returns a SpannableString with one ImageSpan per
 * match whose image loads.
 */
package qsbk.app.remix.nav;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qsbk.app.remix.AppController;

public class EmoticonUtils {
    private static final String SUFFIX = ".png";

    /**
     * Built once per process from the asset listing. Whatever was appended before an exception is
     * what gets compiled.
     */
    public static final Pattern PATTERN;

    static {
        StringBuilder pattern = new StringBuilder();
        try {
            String[] list = AppController.getAppContext().getResources().getAssets().list("emoji");
            pattern.append(unicodeToUtf8(list[0].substring(0, list[0].indexOf("."))));
            for (int i = 1; i < list.length; i++) {
                pattern.append("|").append(unicodeToUtf8(list[i].substring(0, list[i].indexOf("."))));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PATTERN = Pattern.compile(pattern.toString());
    }

    public static List<EmoticonElement> findAllEmoticonElements(CharSequence source) {
        return findAllEmoticonElements(source, 0);
    }


    /**
     * Re-encodes the matched text to find "emoji/<escaped>.png". The image is square with a side
     * of 1.3 times the text size, e.g. 40f gives 52 px. It returns null if the asset cannot be
     * opened.
     */
    public static Drawable findEmoji(String source, float textSize) {
        Drawable drawable = null;
        try {
            InputStream open = AppController.getAppContext().getResources().getAssets().open("emoji/" + utf8ToUnicode(source) + SUFFIX);
            drawable = new BitmapDrawable(open);
            open.close();
            int emotionSize = (int) (textSize * 1.3);
            drawable.setBounds(0, 0, emotionSize, emotionSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static SpannableString getText(CharSequence source, float textSize) {
        List<EmoticonElement> emoticonElements = findAllEmoticonElements(source);
        SpannableString sb = new SpannableString(source);
        setEmotionSpans(sb, emoticonElements, textSize);
        return sb;
    }

    private static void setEmotionSpans(Spannable sb, List<EmoticonElement> emoticonElements, float textSize) {
        for (EmoticonElement element : emoticonElements) {
            Drawable drawable = findEmoji(element.string, textSize);
            if (drawable != null) {
                // EXCLUSIVE_EXCLUSIVE keeps the image from spreading to text inserted at either
                // edge of the match.
                sb.setSpan(new ImageSpan(drawable), element.start, element.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static String unicodeToUtf8(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len; ) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Shifts in one hex digit at a time, e.g. "263a" gives 0x2, 0x26,
                                // 0x263, 0x263a.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }

                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    public static String utf8ToUnicode(String inStr) {
        char[] myBuffer = inStr.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inStr.length(); i++) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(myBuffer[i]);
            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                sb.append(myBuffer[i]);
            } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // Full-width forms are shifted down, e.g. U+FF21 (65313) minus 65248 gives 65,
                // 'A'.
                int j = (int) myBuffer[i] - 65248;
                sb.append((char) j);
            } else {
                // OR-ing with 0x10000 and dropping the leading digit pads the hex to four places,
                // e.g. 0xa9 gives "100a9" and then "00a9".
                String hexS = Integer.toHexString(0x10000 | myBuffer[i]).substring(1);
                String unicode = "\\u" + hexS;
                sb.append(unicode.toLowerCase());
            }
        }
        return sb.toString();
    }


    /**
     * 找出输入中所有的Emoji元素，并返回其所在位置
     *
     * @param source 输入的源字符串
     * @param offset 给start end做一个offset
     * @return 返回得到的List
     */
    public static List<EmoticonElement> findAllEmoticonElements(CharSequence source,
                                                                int offset) {
        // A null source is rejected up front; an empty source just returns an empty list.
        if (source == null) {
            throw new IllegalArgumentException("Shouldn't be null");
        }
        List<EmoticonElement> elements = new ArrayList<>();

        Matcher matcher = PATTERN.matcher(source);
        while (matcher.find()) {
            // The offset shifts both bounds, e.g. a match at 3 to 4 with offset 10 is recorded as
            // 13 to 14, for callers that scan a substring of a larger text.
            elements.add(
                    new EmoticonElement(matcher.start() + offset, matcher.end() + offset, matcher.group()));
        }
        return elements;
    }

    /**
     * A match's half-open range [start, end) within the source plus the matched text. Two elements
     * are equal when all three fields match.
     */
    public static class EmoticonElement {
        public final int start;
        public final int end;
        public final String string;

        public EmoticonElement(int start, int end, String string) {
            this.start = start;
            this.end = end;
            this.string = string;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof EmoticonElement)) {
                return false;
            }
            EmoticonElement other = (EmoticonElement) o;
            return this.start == other.start && this.end == other.end &&
                    TextUtils.equals(this.string, other.string);
        }
    }
}
