package qsbk.app.remix.ui.widget.loader;

/** A view that shows a loading bar (drawn by LoaderController) until its value is set. */
public interface ILoaderView {
    int getWidth();

    void invalidate();

    boolean valueSet();
}
