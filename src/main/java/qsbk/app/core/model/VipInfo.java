package qsbk.app.core.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's state of one noble level. status 1: open, 2: expired; src 1: opened by an experience
 * card; active: the level now worn; has_buy: bought before (a purchase renews). Times in unix seconds.
 */
public class VipInfo implements Serializable {
    public boolean active;
    public boolean has_buy;
    public int status;
    public int src;
    public long expired_at;
    /** When the level would expire after buying it now. */
    public long next_expired_at;

    public String getExpiredAt() {
        return formatDate(expired_at);
    }

    public String getNextExpiredAt() {
        return formatDate(next_expired_at);
    }

    private static String formatDate(long seconds) {
        return seconds > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000)) : "";
    }
}
