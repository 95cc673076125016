/*
 * Static helpers used by the push receiver. They parse push payload JSON, publish the unread count
 * through preferences and a local broadcast, show notifications or start redirect activities,
 * force logout on a logout push, and register with the push service and bind the token to the
 * server. Binding state lives in preferences: pushToken is the device token, while pushBind and
 * pushUserBind hold the token last bound anonymously or to the logged-in user. toBindPushIfNot
 * compares these values to decide whether a bind request is needed. The bind paths check for a
 * token first and call registerPush when it is empty.
 */
package qsbk.app.remix.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qiushibaike.statsdk.StatsAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.RegionUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.PushNotifier;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.DialogToLoginActivity;

public class PushHandler {

    public static final String PUSH = "push";

    /**
     * Does nothing while a one-to-one video chat is active; otherwise it starts the redirect
     * intent built by PushNotifier.
     */
    public static void handlePushClicked(Context context, String type, JSONObject extra) {
        if(!AppNavigator.is1v1VideoChatting()) {
            Intent redirect = PushNotifier.getRedirectIntent(context, type, extra);
            context.startActivity(redirect);
        }
    }

    /**
     * Writes the user key only when logged in and the bind was a user bind; otherwise it writes
     * the anonymous key. The unbind path passes an empty token and false, which clears pushBind
     * but leaves pushUserBind.
     */
    public static void onBindSuccess(String regId, boolean pushUserBind) {
        if (AccountManager.getInstance().isLogin() && pushUserBind) {
            PreferenceStore.instance().putString("pushUserBind", regId);
        } else {
            PreferenceStore.instance().putString("pushBind", regId);
        }
    }

