/*
 * Calls toDynamicForAnchor on the current activity with argument 1 on every call, whatever the
 * action or params, and never answers the callback.
 */
package qsbk.app.core.web.plugin.actions;

import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

public class SendDynamicPlugin extends WebPlugin {
    public static final String MODEL = "sendDynamic";


    @Override
    public void exec(String action, JSONObject params, Callback callback) {
        AppHelper.getInstance().getUserInfoProvider().toDynamicForAnchor(mContext.getCurActivity(), 1);
    }

    @Override
    public void onDestroy() {

    }
}
