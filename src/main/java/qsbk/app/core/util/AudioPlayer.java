/*
 * Wraps one Android MediaPlayer to play one audio source at a time, optionally looping, and
 * reports prepare, completion and stop through an optional callback. Each play call resets the
 * player, points it at the parsed URI, starts asynchronous preparation and starts playback once
 * preparation finishes. A pause flag records pauses made through pause, so resume only restarts a
 * player paused that way; play and stop clear the flag. Callers call release when finished with
 * the instance.
 */
package qsbk.app.core.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private String filePath;
    private boolean looping;
    /**
     * True only between a pause call that found the player playing and the next resume, play or
     * stop.
     */
    private boolean isPause = false;
    /**
     * Replaced on every play call, so stop notifies the callback of the most recent play, which
     * may be null.
     */
    private PlayerCallback callback;
    private Context context;

    private AudioPlayer(int audioStreamType) {
        context = AppHelper.getInstance().getAppContext();
        initMediaPlayer(audioStreamType);
    }

    /**
     * Each call returns a new AudioPlayer with its own MediaPlayer; the caller keeps that instance
     * and releases it.
     */
    public static synchronized AudioPlayer getInstance() {
        return getInstance(AudioManager.STREAM_MUSIC);
    }

    public static synchronized AudioPlayer getInstance(int audioStreamType) {
        return new AudioPlayer(audioStreamType);
    }

    private void initMediaPlayer(int audioStreamType) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(audioStreamType);
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Acts only while audio is actually playing, so a pause during asynchronous preparation leaves
     * isPause false and a later resume does nothing.
     */
    public void pause() {
        if (isPlaying()) {
            isPause = true;
            mediaPlayer.pause();
        }
    }

    public void play(String filePath) {
        play(filePath, false);
    }

    public void play(String filePath, boolean looping) {
        play(filePath, looping, null);
    }

    /**
     * Calling reset first returns the player to the idle state, so a new source can be set even
     * while an earlier track plays. The path is parsed as a URI and resolved through the
     * application context. Any exception during setup is printed and swallowed, and the callback
     * hears nothing.
     */
    public void play(String filePath, boolean looping, final PlayerCallback callback) {
        this.filePath = filePath;
        this.looping = looping;
        this.callback = callback;
        isPause = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(filePath));
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The callback runs after preparation but before start, so it sees a prepared
                    // player that is not yet playing.
                    if (callback != null) {
                        callback.onPrepared();
                    }
                    AudioPlayer.this.mediaPlayer.start();
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.d(TAG, "play error " + what + ", " + extra);
                    // Returning false makes MediaPlayer also call the completion listener, so an
                    // error can reach onComplete.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // With looping on, MediaPlayer does not report completion, so this fires only
                    // for non-looping plays or after an error.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void release() {
        try {
            mediaPlayer.release();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void resume() {
        if (isPause) {
            isPause = false;
            mediaPlayer.start();
        }
    }

    /**
     * Looping is switched off before stopping. An IllegalStateException from a player in the wrong
     * state is printed, and onStop fires in the finally block either way.
     */
    public void stop() {
        isPause = false;
        try {
            mediaPlayer.setLooping(false);
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    public static class PlayerCallback {
        public void onComplete() {
        }

        public void onPrepared() {
        }

        public void onStop() {
        }
    }
}
