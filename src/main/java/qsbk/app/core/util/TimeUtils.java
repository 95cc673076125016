package qsbk.app.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time stamps for file names and countdown text. */
public class TimeUtils {

    /** The current local time as "yyyyMMdd_HHmmss", used to name saved recordings. */
    public static String curTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Seconds as "HH:mm:ss"; negative values show as zero. */
    public static String secToHour(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
