/*
 * Gives the app one shared, lazily created object that reads stream volume, maximum volume and
 * wired-headset state from the system AudioManager. The AudioManager is fetched from the
 * application context on first use and cached for later calls.
 */
package qsbk.app.core.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioVolumeManager {
    private static AudioVolumeManager instance;
    private AudioManager mAudioManager;

    private AudioVolumeManager() {
    }

    /**
     * Synchronizing the whole method keeps two threads from each creating an instance.
     */
    synchronized public static AudioVolumeManager getInstance() {
        if (instance == null) {
            instance = new AudioVolumeManager();
        }
        return instance;
    }

    public AudioManager getAudioManager() {
        if (mAudioManager == null) {
            // The application context is used, so the cached service holds no Activity; this lazy
            // setup is not synchronized.
            mAudioManager = (AudioManager) AppHelper.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    public int getCurrentVolume(int streamType) {
        return getAudioManager().getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return getAudioManager().getStreamMaxVolume(streamType);
    }

    public boolean isWiredHeadSetOn() {
        return getAudioManager().isWiredHeadsetOn();
    }
}
