/*
 * Full-screen help dialog that hands the given url to StartUpDialog, using the web help layout and
 * no background dimming.
 */
package qsbk.app.live.widget.game;

import android.app.Activity;

import qsbk.app.live.R;
import qsbk.app.live.widget.StartUpDialog;

public class WebHelpDialog extends StartUpDialog {

    public WebHelpDialog(Activity activity, String url) {
        super(activity, R.style.SimpleDialog_Fullscreen, url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_web_help_dialog;
    }

    @Override
    protected float getDimAmount() {
        return 0;
    }
}
