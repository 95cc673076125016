// Stand-in for the Android-PickerView library's picker settings (not served by any registry): what
// the builders collect for the picker they build.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String textSubmit;
    public String textCancel;
    public int colorSubmit = 0xFF057DFF;
    public int colorCancel = 0xFF057DFF;
    /** Size of the title bar buttons, in sp. */
    public int textSizeSubmitCancel = 17;
    /** Size of the wheel texts, in sp. */
    public int textSizeContent = 18;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public boolean cancelable = true;
    public boolean cyclic;
    public boolean centerLabel = true;

    /** Options pickers: a label and a text x offset per column. */
    public String[] optionLabels = new String[3];
    public int[] optionXOffsets = new int[3];

    /** Date pickers: which of year, month, day, hour, minute, second are shown, and their labels. */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] timeLabels = new String[6];
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
