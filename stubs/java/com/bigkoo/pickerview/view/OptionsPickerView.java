// Stand-in for the Android-PickerView library's options picker (not served by any registry): one
// wheel of options, and a second one that shows the sub-list of the option picked in the first.
// Submit reports the picked indexes (0 for a column that isn't there).
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final WheelView mWheel1;
    private WheelView mWheel2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        mWheel1 = addWheel(options.optionLabels[0], options.optionXOffsets[0]);
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    /** options2.get(i) is the sub-list shown while option i of options1 is picked. */
    public void setPicker(List<?> options1, final List<? extends List<?>> options2) {
        mWheel1.setItems(options1);
        if (options2 == null) {
            return;
        }
        if (mWheel2 == null) {
            mWheel2 = addWheel(mOptions.optionLabels[1], mOptions.optionXOffsets[1]);
        }
        mWheel2.setItems(subList(options2, 0));
        mWheel1.setOnItemSelectedListener(index -> mWheel2.setItems(subList(options2, index)));
    }

    private static List<?> subList(List<? extends List<?>> lists, int index) {
        List<?> list = index < lists.size() ? lists.get(index) : null;
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    protected void onSubmit(View v) {
        if (mOptions.optionsSelectListener != null) {
            mOptions.optionsSelectListener.onOptionsSelect(mWheel1.getCurrentItem(),
                    mWheel2 == null ? 0 : mWheel2.getCurrentItem(), 0, v);
        }
    }
}
