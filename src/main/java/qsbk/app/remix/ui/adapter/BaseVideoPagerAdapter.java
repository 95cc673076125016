/*
 * Base pager adapter for video lists. It keeps a list that subclasses can read and supplies the
 * count and teardown; subclasses only create each page's fragment.
 */
package qsbk.app.remix.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import qsbk.app.remix.model.Video;

public abstract class BaseVideoPagerAdapter extends FragmentStatePagerAdapter {
    protected List<Video> mItems;

    public BaseVideoPagerAdapter(FragmentManager fm, List<Video> items) {
        super(fm);
        this.mItems = items;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so
        // a changed list never keeps stale fragments.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // An IllegalStateException while removing a page is printed and swallowed instead of
        // propagating.
        try {
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
