/*
 * Plays or stops vibration patterns through the system Vibrator, fetched from the app context on
 * each call. The vibration API is chosen by platform version.
 */
package qsbk.app.live.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import qsbk.app.core.util.AppHelper;

public class VibratorHelper {

    public static void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) vibrator.cancel();
    }

    private static Vibrator getVibrator() {
        return (Vibrator) AppHelper.getInstance().getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrator(long[] vibratePattern, int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pattern alternates off and on durations in milliseconds, starting with off.
            // repeat is the index to loop from, and -1 plays the pattern once.
            vibrator.vibrate(VibrationEffect.createWaveform(vibratePattern, repeat));
        } else vibrator.vibrate(vibratePattern, repeat);
    }
}
