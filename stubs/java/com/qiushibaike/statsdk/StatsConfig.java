// Stand-in for the in-house stats SDK's configuration (not served by any registry).
package com.qiushibaike.statsdk;

public class StatsConfig {
    private static final StatsConfig INSTANCE = new StatsConfig();
    private String mExtra;

    public static StatsConfig getInstance() {
        return INSTANCE;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
