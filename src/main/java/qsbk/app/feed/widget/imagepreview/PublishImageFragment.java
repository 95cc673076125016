/*
 * Image page for the post-publish preview that reuses UserImageFragment's display and tap
 * handling, storing the URL under the same "img" argument key.
 */
package qsbk.app.feed.widget.imagepreview;

import android.os.Bundle;

public class PublishImageFragment extends UserImageFragment {
    public static PublishImageFragment newInstance(String url) {
        PublishImageFragment fragment = new PublishImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", url);
        fragment.setArguments(args);
        return fragment;
    }
}
