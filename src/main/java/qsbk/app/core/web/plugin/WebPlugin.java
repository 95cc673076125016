/*
 * Base type for plugins called from web content. The string-argument exec parses the arguments as
 * JSON, marks this plugin as focused on its context, and passes the result to the subclass's
 * JSONObject exec. setContext must have been called first, because exec dereferences mContext.
 */
package qsbk.app.core.web.plugin;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.web.ui.PluginFocusable;

public abstract class WebPlugin {

    protected PluginFocusable mContext;

    public void exec(String action, String args, Callback callback) throws JSONException {
        JSONObject jo = null;
        // Null or empty args, and args that fail to parse (only logged), all reach the subclass as
        // a null JSONObject rather than an exception.
        if (!TextUtils.isEmpty(args)) {
            try {
                jo = new JSONObject(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContext.setFocusPlugin(this);
        exec(action, jo, callback);
    }

    public abstract void exec(String action, JSONObject args, Callback callback)
            throws JSONException;

    public abstract void onDestroy();

    public PluginFocusable getContext() {
        return mContext;
    }

    public void setContext(PluginFocusable mContext) {
        this.mContext = mContext;
    }

    /**
     * Default is a no-op; subclasses override it to receive activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
