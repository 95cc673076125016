// Stand-in for the Sina Weibo SDK's (old 4.x API) share handler (not served by any registry). The
// Weibo app is never on this host, so a share that is sent fails; its result is handed over at the
// next doResultIntent(), where the real SDK hands over the Weibo app's answer.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private boolean mShareFailed;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        mShareFailed = true;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (mShareFailed) {
            mShareFailed = false;
            callback.onWbShareFail();
        }
    }
}
