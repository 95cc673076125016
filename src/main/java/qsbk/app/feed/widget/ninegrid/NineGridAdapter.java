package qsbk.app.feed.widget.ninegrid;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes and fills the image views of a {@link NineGridLayout}: one view per item, filled with the
 * item (a url for the feed rows).
 */
public abstract class NineGridAdapter<T> {

    protected abstract ImageView generateImageView(Context context);

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);
}
