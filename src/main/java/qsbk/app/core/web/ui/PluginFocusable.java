package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.web.plugin.WebPlugin;

/**
 * A host of web plugins: the screen (or dialog, fragment) whose web view calls them.
 */
public interface PluginFocusable {

    /**
     * The plugin now running, so that an activity result can be handed back to it.
     */
    void setFocusPlugin(WebPlugin plugin);

    void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode);

    Activity getCurActivity();
}
