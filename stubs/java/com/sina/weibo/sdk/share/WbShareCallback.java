// Stand-in for the Sina Weibo SDK's (old 4.x API) share result callback (not served by any registry).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
