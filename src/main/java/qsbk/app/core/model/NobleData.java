/*
 * Describes one noble tier with its decorations and optional price. The price getters read
 * NoblePrice and fall back to an empty string or 0 when price is null.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

public class NobleData implements Serializable, Comparable<NobleData> {
    public long level;
    public String name;
    public NoblePrice price;
    public boolean hide;
    public String logo;
    public String card_border;
    public String avatar_border;
    public String chat_border;
    public List<String> chat_background;
    public String medal;

    public String getFirstPresent() {
        return price != null ? price.first_present : "";
    }

    public int getFirstPrice() {
        return price != null ? price.first : 0;
    }

    public String getRenewPresent() {
        return price != null ? price.renew_present : "";
    }

    public int getRenewPrice() {
        return price != null ? price.renew : 0;
    }

    @Override
    public int compareTo(NobleData another) {
        // The sign of the level difference sets the order: levels 3 and 5 give -2, so 3 sorts
        // first.
        return (int) (this.level - another.level);
    }
}
