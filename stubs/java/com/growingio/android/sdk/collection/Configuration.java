// Stand-in for the GrowingIO analytics SDK's start-up configuration (not served by any registry).
package com.growingio.android.sdk.collection;

public class Configuration {
    public Configuration trackAllFragments() { return this; }
    public Configuration setChannel(String channel) { return this; }
    public Configuration setDebugMode(boolean debug) { return this; }
}
