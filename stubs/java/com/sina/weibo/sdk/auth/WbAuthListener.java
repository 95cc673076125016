// Stand-in for the Sina Weibo SDK's (old 4.x API) sign-in callback (not served by any registry).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage error);
}
