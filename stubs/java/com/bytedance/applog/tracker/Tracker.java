// Stand-in for the ByteDance AppLog analytics SDK's click tracker (not served by any registry).
package com.bytedance.applog.tracker;

import android.view.View;
import android.widget.AdapterView;

public class Tracker {
    public static void onClick(View view) {}
    public static void onFocusChange(View view, boolean hasFocus) {}
    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
