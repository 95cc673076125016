package qsbk.app.core.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

/**
 * Log wrapper. Output is written only while {@link #LOGGABLE} is set; the application sets it from
 * its debug channel at start-up. Messages with arguments are formatted with String.format.
 */
public class Logger {
    private static final String DEFAULT_TAG = "remix";

    public static boolean LOGGABLE = false;

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0 || format == null) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOGGABLE) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (LOGGABLE) {
            Log.d(tag(tag), String.valueOf(format(format, args)));
        }
    }

    public static void v(String tag, String msg) {
        if (LOGGABLE) {
            Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGABLE) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (LOGGABLE) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    /** Same as {@link #w(String, String)}. */
    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LOGGABLE) {
            Log.e(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOGGABLE) {
            Log.e(tag(tag), String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (LOGGABLE) {
            Log.e(tag(tag), String.valueOf(format(format, args)));
        }
    }

    /** The stack trace of the throwable as text, as printStackTrace would print it. */
    public static String getFormattedStackTrace(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        tr.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
