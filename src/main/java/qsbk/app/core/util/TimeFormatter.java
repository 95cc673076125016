package qsbk.app.core.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Post times and durations as shown in lists. Time stamps may come in seconds or milliseconds
 * since the epoch; values below 10^11 are taken as seconds.
 */
public class TimeFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static long toMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static boolean sameYear(long millis, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millis);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    /** Days between the calendar dates of the two instants (0 = same day). */
    private static int daysBetween(long millis, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millis);
        a.set(Calendar.HOUR_OF_DAY, 0);
        a.set(Calendar.MINUTE, 0);
        a.set(Calendar.SECOND, 0);
        a.set(Calendar.MILLISECOND, 0);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        b.set(Calendar.HOUR_OF_DAY, 0);
        b.set(Calendar.MINUTE, 0);
        b.set(Calendar.SECOND, 0);
        b.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (double) DAY);
    }

    /**
     * Relative post time: "刚刚" under a minute, "N分钟前", "N小时前" within the day, "昨天",
     * "N天前" within a week, then "MM-dd" this year and "yyyy-MM-dd" before.
     */
    public static String getTimePostStr(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long delta = now - millis;
        if (delta < MINUTE) {
            return "刚刚";
        }
        if (delta < HOUR) {
            return (delta / MINUTE) + "分钟前";
        }
        int days = daysBetween(millis, now);
        if (days == 0) {
            return (delta / HOUR) + "小时前";
        }
        if (days == 1) {
            return "昨天";
        }
        if (days < 7) {
            return days + "天前";
        }
        return sameYear(millis, now) ? format("MM-dd", millis) : format("yyyy-MM-dd", millis);
    }

    /** {@link #getTimePostStr(long)} for a time stamp held as text; "" when it isn't a number. */
    public static String getTimeFormatString(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return getTimePostStr(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * Post time to the minute: "刚刚" under a minute, "N分钟前" within the hour, "HH:mm" today,
     * "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String getAccuracyTimePostStr(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long delta = now - millis;
        if (delta >= 0 && delta < MINUTE) {
            return "刚刚";
        }
        if (delta >= 0 && delta < HOUR) {
            return (delta / MINUTE) + "分钟前";
        }
        int days = daysBetween(millis, now);
        if (days == 0) {
            return format("HH:mm", millis);
        }
        if (days == 1) {
            return "昨天 " + format("HH:mm", millis);
        }
        return sameYear(millis, now) ? format("MM-dd HH:mm", millis) : format("yyyy-MM-dd HH:mm", millis);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String getDateStr(long time) {
        return format("yyyy-MM-dd HH:mm:ss", toMillis(time));
    }

    /** A duration in seconds as "mm:ss", or "HH:mm:ss" from one hour up. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
