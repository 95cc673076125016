package qsbk.app.live.model;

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
import qsbk.app.core.util.AppHelper;

/** The host side for the message tests: one signed-in user; navigation does nothing. */
class RoomUser extends UserInfoProvider {
    private User user;

    /** Signs in a user with the given id and origin as the app's current user. */
    static User signIn(long id, long origin) {
        RoomUser host = new RoomUser();
        host.user = new User();
        host.user.origin_id = id;
        host.user.origin = origin;
        AppHelper.getInstance().setUserInfoProvider(host);
        return host.user;
    }

    @Override public User getUser() { return user; }
    @Override public void setUser(User user) { this.user = user; }
    @Override public boolean isLogin() { return user != null; }
    @Override public String getToken() { return null; }
    @Override public void setToken(String token) { }
    @Override public String getUserSig() { return null; }
    @Override public void setUserSig(String sig) { }
    @Override public void onLogout(String message) { user = null; }
    @Override public long getBalance() { return 0; }
    @Override public long getPackageCoin() { return 0; }
    @Override public void setBalance(long balance, long packageCoin) { }
    @Override public long getCertificate() { return 0; }
    @Override public void setCertificate(long certificate) { }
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
    @Override public void shareImage(Activity activity, String imageUrl, int type, qsbk.app.core.web.plugin.Callback callback) { }
}
