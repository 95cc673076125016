/*
 * Operations the preview view calls on its presenter: playback control, surface handoff, the
 * stream to play with optional autoplay, volume, and showing or hiding.
 */
package qsbk.app.remix.ui.user.preview;

import android.graphics.SurfaceTexture;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

import qsbk.app.core.model.CommonVideo;

public interface LivePreviewPresenter extends MvpPresenter<LivePreviewView> {

    boolean isPlaying();

    void play();

    void stop();

    void setSurface(SurfaceTexture surfaceTexture, int width, int height);

    void releaseSurface();

    void setLiveData(CommonVideo liveRoom, boolean autoPlay);

    void setVolumeRate(double volumeRate);

    void show();

    void hide();

}
