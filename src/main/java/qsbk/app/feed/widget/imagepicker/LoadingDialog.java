package qsbk.app.feed.widget.imagepicker;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A plain modal spinner shown while the picker waits (e.g. for a photo just taken). */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
