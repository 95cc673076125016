// Stand-in for the GrowingIO analytics SDK's tracker (not served by any registry): records nothing.
package com.growingio.android.sdk.collection;

import org.json.JSONObject;

/**
 * Setters and track only return this tracker, unlike the SDK.
 */
public class AbstractGrowingIO {
    private static AbstractGrowingIO sInstance = new AbstractGrowingIO();

    public static AbstractGrowingIO getInstance() {
        return sInstance;
    }

    static void setInstance(AbstractGrowingIO instance) {
        sInstance = instance;
    }

    public AbstractGrowingIO setUserId(String userId) { return this; }
    public AbstractGrowingIO clearUserId() { return this; }
    public AbstractGrowingIO setPeopleVariable(String key, Object value) { return this; }
    public AbstractGrowingIO track(String event) { return this; }
    public AbstractGrowingIO track(String event, JSONObject variables) { return this; }
}
