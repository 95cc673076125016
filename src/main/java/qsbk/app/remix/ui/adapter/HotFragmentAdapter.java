/*
 * Creates a FeedFragment for each video page, passing the page position and the from value given
 * at construction.
 */
package qsbk.app.remix.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.FeedFragment;

public class HotFragmentAdapter extends BaseVideoPagerAdapter {

    public String from;

    public HotFragmentAdapter(FragmentManager fm, List<Video> items, String from) {
        super(fm, items);
        this.from = from;
    }

    @Override
    public Fragment getItem(int position) {
        Video item;
        // A position past the end, or a null entry, still gets a page, built from
        // Video.newInstance(0) instead of throwing.
        if (position < mItems.size()) {
            item = mItems.get(position);
        } else {
            item = null;
        }
        return FeedFragment.newInstance(item != null ? item : Video.newInstance(0), position, from);
    }
}
