// Stand-in for the Xiaomi MiPush SDK's client (not served by any registry). There is no push
// service on this host: registration never completes, so no register result reaches the app's
// PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        if (g.sLogger != null) {
            g.sLogger.log("registerPush: no push service available, not registered");
        }
    }
}
