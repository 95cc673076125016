/*
 * Page fragment that shows one image from the URL in its arguments and passes taps on it to the
 * host activity. newInstance stores the URL under "img" and onCreate reads it back. onViewCreated
 * finds the touch image view, loads the URL when it is non-empty, and calls the host's
 * onMediaClick on each click. The listener is set in BrowseBaseFragment's onAttach, so the host
 * must implement MediaClickListener before any of this runs.
 */
package qsbk.app.feed.widget.imagepreview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.feed.R;
import qsbk.app.feed.widget.imageviewer.FrescoTouchImageView;

public class UserImageFragment extends BrowseBaseFragment {
    private String url;
    private FrescoTouchImageView mImageView;

    public static UserImageFragment newInstance(String url) {
        UserImageFragment fragment = new UserImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The value was stored with putSerializable, and getString reads it back as a String.
            // A missing key leaves url null, so nothing is loaded later.
            url = bundle.getString("img");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the root element are not
        // applied. The fragment system adds the returned view to its container.
        View view = inflater.inflate(R.layout.feed_browse_image_fragment, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = (FrescoTouchImageView) view.findViewById(R.id.image);
        // A null or empty URL skips loading, which leaves the view blank but still clickable.
        if (!TextUtils.isEmpty(url)) {
            mImageView.loadImage(null, Uri.parse(url));
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Copied to a local and null-checked, so a tap with no host listener does nothing.
                MediaClickListener listener = mMediaClickListener;
                if (listener != null) {
                    listener.onMediaClick();
                }
            }
        });
    }
}
