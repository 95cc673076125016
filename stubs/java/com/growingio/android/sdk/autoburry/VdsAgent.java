// Stand-in for the GrowingIO analytics SDK's auto-tracking hooks (not served by any registry).
// Analytics service: every hook records nothing and lets the calling code run on.
package com.growingio.android.sdk.autoburry;

/**
 * Each hook accepts any argument list, so calls shaped for the SDK's typed hooks compile, and
 * returns at once.
 */
public class VdsAgent {
    public static void onSetViewVisibility(Object... args) {}
    public static void onClick(Object... args) {}
    public static void showDialog(Object... args) {}
    public static void onItemClick(Object... args) {}
    public static void loadUrl(Object... args) {}
    public static void showAlertDialogBuilder(Object... args) {}
    public static void onFocusChange(Object... args) {}
    public static void onProgressChangedStart(Object... args) {}
    public static void onProgressChangedEnd(Object... args) {}
    public static void setWebChromeClient(Object... args) {}
    public static void onFragmentTransactionAdd(Object... args) {}
    public static void onFragmentTransactionReplace(Object... args) {}
    public static void onBroadcastReceiver(Object... args) {}
    public static void onNewIntent(Object... args) {}
    public static void lambdaOnClick(Object... args) {}
    public static void showToast(Object... args) {}
    public static void showAsDropDown(Object... args) {}
    public static void onServiceStartCommand(Object... args) {}
    public static void onXiaoMiMessageClick(Object... args) {}
    public static void onXiaoMiMessageArrived(Object... args) {}
    public static void onPendingIntentGetActivityShortBefore(Object... args) {}
    public static void onPendingIntentGetActivityShortAfter(Object... args) {}
    public static void onNotify(Object... args) {}
    public static void onCheckedChanged(Object... args) {}
}
