// Stand-in for the GrowingIO analytics SDK's entry point (not served by any registry).
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO extends AbstractGrowingIO {
    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        GrowingIO growingIO = new GrowingIO();
        setInstance(growingIO);
        return growingIO;
    }
}
