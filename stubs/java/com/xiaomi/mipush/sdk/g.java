// Stand-in for the Xiaomi MiPush SDK's logging switch, under the name the code calls it by (`g`;
// not served by any registry): keeps the app's logger for the push stand-in's messages.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import push.client.common.log.api.PushLogger;

public class g {
    static PushLogger sLogger;

    public static void setLogger(Context context, PushLogger logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag("mipush");
        }
    }
}
