/*
 * Holds third-party setup until the user has agreed to the privacy protocol, which is stored as a
 * preference flag. Setup is split into a UI-thread phase and a worker phase. The UI phase starts
 * the stats service and the crash reporter. The worker phase installs the Weibo SDK. Each phase
 * checks the agreement flag and its own once-only flag, so it can be called repeatedly, for
 * example again right after agreement, and runs its body only once.
 */
package qsbk.app.remix.nav;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.tencent.bugly.crashreport.CrashReport;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.ui.share.WbAuthHelper;

/**
 * 用户同意隐私协议后才初始化的组件，UI 线程和工作线程的初始化分开进行，各自只执行一次。
 */
public final class DelayedInitializer {
    private static final String TAG = "DelayInitComponents";

    /**
     * Set only at the end of a successful initOnUiThread. An early return because the protocol was
     * not agreed leaves it false, so a later call still initializes.
     */
    private static boolean sHasInitialedOnUiThread = false;

    /**
     * Set right after the worker task is scheduled, not when it finishes.
     */
    private static boolean sHasInitialedOnWorkThread = false;

    private DelayedInitializer() {
        // 私有构造，避免外部实例化
    }

    private static boolean hasAgreePrivacyProtocol() {
        return PreferenceStore.instance().getBoolean("login_user_protocol_checkbox", false);
    }

    /**
     * Runs the UI phase and then the worker phase. Call it on the main thread, since the UI phase
     * makes no thread switch of its own.
     */
    public static void init(Application application) {
        initOnUiThread(application);
        initOnWorkThread(application);
    }

    /**
     * Builds the crash-report version string as app version, "_" plus version code, and "_" plus
     * build time with its underscores removed. For example, "1.2.3", code 45 and build time "x_y"
     * give "1.2.3_45_xy".
     */
    private static void initBugly(Context context, String channel, boolean debug) {
        String appVersion = DeviceUtils.getAppVersion();
        String appVersionCode = "_" + DeviceUtils.getAPPVersionCode();

        StringBuilder uid = new StringBuilder();
        // The user id is read through the user info provider at init time. AccountManager.setUser
        // updates it later through CrashReport.setUserId.
        uid.append(AppHelper.getInstance().getUserInfoProvider().getUserId());
        String pkg = DeviceUtils.getBuildTime();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(appVersion + appVersionCode + "_" + pkg.replace("_", ""));
        strategy.setAppChannel(channel);

        // The debug flag selects which app id is used and also turns on the development-device and
        // audit settings below.
        String appId = debug ? "YOUR_BUGLY_DEBUG_APP_ID" : "YOUR_BUGLY_APP_ID";
        CrashReport.initCrashReport(context, appId, debug, strategy);
        CrashReport.setIsDevelopmentDevice(context, debug);
        CrashReport.setUserId(uid.toString());
        CrashReport.setAuditEnable(context, debug);
    }

    public static void initOnUiThread(Application application) {
        Logger.d(TAG, "initOnUiThread() called");

        if (!hasAgreePrivacyProtocol()) {
            Logger.d(TAG, "initOnUiThread: hasAgreePrivacyProtocol is false, return");
            return;
        }

        if (sHasInitialedOnUiThread) {
            Logger.d(TAG, "initOnUiThread: sHasInitialedOnUiThread is true, return");
            return;
        }

        String oldChannel = DeviceUtils.getChannel(application);
        String metaChannel = DeviceUtils.getChannelFromZipFile(application);
        String umengChannel = DeviceUtils.getUmengChannel(application);
        // Debug is true when the legacy channel is "dev", or when no channel is embedded in the
        // zip file and the Umeng channel is "dev". For example, legacy "market", embedded "" and
        // Umeng "dev" give true.
        boolean debug = "dev".equals(oldChannel) || (TextUtils.isEmpty(metaChannel) && "dev".equals(umengChannel));
        Logger.d(TAG, "initOnUiThread: channel = %s, metaChannel = %s, umengChannel = %s, isDebug = %b", oldChannel, metaChannel, umengChannel, debug);

        AppHelper.getStatService().init(application, oldChannel);

        initBugly(application, oldChannel, debug);

        // 初始化结束
        sHasInitialedOnUiThread = true;
        Logger.d(TAG, "initOnUiThread: initialed");
    }

    public static void initOnWorkThread(Context context) {
        Logger.d(TAG, "initOnWorkThread() called");

        if (!hasAgreePrivacyProtocol()) {
            Logger.d(TAG, "initOnWorkThread: hasAgreePrivacyProtocol is false, return");
            return;
        }

        if (sHasInitialedOnWorkThread) {
            Logger.d(TAG, "initOnWorkThread: sHasInitialedOnWorkThread is true, return");
            return;
        }

        // When called on the main thread, the SDK install is handed to AsyncTask's pool. Off the
        // main thread it runs inline on the caller's thread.
        if (DelayedInitializer.isMainThread()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> initOnWorkThreadDirectly(context));
        } else {
            initOnWorkThreadDirectly(context);
        }

        // 初始化结束
        sHasInitialedOnWorkThread = true;
        Logger.d(TAG, "initOnWorkThread: initialed");
    }

    private static void initOnWorkThreadDirectly(Context context) {
        WbSdk.install(context, WbAuthHelper.getWbAuthInfo(context));
    }

    /**
     * True only when the calling thread's looper is the main looper. A thread with no looper gets
     * null from myLooper and yields false.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper()
                == Looper.myLooper();
    }
}
