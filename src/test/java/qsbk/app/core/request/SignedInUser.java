/*
 * Supplies the UserInfoProvider that the request-layer tests install in AppHelper. The user and
 * token live in two package-visible fields, which tests assign directly. Most other account
 * values, caches and navigation calls answer with zero, null, an empty map or nothing, while
 * getStatService hands out a new EventTrackerImpl on each call.
 */
package qsbk.app.core.request;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.analytics.EventTracker;
import qsbk.app.core.analytics.EventTrackerImpl;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.web.plugin.Callback;

/** The host side for the request-layer tests: a user and token held in fields; navigation does nothing. */
public class SignedInUser extends UserInfoProvider {
    /**
     * Read by getUser and isLogin; StandInServerTest writes it directly in signIn rather than
     * going through setUser.
     */
    User user;
    String token;

    public SignedInUser(User user, String token) {
        this.user = user;
        this.token = token;
    }

    @Override public User getUser() { return user; }
    @Override public void setUser(User user) { this.user = user; }
    /**
     * Signed in only when both fields are set, so clearing either one (as onLogout or signIn(null,
     * null) do) makes this false.
     */
    @Override public boolean isLogin() { return user != null && token != null; }
    @Override public String getToken() { return token; }
    @Override public void setToken(String token) { this.token = token; }
    @Override public String getUserSig() { return null; }
    @Override public void setUserSig(String sig) { }
    /**
     * Clears both fields, so isLogin turns false from here on.
     */
    @Override public void onLogout(String message) { user = null; token = null; }
    @Override public long getBalance() { return 0; }
    @Override public long getPackageCoin() { return 0; }
    @Override public void setBalance(long balance, long packageCoin) { }
    @Override public long getCertificate() { return 0; }
    @Override public void setCertificate(long certificate) { }
    /**
     * A fresh empty map on every call, so entries put into a returned map are not seen by the next
     * call.
     */
    @Override public Map<Long, Boolean> getFollowCache() { return new HashMap<>(); }
    @Override public void updateFollowCache(User user) { }
    @Override public EventTracker getStatService() { return new EventTrackerImpl(); }
    @Override public int getWatermark() { return 0; }
    @Override public void toLogin(Activity activity, int requestCode) { }
    @Override public void toMain(Activity activity, String tab) { }
    @Override public void toMain(Activity activity, String tab, String subTab) { }
    @Override public void toUserPage(Activity activity, User user) { }
    @Override public void toEdit(Context context) { }
    @Override public void toAuth(Activity activity) { }
    @Override public void toMobileBind(Activity activity, int requestCode) { }
    @Override public void toWithdraw(Activity activity) { }
    @Override public void toPreviewImage(Activity activity, List<Gallery> galleries, int type, int position) { }
    @Override public void toShare(Activity activity, CommonVideo video, String from, int type) { }
    @Override public void shareImage(Activity activity, String imageUrl, int type, Callback callback) { }
}
