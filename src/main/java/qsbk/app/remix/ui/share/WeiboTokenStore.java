/*
 * Saves a Weibo access token's uid, token, refresh token and expiry time to private preferences,
 * and rebuilds a token from those same four keys.
 */
package qsbk.app.remix.ui.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo access token in the app's private preferences. */
public class WeiboTokenStore {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing, so any token saved earlier stays.
        if (context == null || token == null) {
            return;
        }
        // apply writes to disk in the background, but later reads through these preferences
        // already see the new values.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // With a null context the caller gets a new token with none of its fields set, never null.
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Keys never saved read back as empty strings and an expiry of 0.
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }
}
