// Stand-in for the ByteDance AppLog analytics SDK's auto-track hooks, under the name the code calls
// (not served by any registry): records nothing.
package com.bytedance.applog.q3;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;

public class a_2 {
    public static void onClick(View view) {}
    public static void onClick(DialogInterface dialog, int which) {}
    public static void onFocusChange(View view, boolean hasFocus) {}
    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
    public static void onCheckedChanged(CompoundButton button, boolean checked) {}
    public static void onPageStarted(Object client, WebView view, String url, Bitmap favicon) {}
    public static void onPageFinished(Object client, WebView view, String url) {}
    public static void dispatchTouchEvent(MotionEvent event) {}
}
