// Stand-in for Mosby3 MVP's presenter contract (its served build is support-library based).
package com.hannesdorfmann.mosby3.mvp;

public interface MvpPresenter<V extends MvpView> {
    void attachView(V view);

    void detachView();

    void destroy();
}
