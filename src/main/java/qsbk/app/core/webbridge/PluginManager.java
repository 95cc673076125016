/*
 * Holds one shared table that maps each module name a page uses to its plugin class. The table is
 * filled once, when the instance is created at class load. getPluginMap hands out that table,
 * which matches the pluginMap type that QsbkWebView.init takes.
 */
package qsbk.app.core.webbridge;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.plugin.actions.ChargePlugin;
import qsbk.app.core.web.plugin.actions.LivePlugin;
import qsbk.app.core.web.plugin.actions.NoblePlugin;
import qsbk.app.core.web.plugin.actions.OpenWebPlugin;
import qsbk.app.core.web.plugin.actions.SendDynamicPlugin;
import qsbk.app.core.web.plugin.actions.TaskPlugin;

/**
 * The plugins a page may call, by the name the page uses ("modul").
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    /**
     * Keys are the MODEL constants of the plugins. If two plugins had equal MODEL values, put
     * would keep only the later class.
     */
    private final Map<String, Class<? extends WebPlugin>> mPluginMap = new HashMap<>();

    private PluginManager() {
        mPluginMap.put(ChargePlugin.MODEL, ChargePlugin.class);
        mPluginMap.put(LivePlugin.MODEL, LivePlugin.class);
        mPluginMap.put(NoblePlugin.MODEL, NoblePlugin.class);
        mPluginMap.put(OpenWebPlugin.MODEL, OpenWebPlugin.class);
        mPluginMap.put(SendDynamicPlugin.MODEL, SendDynamicPlugin.class);
        mPluginMap.put(TaskPlugin.MODEL, TaskPlugin.class);
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Class<? extends WebPlugin>> getPluginMap() {
        // The live map is returned, not a copy, so a caller's change is seen by every later user
        // of the instance.
        return mPluginMap;
    }
}
