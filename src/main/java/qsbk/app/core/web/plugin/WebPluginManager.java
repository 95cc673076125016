/*
 * Builds one plugin instance per name from a class map at construction, then routes web calls by
 * plugin name. Each call wraps its callback id in a Callback bound to the WebView, so results go
 * back to the page. Before each dispatch the manager gives the plugin its shared context. Unknown
 * names and JSONException failures are reported through sendResult with code 1, and onDestroy fans
 * out to every instantiated plugin.
 */
package qsbk.app.core.web.plugin;

import android.webkit.WebView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import qsbk.app.core.web.ui.PluginFocusable;

public class WebPluginManager {
    private Map<String, WebPlugin> mPluginMap;

    private PluginFocusable mContext;

    private WebView mWebView;

    private Map<String, Class<? extends WebPlugin>> mClassMap;

    public WebPluginManager(PluginFocusable context, WebView wv, Map<String, Class<? extends WebPlugin>> classMap) {
        mPluginMap = new HashMap<String, WebPlugin>();
        mContext = context;
        mWebView = wv;
        mClassMap = classMap;
        init();
    }

    /**
     * Keeps the first instance registered under a name and ignores later ones.
     */
    private void addModel(String name, WebPlugin model) {
        if (!mPluginMap.containsKey(name)) {
            mPluginMap.put(name, model);
        }
    }

    private void init() {
        Set<String> ki = mClassMap.keySet();
        // The try wraps the whole loop, so one class that fails to instantiate stops the loop and
        // leaves the remaining names unregistered; calls to those names then get the "not exist"
        // result.
        try {
            for (Iterator<String> itr = ki.iterator(); itr.hasNext();) {
                String name = itr.next();
                Class<? extends WebPlugin> clz = mClassMap.get(name);
                WebPlugin model = null;
                // Class.newInstance needs an accessible no-argument constructor.
                model = (WebPlugin) clz.newInstance();
                addModel(name, model);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void exec(String pluginName, String action, String callbackId, String args) {
        WebPlugin plugin = mPluginMap.get(pluginName);
        Callback callback = new Callback(mWebView, callbackId);
        if (plugin == null) {
            callback.sendResult(1, "model:" + pluginName + " is not exist...", "");
            return;
        } else {
            // The context is set again on each call.
            plugin.setContext(mContext);
            try {
                plugin.exec(action, args, callback);
            } catch (JSONException e) {
                callback.sendResult(1, e.getMessage(), "");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only plugins that were actually created in init are destroyed.
     */
    public void onDestroy() {
        Collection<WebPlugin> plugins = mPluginMap.values();
        for (WebPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }
}
