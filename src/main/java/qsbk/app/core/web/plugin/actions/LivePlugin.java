/*
 * Opens a live room from a web page, either as a normal stream or in audio mode. Both actions read
 * the same three fields from params. They differ only in the last argument passed to toLive: an
 * empty string or "audio". Actions are matched case-sensitively, and the callback is never
 * answered.
 */
package qsbk.app.core.web.plugin.actions;

import android.app.Activity;

import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

/**
 * 直播的web插件
 */

public class LivePlugin extends WebPlugin {
    public static final String MODEL = "live";
    private static final String ACTION_OPEN_LIVE = "open_live";
    private static final String ACTION_OPEN_AUDIO = "open_audio";

    @Override
    public void exec(String action, JSONObject params, Callback callback) {
        if (ACTION_OPEN_LIVE.equals(action)) {
            Activity activity = mContext.getCurActivity();
            // Without a current activity or params, nothing is opened.
            if (activity != null && params != null) {
                try {
                    String uid = params.getString("uid");
                    long source = params.getLong("source");
                    String platformId = params.getString("platform_id");
                    AppHelper.getInstance().getUserInfoProvider().toLive(activity, uid, platformId, source, "");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if (ACTION_OPEN_AUDIO.equals(action)) {
            Activity activity = mContext.getCurActivity();
            if (activity != null && params != null) {
                try {
                    String uid = params.getString("uid");
                    long source = params.getLong("source");
                    String platformId = params.getString("platform_id");
                    AppHelper.getInstance().getUserInfoProvider().toLive(activity, uid, platformId, source, "audio");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
