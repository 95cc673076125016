/*
 * Opens a URL sent by a web page in a new in-app web screen, either full screen or standard.
 */
package qsbk.app.core.web.plugin.actions;

import android.app.Activity;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;

/**
 * webActivity的web插件
 */

public class OpenWebPlugin extends WebPlugin {
    public static final String MODEL = "open_web";
    private static final String ACTION_OPEN_WEB = "activity";

    @Override
    public void exec(String action, JSONObject params, Callback callback) {
        if (ACTION_OPEN_WEB.equals(action)) {
            Activity activity = mContext.getCurActivity();
            if (activity != null) {
                // Defaults to 1 when the key is absent, so a page must send 0 explicitly to get
                // full screen. For example, {"transparent":0,"url":u} opens FullScreenWebActivity,
                // while {"url":u} opens WebActivity.
                int trans = params.optInt("transparent", 1);
                // full screen is used only when "transparent" is 0
                boolean deps = trans == 0;
                // optString gives an empty string when "url" is absent, and that empty string is
                // still passed to launch.
                String url = params.optString("url");
                try {
                    if (deps) {
                        FullScreenWebActivity.launch(activity, url);
                    } else {
                        WebActivity.launch(activity, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