    /**
     * Returns true only when redirect_type is 1v1 or 1v1_mc, after redirecting immediately. An
     * empty or invalid extra string throws JSONException here, is caught, and gives false.
     */
    public static boolean processOneVsOneCalls(Context context, String type, String extra) {
        try {
            JSONObject extraObj = new JSONObject(extra);
            String extraType = extraObj.optString("redirect_type");
            if (TextUtils.equals(extraType, "1v1") || TextUtils.equals(extraType, "1v1_mc")) {
                handlePushClicked(context, type, extraObj);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void processPush(Context context, String messageStr) {
        try {
            JSONObject potential = new JSONObject(messageStr);
            // The unread count defaults to 0 and is stored and broadcast on every pass-through
            // message, even when it is 0. The title defaults to the app name and is replaced by
            // the extra title when one exists.
            int unread = potential.optInt("unread_count", 0);
            String type = potential.optString("type");
            String title = context.getResources().getString(R.string.app_name);
            String contextStr = potential.optString("message");
            String extra = potential.optString("extra");
            JSONObject extraObj = null;
            if (!TextUtils.isEmpty(extra)) {
                // Invalid extra JSON throws before the unread count is stored, so such a message
                // changes nothing.
                extraObj = new JSONObject(extra);
                title = extraObj.optString("title", title);
            }
            PreferenceStore.instance().putInt("message_unread", unread);
            Intent intent = new Intent("action_message_unread");
            intent.putExtra("unread", unread);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            if (AppNavigator.isLogin()) {
                boolean isAppRunInBackground = AppHelper.getInstance().isAppRunInBackground();
                if (!processUserLogout(context, type, contextStr, isAppRunInBackground) && !processOneVsOneCalls(context, type, extra)) {
                    // Builds text when the message is empty. For example, an unread count of 3
                    // gives the first string resource, then 3, then the second.
                    if (TextUtils.isEmpty(contextStr) && unread > 0) {
                        contextStr = context.getResources().getString(R.string.msg_notify_you_receive) + unread
                                + context.getResources().getString(R.string.msg_notify_message_count);
                    }

                    // A notification is shown only in the background and only with text; in the
                    // foreground nothing is shown here, although the unread broadcast has already
                    // gone out.
                    if (!TextUtils.isEmpty(contextStr) && isAppRunInBackground) {
                        PushNotifier.instance().showNotification(context, type, title, contextStr, System.currentTimeMillis(), extraObj);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(PUSH, "process push failed", e);
        }
    }

    /**
     * If parsing fails, the defaults remain (type null, empty extra, unread 0), and the click
     * still reaches handlePushClicked.
     */
    public static void processPushClicked(Context context, String messageStr) {
        JSONObject extra = new JSONObject();
        int unread = 0;
        String type = null;
        try {
            JSONObject potential = new JSONObject(messageStr);
            unread = potential.optInt("unread_count", 0);
            type = potential.optString("type");
            String extraStr = potential.optString("extra");
            if (!TextUtils.isEmpty(extraStr)) {
                extra = new JSONObject(extraStr);
            }
        } catch (Exception e) {
            Logger.e(PUSH, "process push clicked failed", e);
        }
        // Unlike processPush, only a positive count is stored and broadcast here.
        if (unread > 0) {
            PreferenceStore.instance().putInt("message_unread", unread);
            Intent intent = new Intent("action_message_unread");
            intent.putExtra("unread", unread);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        handlePushClicked(context, type, extra);
    }

    /**
     * A logout push always logs out, and the login dialog is opened only when the flag is false.
     * Returning true tells callers to skip any further handling.
     */
    public static boolean processUserLogout(Context context, String type, String message, boolean isAppRunInBackground) {
        if ("system_logout".equals(type)) {
            AppNavigator.doLogout();
            if (!isAppRunInBackground) {
                Intent intent = new Intent(context, DialogToLoginActivity.class);
                intent.putExtra("message", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Registers only in the CN region; elsewhere it just reports the region as a statistics event,
     * so no token is obtained.
     */
    public static void registerPush() {
        if (RegionUtils.isRegionCN()) {
            MiPushClient.registerPush(AppHelper.getInstance().getAppContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else {
            StatsAgent.onEvent(AppHelper.getInstance().getAppContext(), "user_region", RegionUtils.getRegion());
        }
    }

    public static void toBindPush() {
        final String pushToken = PreferenceStore.instance().getString("pushToken", "");
        toBindPush(pushToken);
    }

    /**
     * For example, with token T, pushBind T, pushUserBind empty and a logged-in user, only the
     * user bind is needed. A logged-out user with pushBind T needs nothing.
     */
    public static void toBindPushIfNot() {
        final String pushToken = PreferenceStore.instance().getString("pushToken", "");
        if (TextUtils.isEmpty(pushToken)) {
            Logger.e(PUSH, "push token is null");
            registerPush();
            return;
        }
        String pushBindToken = PreferenceStore.instance().getString("pushBind", "");
        String pushBindUserToken = PreferenceStore.instance().getString("pushUserBind", "");

        boolean isLogin = AccountManager.getInstance().isLogin();

        Logger.d(PUSH, "to bind push if not, isLogin:" + isLogin + ", pushToken:" + pushToken + ", pushBindToken: " + pushBindToken + ", pushBindUserToken:" + pushBindUserToken);
        boolean pushUserBind = false;
        // Needed when no anonymous bind was recorded or the recorded one is for an older token.
        boolean pushBind = TextUtils.isEmpty(pushBindToken) || !pushToken.equals(pushBindToken);
        if (isLogin && (TextUtils.isEmpty(pushBindUserToken) || !pushToken.equals(pushBindUserToken))) {
            pushUserBind = true;
        }

        if (pushBind || pushUserBind) {
            // Only one request is sent; when a user bind is needed, the user-bind endpoint is
            // used.
            toBindPush(pushToken, pushUserBind);
        }
    }

    /**
     * Needs a stored token and returns without a request otherwise. On success it clears pushBind
     * through onBindSuccess.
     */
    public static void toUnbindPush() {
        final String pushToken = PreferenceStore.instance().getString("pushToken", "");
        if (TextUtils.isEmpty(pushToken)) {
            Logger.e(PUSH, "push token is null");
            return;
        }

        RequestManager.getInstance().post(ApiUrls.UNBIND_PUSH_TOEKN, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                final String pushName = PreferenceStore.instance().getString("pushName", "");
                Map<String, String> params = new HashMap<>();
                params.put("push_name", pushName);
                // The token is captured when toUnbindPush is called, while push_name is read when
                // the request builds its parameters.
                params.put("push_token", pushToken);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                PushHandler.onBindSuccess("", false);
            }

        }, "unbind_push", true);
    }

    public static void toBindPush(final String pushToken) {
        toBindPush(pushToken, false);
    }

    /**
     * Cancels any logout notification before binding the stored token.
     */
    public static void toBindPush(boolean pushUserBind) {
        PushNotifier.instance().cancelLogoutNotification();
        final String pushToken = PreferenceStore.instance().getString("pushToken", "");
        toBindPush(pushToken, pushUserBind);
    }

    public static void toBindPush(final String pushToken, final boolean isPushUserBind) {
        if (TextUtils.isEmpty(pushToken)) {
            Logger.e(PUSH, "push token is null");
            registerPush();
            return;
        }
        String url = ApiUrls.BIND_PUSH_TOEKN;
        // The user-bind endpoint is used only when the user is logged in and a user bind was asked
        // for; every other case binds the token alone.
        if (AccountManager.getInstance().isLogin() && isPushUserBind) {
            url = ApiUrls.BIND_PUSH_USER_BIND;
        }

        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                final String pushName = PreferenceStore.instance().getString("pushName", "");
                Map<String, String> params = new HashMap<>();
                params.put("push_name", pushName);
                params.put("push_token", pushToken);
                return params;
            }

            @Override
            public void onFailed(int code, String message) {
                // these codes still count as a successful bind
                if (code == -804 || code == -805) {
                    PushHandler.onBindSuccess(pushToken, isPushUserBind);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                // Records the token under the key chosen by login state and the flag.
                PushHandler.onBindSuccess(pushToken, isPushUserBind);
            }

        }, "bind_push", true);
    }

}
