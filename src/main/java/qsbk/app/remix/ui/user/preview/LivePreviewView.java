/*
 * Callbacks the presenter uses to toggle the card, cover, loading indicator and ended text.
 */
package qsbk.app.remix.ui.user.preview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface LivePreviewView extends MvpView {

    void show();

    void hide();

    void showCover(String coverUrl);

    void hideCover();

    void showLiveEnded(String coverUrl);

    void showLoading();

    void hideLoading();

}
