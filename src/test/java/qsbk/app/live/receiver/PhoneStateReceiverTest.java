/*
 * Drives the phone-state receiver directly with broadcast intents under Robolectric and records
 * which listener callbacks fire. Ringing, off-hook and idle states are fed in, followed by an
 * unrelated screen-off broadcast. The first assertion expects only "offhook" then "idle", in that
 * order. After onDestroy, a further off-hook broadcast must add nothing.
 */
package qsbk.app.live.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone call taking the line pauses a live screen; the line coming free resumes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneStateReceiverTest {

    @Test
    public void callStatesReachTheScreenUntilItIsDestroyed() {
        final List<String> heard = new ArrayList<>();
        PhoneStateReceiver receiver = new PhoneStateReceiver(new PhoneStateReceiver.OnPhoneStateListener() {
            @Override
            public void onCallOffHook() {
                heard.add("offhook");
            }

            @Override
            public void onCallIdle() {
                heard.add("idle");
            }
        });
        // Ringing comes first, and the assertion below shows it produces no callback.
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_RINGING));
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_OFFHOOK));
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_IDLE));
        // A screen-off broadcast has no phone state, so the receiver must ignore it.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(List.of("offhook", "idle"), heard);

        // After onDestroy the listener must stay silent, so the recorded count stays at two.
        receiver.onDestroy();
        receiver.onReceive(RuntimeEnvironment.getApplication(), state(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(2, heard.size());
    }

    /**
     * Builds a phone-state-changed broadcast that carries the given TelephonyManager state in
     * EXTRA_STATE.
     */
    private static Intent state(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }
}
