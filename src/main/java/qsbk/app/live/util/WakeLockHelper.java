/*
 * Keeps the screen on and the keyguard disabled during playback. handleWakeLock(true) takes a full
 * wake lock that also wakes the screen and disables the keyguard, and handleWakeLock(false)
 * releases both. Either system service may be missing, so each lock field may stay null and is
 * then skipped.
 */
package qsbk.app.live.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WakeLockHelper {

    @Nullable
    private PowerManager.WakeLock wakeLock;
    @Nullable
    private KeyguardManager.KeyguardLock keyguardLock;

    @SuppressWarnings("deprecation")
    public WakeLockHelper(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP
                    , "qb:VideoWakelock");
            // Not reference counted, so one release undoes any number of acquires.
            wakeLock.setReferenceCounted(false);
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            keyguardLock = keyguardManager.newKeyguardLock("VideoKeyguardLock");
        }
    }


    private void acquire() {
        if (wakeLock != null) {
            // 10 * 60 * 1000 ms is a ten-minute timeout, so the lock lapses on its own if release
            // never comes.
            wakeLock.acquire(10 * 60 * 1000);
        }
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
    }

    private void release() {
        // The isHeld check skips the release once the timeout has already let the lock go.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    public void handleWakeLock(boolean isPlaying) {
        if (isPlaying) {
            acquire();
        } else {
            release();
        }
    }
}
