// Stand-in for Mosby3 MVP's view marker (its served build is support-library based; see libs.md).
package com.hannesdorfmann.mosby3.mvp;

public interface MvpView {
}
