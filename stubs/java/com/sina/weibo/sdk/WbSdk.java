// Stand-in for the Sina Weibo SDK's (old 4.x API) entry point (not served by any registry at this
// API). The Weibo app is never on this host.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    /** Nothing to set up: there is no Weibo app to talk to. */
    public static void install(Context context, AuthInfo authInfo) {
    }

    public static boolean isWbInstall(Context context) {
        return false;
    }
}
