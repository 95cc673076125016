/*
 * Base fragment for preview pages that needs its host activity to receive taps on the media.
 * Attaching to an activity that does not implement MediaClickListener throws at once, before any
 * view exists.
 */
package qsbk.app.feed.widget.imagepreview;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public abstract class BrowseBaseFragment extends Fragment {
    /**
     * Set in onAttach to the host activity; subclasses call it when the image is tapped.
     */
    public MediaClickListener mMediaClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MediaClickListener) {
            mMediaClickListener = (MediaClickListener) activity;
        } else {
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implement MediaClickListener");
        }
    }

    public interface MediaClickListener {
        void onMediaClick();
    }
}
