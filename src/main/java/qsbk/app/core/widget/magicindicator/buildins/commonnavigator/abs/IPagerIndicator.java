package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * The mark under the selected title of a CommonNavigator.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Where each title lies, after layout.
     */
    void onPositionDataProvide(List<PositionData> dataList);
}
