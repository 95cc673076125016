package qsbk.app.core.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.core.R;

/**
 * The app's toast: the text on a dark rounded card.
 */
public class CustomToast {
    private static Toast sLastToast;

    /**
     * @param duration       0 short, 1 long
     * @param replacePrevious cancels the toast still showing, so toasts don't queue up
     * @param center         shows in the middle of the screen rather than near the bottom
     */
    public static void show(final Context context, final String msg, final int duration, final boolean replacePrevious, final boolean center) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, duration, replacePrevious, center);
                }
            });
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (replacePrevious && sLastToast != null) {
            sLastToast.cancel();
        }
        View view = LayoutInflater.from(appContext).inflate(R.layout.core_custom_toast, null);
        TextView text = view.findViewById(R.id.toast_text);
        text.setText(msg);
        Toast toast = new Toast(appContext);
        toast.setView(view);
        toast.setDuration(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
        sLastToast = toast;
    }
}
