package qsbk.app.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import qsbk.app.core.R;
import qsbk.app.core.analytics.EventTracker;
import qsbk.app.core.analytics.EventTrackerImpl;
import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.DialogFragment;

/**
 * The app-wide hub of the shared modules: application context and main-thread handler, the
 * host's {@link UserInfoProvider} and image loader, which activity is in front, the app flavour,
 * and small helpers (strings, JSON, dialogs, clipboard, status bar, Slidr).
 *
 * <p>The host calls {@link #init(Context, int, String, String)} once at start-up.
 */
public class AppHelper {
    /** App flag of the special flavour, which leaves out money features. */
    private static final int APP_FLAG_SPECIAL = 1;
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static final long LOW_SPEC_MEMORY_BYTES = 2L * 1024 * 1024 * 1024;

    private static final AppHelper sInstance = new AppHelper();
    private static Gson sGson;
    private static long sLastClickTime;

    private Context mAppContext;
    private Handler mHandler;
    private UserInfoProvider mUserInfoProvider;
    private ImageLoader mImageProvider;
    private EventTracker mDefaultStatService;
    private String mAppKey;
    private String mChannel;
    private WeakReference<Activity> mAttachedActivity;
    private int mStartedActivityCount;
    private boolean mFirstActivityCreated;
    private boolean mRestart;

    private AppHelper() {
    }

    public static AppHelper getInstance() {
        return sInstance;
    }

    /**
     * Sets up the hub: the application context, the app flavour (appFlag), the app's request key,
     * and the channel it was shipped through. Starts watching activities, and sets up routing.
     */
    public static void init(Context context, int appFlag, String appKey, String channel) {
        AppHelper helper = sInstance;
        helper.mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper.mHandler = new Handler(Looper.getMainLooper());
        helper.mAppKey = appKey;
        helper.mChannel = channel;
        AppConfig.APP_FLAG = appFlag;
        if (helper.mAppContext instanceof Application) {
            Application application = (Application) helper.mAppContext;
            application.registerActivityLifecycleCallbacks(helper.mActivityWatcher);
            registerRouteTables();
            ARouter.init(application);
        }
    }

