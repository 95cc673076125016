/*
 * Builds the Weibo SDK's AuthInfo from three parts: the app key read from string resources, the
 * fixed redirect page and the comma-separated permissions being requested. Each call creates a new
 * object.
 */
package qsbk.app.remix.ui.share;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

import qsbk.app.remix.R;

/** The app's Weibo registration (key, redirect page, scope) for sign-in and sharing. */
public class WbAuthHelper {
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    public static AuthInfo getWbAuthInfo(Context context) {
        return new AuthInfo(context, context.getString(R.string.weibo_appkey), REDIRECT_URL, SCOPE);
    }
}
