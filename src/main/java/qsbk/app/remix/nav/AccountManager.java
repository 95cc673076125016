/*
 * Keeps the signed-in account in memory: the user, the token, the two coin balances, the
 * certificate count and the user sig. Each value is loaded once from PreferenceStore in the
 * constructor and written back there by its setter. Balance writes are the exception: they are
 * batched through a main-thread Handler and saved 3 s after the last change. Logging out deletes
 * the saved login record and then runs clearAccount, which resets every field, removes the push
 * and feed keys, and can refresh the remote config.
 */
package qsbk.app.remix.nav;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.AppController;

public class AccountManager {
    private static AccountManager mInstance;
    /**
     * Bound to the main looper, so the delayed balance save always runs on the UI thread, whatever
     * thread called setBalance.
     */
    private Handler mHandler;

    private User mUser;
    private String token;
    private long balance;
    private long package_coin;
    private long certificate;
    private String userSig;

    private AccountManager() {
        mHandler = new Handler(Looper.getMainLooper());

        mUser = parseDataToUser();
        token = PreferenceStore.instance().getString("token", "");
        // -1 is the default when no value has been stored. The getters report it as 0, so "never
        // saved" and "zero" look the same to callers.
        balance = PreferenceStore.instance().getLong("balance", -1);
        package_coin = PreferenceStore.instance().getLong("package_coin", -1);
        certificate = PreferenceStore.instance().getLong("certificate", -1);
        userSig = PreferenceStore.instance().getString("userSig", "");
    }

    /**
     * Created lazily on first use. The constructor reads preferences, so the first call does
     * disk-backed reads.
     */
    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    /**
     * Returns null when the "user" key is missing or empty; otherwise the stored JSON is parsed
     * into a User.
     */
    private User parseDataToUser() {
        User user;
        String data = PreferenceStore.instance().getString("user", null);
        if (!TextUtils.isEmpty(data))
            user = AppController.fromJson(data, User.class);
        else
            user = null;
        return user;
    }

    public void clearAccount() {
        clearAccount(true);
    }

    /**
     * Clamps any value at or below zero to 0, e.g. a stored -1 is returned as 0.
     */
    public long getBalance() {
        return balance <= 0 ? 0 : balance;
    }

    public long getCertificate() {
        return certificate <= 0 ? 0 : certificate;
    }

    public long getPackageCoin() {
        return package_coin <= 0 ? 0 : package_coin;
    }

    public String getToken() {
        return token;
    }

    /**
     * If mUser is null, re-reads the stored JSON, so a user saved by setUser is picked up again
     * here.
     */
    public User getUser() {
        if (mUser == null) {
            mUser = parseDataToUser();
        }
        return mUser;
    }

    /**
     * Reads the field directly instead of calling getUser, so it returns 0 until getUser or
     * setUser has filled mUser.
     */
    public long getUserId() {
        return mUser != null ? mUser.getOriginId() : 0;
    }

    public String getUserSig() {
        return userSig;
    }

    public boolean isAdolescentMode() {
        return PreferenceStore.instance().getBoolean("adolescent_mode", false);
    }

    /**
     * Both checks are needed: the token must be non-empty and the user id positive. Once
     * clearAccount has run, the token is null and the user is null, so this returns false.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(token) && getUserId() > 0;
    }

    /**
     * The FeedItem2 is built from the current user and token before clearAccount wipes them, so
     * LoginDataManager can find the matching saved entry to delete.
     */
    public void logout() {
        FeedItem2 user = new FeedItem2(AccountManager.getInstance().getUser(), AccountManager.getInstance().getToken(), 0);
        LoginDataManager.getInstance().deleteLoginData(user);
        clearAccount();
    }

    public void setAdolescentMode(boolean enable) {
        PreferenceStore.instance().putBoolean("adolescent_mode", enable);
    }

    /**
     * A negative argument leaves that balance unchanged, e.g. setBalance(50, -1) updates only the
     * coins. The in-memory values change at once; only the save is delayed.
     */
    public void setBalance(long coin, long packageCoin) {
        if (coin >= 0) {
            balance = coin;
        }
        if (packageCoin >= 0) {
            package_coin = packageCoin;
        }
        // post to handler, will reduce too many write operations
        mHandler.removeCallbacks(mRunnableUpdateBalance);
        // Removing the pending runnable before posting makes this a debounce. Three calls 1 s
        // apart produce a single save, about 3 s after the last call.
        mHandler.postDelayed(mRunnableUpdateBalance, 3000);
    }

    public void setCertificate(long certificate) {
        this.certificate = certificate;
        PreferenceStore.instance().putLong("certificate", certificate);
    }

    public void setToken(String token) {
        this.token = token;
        PreferenceStore.instance().putString("token", token);
    }

    /**
     * NOT SYNC TO SERVER
     *
     * @param user user
     */
    public void setUser(User user) {
        // Identity fields are copied from the existing user, so an incoming profile that lacks id,
        // platform_id, origin or origin_id keeps the account identity. When there is no old user,
        // the new object is stored as given.
        User oldUser = getUser();
        if (oldUser != null && user != null) {
            user.id = oldUser.id;
            user.platform_id = oldUser.platform_id;
            user.origin = oldUser.origin;
            user.origin_id = oldUser.origin_id;
        }

        mUser = user;

        // The stats service and the crash reporter are told about the new user. Passing null
        // clears the stats user instead.
        if (mUser != null) {
            AppHelper.getInstance().getUserInfoProvider().getStatService().setUser(mUser);
            CrashReport.setUserId(AppHelper.getInstance().getAppContext(), AppHelper.getInstance().getUserInfoProvider().getUserIdStr());
        } else {
            AppHelper.getInstance().getUserInfoProvider().getStatService().clearUser();
        }
        // A null user stores a null string, which parseDataToUser later reads back as no user.
        String json = user != null ? AppController.toJson(user) : null;
        PreferenceStore.instance().putString("user", json);
    }

    public void setUserSig(String sig) {
        userSig = sig;
        PreferenceStore.instance().putString("userSig", userSig);
    }

    /**
     * Pass updateConfig as false to skip deleting and re-fetching the config. The no-argument
     * overload always passes true.
     */
    public void clearAccount(boolean updateConfig) {
        Logger.d("push", "clear account and push data");
        setUser(null);
        setToken(null);
        // The zero balances reach preferences only through the debounced runnable, about 3 s
        // later. The certificate, by contrast, is written immediately.
        setBalance(0, 0);
        setUserSig(null);
        setAdolescentMode(false);
        setCertificate(0);

        // Shown notifications are cancelled, then the push bind flag and the per-user recommend
        // and follow keys are removed in one editor.
        PushNotifier.instance().cancelAllNotification();
        SharedPreferences.Editor editor = PreferenceStore.instance().getEditor();
        editor.remove("pushUserBind");
        editor.remove("_user_recommend_last_time_");
        editor.remove("_user_recommend_interval_");
        editor.remove("follow_video_newest_id");
        editor.remove("follow_video_unread");
        editor.remove("1v1_config");  // 1v1 配置清空
        editor.remove("1v1_privilege");  // 1v1 特权配置清空
        // apply() commits the removals asynchronously.
        editor.apply();

        if (updateConfig) {
            ConfigManager.instance().deleteConfigAndUpdate();
        }
    }

    /**
     * Reads balance and package_coin when it runs, not when it was posted, so it always saves the
     * latest values.
     */
    private Runnable mRunnableUpdateBalance = new Runnable() {
        @Override
        public void run() {
            PreferenceStore.instance().putLong("balance", balance);
            PreferenceStore.instance().putLong("package_coin", package_coin);
        }
    };
}