    /**
     * Registers the route tables that ARouter's annotation processor generated (and ARouter's own), as
     * its register plugin does at build time, instead of scanning the APK's dex files.
     */
    private static void registerRouteTables() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : new String[]{"Root$$arouterapi", "Providers$$arouterapi", "Root$$app", "Providers$$app", "Interceptors$$app"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table);
            }
        } catch (Exception e) {
            Logger.e("ARouter::", "register route tables failed", e);
        }
    }

    private final ActivityLifecycleAdapter mActivityWatcher = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (!mFirstActivityCreated) {
                mFirstActivityCreated = true;
                // The first screen of the process restores saved state: the system restarted the app.
                mRestart = savedInstanceState != null;
            }
            mAttachedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mAttachedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivityCount--;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mAttachedActivity != null && mAttachedActivity.get() == activity) {
                mAttachedActivity = null;
            }
        }
    };

    public Context getAppContext() {
        return mAppContext;
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /** The activity most recently brought to the front, while it lives. */
    public Activity getAttachedActivity() {
        return mAttachedActivity != null ? mAttachedActivity.get() : null;
    }

    /** True when no activity of the app is visible. */
    public boolean isAppRunInBackground() {
        return mStartedActivityCount <= 0;
    }

    /** True when the system restarted the process and restored a screen from saved state. */
    public boolean isRestart() {
        return mRestart;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    public ImageLoader getImageProvider() {
        return mImageProvider;
    }

    public void setImageProvider(ImageLoader imageProvider) {
        mImageProvider = imageProvider;
    }

    /** The key the app was initialised with, for signing its requests. */
    public String getAppKey() {
        return mAppKey;
    }

    /** The flavour that leaves out money features (first charge, red envelopes, paid items). */
    public boolean isSpecialApp() {
        return AppConfig.APP_FLAG == APP_FLAG_SPECIAL;
    }

    /** Builds for testers and developers ship through the "dev" or "test" channel. */
    public boolean isTestOnlyChannel() {
        return "dev".equals(mChannel) || "test".equals(mChannel);
    }

    /** A phone with little memory (a low-RAM device or under 2 GB), on which heavy effects are left out. */
    public boolean isLowSpecificationDevice() {
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < LOW_SPEC_MEMORY_BYTES;
    }

    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /** Refreshes the server config and the noble levels, without touching gift resources. */
    public void loadConfigWithoutGift() {
        ConfigManager.instance().updateConfigInfo();
        NobleManager.instance().updateNobleInfo();
    }

    /** Downloads the gift and effect resources the cached config lists. */
    public void loadGiftConfig() {
        GiftResDownloadManager.checkUpdate();
    }

    // ---- statics ----

    public static String getString(int resId) {
        return sInstance.mAppContext.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return sInstance.mAppContext.getString(resId, args);
    }

    /** The host's stats service, or one that records nothing before the host is installed. */
    public static EventTracker getStatService() {
        UserInfoProvider provider = sInstance.mUserInfoProvider;
        EventTracker tracker = provider != null ? provider.getStatService() : null;
        if (tracker == null) {
            if (sInstance.mDefaultStatService == null) {
                sInstance.mDefaultStatService = new EventTrackerImpl();
            }
            tracker = sInstance.mDefaultStatService;
        }
        return tracker;
    }

    public static User getUser() {
        UserInfoProvider provider = sInstance.mUserInfoProvider;
        return provider != null ? provider.getUser() : null;
    }

    public static long getUserId() {
        UserInfoProvider provider = sInstance.mUserInfoProvider;
        return provider != null ? provider.getUserId() : 0;
    }

    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    /** Parses JSON; null for empty text or when it doesn't parse. */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return getGson().fromJson(json, classOfT);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** JSON of the object; a String is returned as it is. Null when it can't be written. */
    public static String toJson(Object object) {
        if (object instanceof String) {
            return (String) object;
        }
        try {
            return getGson().toJson(object);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when called again within 500 ms of the last accepted call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long delta = now - sLastClickTime;
        if (sLastClickTime != 0 && delta >= 0 && delta < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment.Builder builder) {
        showDialogFragment(activity, builder, null);
    }

    /** Shows the dialog the builder describes, under tag (which {@link #hideDialogFragment} takes). */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment.Builder builder, String tag) {
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        DialogFragment.show(activity, builder, tag);
    }

    /** Closes the dialog shown under tag, if any. */
    public static void hideDialogFragment(FragmentActivity activity, String tag) {
        if (activity != null) {
            DialogFragment.hide(activity, tag);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        copyToClipboard(context, text, R.string.core_copy_success);
    }

    /** Puts text on the clipboard and shows the message. */
    public static void copyToClipboard(Context context, String text, int messageResId) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.Short(messageResId);
    }

    /** Swipe-from-the-left-edge to close. */
    public static SlidrConfig getEdgeSlidrConfig() {
        return getSlidrConfigBuilder().edge(true).build();
    }

    public static SlidrConfig getSlidrConfig() {
        return getSlidrConfigBuilder().build();
    }

    /** Swipe from the left to close; callers may change the settings. */
    public static SlidrConfig.Builder getSlidrConfigBuilder() {
        return new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .sensitivity(0.2f)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .edge(false);
    }

    /** Screens draw under a transparent status bar from Android 5 on. */
    public static boolean isSupportForTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Pads the view's top by the status bar height (growing a fixed height by as much). */
    public static void addSupportForTransparentStatusBar(View view) {
        if (view == null || !isSupportForTransparentStatusBar()) {
            return;
        }
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Moves the view down by the status bar height through its top margin. */
    public static void addSupportForTransparentStatusBarMargin(View view) {
        if (view == null || !isSupportForTransparentStatusBar()) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += ScreenUtils.getStatusBarHeight();
            view.setLayoutParams(lp);
        }
    }

    /** Turns off the flash of changed items, so updated rows don't blink. */
    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /** Clears the image view and frees its bitmap. */
    public static void releaseImageBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
