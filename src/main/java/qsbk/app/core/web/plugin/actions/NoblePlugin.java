/*
 * Opens the noble screen, looked up by a class-name string, when a web page sends open_noble.
 * Other actions do nothing, and the callback is never used.
 */
package qsbk.app.core.web.plugin.actions;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

public class NoblePlugin extends WebPlugin {
    public static final String MODEL = "noble";
    public static final String ACTION_OPEN_NOBLE = "open_noble";

    @Override
    public void exec(String action, JSONObject params, Callback callback) {
        try {
            Activity activity = mContext.getCurActivity();
            if (ACTION_OPEN_NOBLE.equals(action)) {
                Intent intent = new Intent();
                intent.setClassName(activity, "qsbk.app.live.ui.noble.NobleActivity");
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }
}
