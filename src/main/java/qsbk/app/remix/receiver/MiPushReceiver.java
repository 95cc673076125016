/*
 * Receives push SDK callbacks and turns them into app actions. Command results record the
 * registration id, alias, topic and accepted time window, and a successful registration stores the
 * token in preferences and can start a server bind. An arriving notification is parsed as JSON
 * and, for a logged-in user, offered in turn to the logout handler, the one-to-one call handler
 * and finally the in-app message overlay; clicks and pass-through messages go straight to
 * PushHandler. Arrivals and clicks also send a statistics event carrying the notification
 * description. Received values are kept in instance fields, and the overlay runnable reads
 * mMessage when it runs.
 */
package qsbk.app.remix.receiver;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.Logger;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;

public class MiPushReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mMessage;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    /**
     * Shows the overlay only when the flag is false and the type is empty or one of the listed
     * kinds; any other type produces nothing. Off the main looper the work is posted to the app's
     * shared handler, and the runnable reads mMessage when it runs, not when it is posted.
     */
    private void processNewMessageWindow(String type, boolean isAppRunForeground) {
        if (!isAppRunForeground && (TextUtils.isEmpty(type)
                || TextUtils.equals("family_notice", type)
                || TextUtils.equals("article_reply", type)
                || TextUtils.equals("follow_live", type)
                || TextUtils.equals("system_notice", type)
                || TextUtils.equals("user_follow", type))) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AppHelper.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MessageOverlayWindowManager.getInstance().showNewMessageWindow(AppHelper.getInstance().getAppContext(), mMessage);
                    }
                });
            } else {
                MessageOverlayWindowManager.getInstance().showNewMessageWindow(AppHelper.getInstance().getAppContext(), mMessage);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Command arguments may be null or short; a missing argument becomes null.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.d("push", "onCommandResult: " + command + " - " + cmdArg1 + " (" + message.getResultCode() + " - " + message.getReason() + ")");

        if ("register".equals(command)) {
            // A result code of 0 is treated as success, and other codes are ignored for every
            // command handled here.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Stores the provider and token and clears pushUserBind. A logged-in user's later
                // toBindPushIfNot then sees no user bind and sends one.
                PreferenceStore.instance().putString("pushName", "mipush");
                PreferenceStore.instance().putString("pushToken", mRegId);
                PreferenceStore.instance().putString("pushUserBind", "");

                // The bind request is sent only when both permissions are granted; otherwise the
                // token is stored but stays unbound until a later bind call.
                if (PermissionUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                        && PermissionUtils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                    PushHandler.toBindPush(mRegId);
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // For accept-time the two arguments are the start and end of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        VdsAgent.onXiaoMiMessageArrived(this, context, message);
        this.mMessage = message.getContent();
        Logger.d("push", "onNotificationMessageArrived: " + mMessage);
        // The topic is preferred over the alias, and the alias is read only when there is no
        // topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        try {
            if (AppNavigator.isLogin()) {
                // Invalid JSON throws here and is caught below, which skips all the handlers; the
                // statistics event is still sent.
                JSONObject jObj = new JSONObject(this.mMessage);
                String type = jObj.optString("type");
                String msgInfo = jObj.optString("message");
                String extra = jObj.optString("extra");
                boolean isAppRunForeground = AppHelper.getInstance().isAppRunInBackground();
                // The checks short-circuit: if the logout handler takes the message, the call
                // handler is not tried, and the overlay is used only when neither handler takes
                // it.
                if (!PushHandler.processUserLogout(context, type, msgInfo, isAppRunForeground) && !PushHandler.processOneVsOneCalls(context, type, extra)) {
                    processNewMessageWindow(type, isAppRunForeground);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent on every arrival, whatever the login state or parse result.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pushTitle_var", message.getDescription());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("pushShow", jsonObject);
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        VdsAgent.onXiaoMiMessageClick(this, context, message);
        this.mMessage = message.getContent();
        Logger.d("push", "onNotificationMessageClicked: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Unread-count storage and redirection are left to PushHandler.
        PushHandler.processPushClicked(context, this.mMessage);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pushTitle_var", message.getDescription());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("pushClick", jsonObject);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        this.mMessage = message.getContent();
        Logger.e("push", "onReceivePassThroughMessage: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Parsing, the unread broadcast and any notification are handled by
        // PushHandler.processPush.
        PushHandler.processPush(context, this.mMessage);
    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        Logger.d("push", "onReceiveRegisterResult: " + command + " - " + cmdArg1);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

}
