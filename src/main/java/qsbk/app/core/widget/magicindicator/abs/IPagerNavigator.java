package qsbk.app.core.widget.magicindicator.abs;

/**
 * What a {@link qsbk.app.core.widget.magicindicator.MagicIndicator} shows: it follows the pager's
 * scrolling.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Rebuilds the titles and indicator from the adapter.
     */
    void notifyDataSetChanged();
}
