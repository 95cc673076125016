/*
 * Connects the shared live module to this app. init hands AppHelper the application context, two
 * fixed values and the channel DeviceUtils reports, then installs a callback provider and an image
 * loader. The provider answers the module's account questions by reading and writing
 * AccountManager and AppController's follow cache. It turns the module's navigation requests into
 * screen launches through AppNavigator, ARouter route paths or plain intents.
 */
package qsbk.app.remix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.analytics.EventTracker;
import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.feed.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.remix.stat.AnalyticsStatService;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.login.LoginDialogActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import qsbk.app.remix.ui.share.ShareActivity;

public class LiveSdkInit {
    public static void init(Context application) {
        // The two fixed values are passed through unchanged, alongside the context and the channel
        // of this install.
        AppHelper.init(application, 2, "go!live!", DeviceUtils.getChannel(application));
        AppHelper.getInstance().setUserInfoProvider(new LiveSdkCallbacks());
        AppHelper.getInstance().setImageProvider(new ImageLoader());
    }

    /**
     * Adapter the live module calls back into. Account getters and setters forward straight to
     * AccountManager, so reads and writes from the live module land in the app's own account
     * store.
     */
    private static class LiveSdkCallbacks extends UserInfoProvider {

        @Override
        public long getBalance() {
            return AccountManager.getInstance().getBalance();
        }

        @Override
        public long getCertificate() {
            return AccountManager.getInstance().getCertificate();
        }

        @Override
        public Map<Long, Boolean> getFollowCache() {
            return AppController.getInstance().getFollowCache();
        }

        @Override
        public long getPackageCoin() {
            return AccountManager.getInstance().getPackageCoin();
        }

        @Override
        public EventTracker getStatService() {
            return AnalyticsStatService.getInstance();
        }

        @Override
        public String getToken() {
            return AccountManager.getInstance().getToken();
        }

        @Override
        public User getUser() {
            return AccountManager.getInstance().getUser();
        }

        @Override
        public String getUserSig() {
            return AccountManager.getInstance().getUserSig();
        }

        @Override
        public boolean isLogin() {
            return AccountManager.getInstance().isLogin();
        }

        @Override
        public void onLogout(String message) {
            // The local logout runs first even when the app is in the background, but the login
            // prompt is shown only in the foreground. NEW_TASK is needed because the prompt is
            // started from the application context rather than from an activity.
            AppNavigator.doLogout();
            if (!AppHelper.getInstance().isAppRunInBackground()) {
                Intent intent = new Intent(AppHelper.getInstance().getAppContext(), DialogToLoginActivity.class);
                intent.putExtra("message", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppHelper.getInstance().getAppContext().startActivity(intent);
            }
        }

        @Override
        public void setBalance(long balance, long packageCoin) {
            AccountManager.getInstance().setBalance(balance, packageCoin);
        }

        @Override
        public void setCertificate(long certificate) {
            AccountManager.getInstance().setCertificate(certificate);
        }

        @Override
        public void setToken(String token) {
            AccountManager.getInstance().setToken(token);
        }

        @Override
        public void setUser(User data) {
            AccountManager.getInstance().setUser(data);
        }

        @Override
        public void setUserSig(String sig) {
            AccountManager.getInstance().setUserSig(sig);
        }

        @Override
        public void shareImage(Activity activity, String imageUrl, int videoId, Callback callback) {
            // Only a successful share reports back through the callback; cancel and failure do
            // nothing. With a null callback no share listener is registered at all. The listener
            // is added before ShareActivity starts, so it is in place when the share finishes.
            if (callback != null) {
                ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
                    @Override
                    public void onShareSuccess(String platform) {
                        callback.sendResult();
                    }

                    @Override
                    public void onShareCancel(String platform) {

                    }

                    @Override
                    public void onShareFail(String platform) {

                    }
                };
                ShareManager.getInstance().addShareCallback(shareCallback);
            }
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("imgUrl", imageUrl);
            // The video id is sent under the extra key "type", not under a key of its own.
            intent.putExtra("type", videoId);
            activity.startActivity(intent);
        }

        @Override
        public void toAuth(final Activity activity) {
            // Auth info is fetched first; the auth screen opens only inside the Runnable that
            // requestAuthInfo runs.
            AppNavigator.requestAuthInfo(new Runnable() {
                @Override
                public void run() {
                    AppNavigator.toAuth(activity);
                }
            });
        }

        @Override
        public void toEdit(Context context) {
            // Opens the profile editor route with the current account user as the serialized
            // "data" extra.
            ARouter.getInstance().build("/user/edit").withSerializable("data", getUser()).navigation(context);
        }

        @Override
        public void toLive(Activity activity, String live, long lc, String type) {
            // Only type "video" is handled here; any other type, null included, falls back to the
            // base provider. For video, live must be a numeric id. "12345" opens the feed for
            // video 12345, while a non-numeric string throws inside the try, is printed, and
            // nothing opens.
            if (!TextUtils.equals(type, "video")) {
                super.toLive(activity, live, lc, type);
                return;
            }
            try {
                Video video = Video.newInstance(Long.parseLong(live));
                AppNavigator.toFeed(activity, video);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void toLogin(Activity activity, int code) {
            // Rapid repeat taps are dropped. Inside a LiveBaseActivity, a dialog-style login
            // screen is started for result with the caller's code, so the result returns to that
            // live screen. Anywhere else, the app's normal login navigation is used.
            if (AppNavigator.isFastDoubleClick())
                return;
            if (activity instanceof LiveBaseActivity) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginDialogActivity.class);
                activity.startActivityForResult(intent, code);
            } else {
                AppNavigator.toLogin(activity, code);
            }
        }

        @Override
        public void toMain(Activity activity, String tab) {
            // Same as the three-argument form with a null sub-tab; called from MainActivity, that
            // clears and restarts the task.
            toMain(activity, tab, null);
        }

        @Override
        public void toMobileBind(Activity activity, int requestCode) {
            MobileBindActivity.launch(activity, requestCode);
        }

        @Override
        public void toPreviewImage(Activity live, List<Gallery> urls, int type, int position) {
            // urls must be an ArrayList at runtime, or the cast throws ClassCastException. No user
            // is passed, and the literal string "null" fills the next argument.
            UserImagePreviewActivity.launch(live, null, (ArrayList<Gallery>) urls, type, "null", position);
        }

        @Override
        public void toShare(Activity activity, CommonVideo video, String content, int type) {
            AppNavigator.toShareVideo(activity, video, content, type);
        }

        @Override
        public void toUserPage(Activity activity, User user) {
            AppNavigator.toUserPage(activity, user);
        }

        @Override
        public void toWithdraw(Activity activity) {
            // Withdrawal is a web page, opened through the common web route with
            // ApiUrls.WITHDRAW_PAGE as its url.
            ARouter.getInstance().build("/web/common").withString("url", ApiUrls.WITHDRAW_PAGE).navigation(activity);
        }

        @Override
        public void updateFollowCache(User user) {
            AppController.getInstance().updateFollowCache(user);
        }

        @Override
        public void toMain(Activity activity, String tab, String subTab) {
            // Tab names lose their "tab_" prefix, so "tab_live" becomes "live". replace removes
            // every occurrence, not just the leading one. A null or empty tab passes through
            // unchanged.
            if (!TextUtils.isEmpty(tab) && tab.startsWith("tab_")) {
                tab = tab.replace("tab_", "");
            }
            // From MainActivity with no sub-tab, the home route starts a fresh task (NEW_TASK |
            // CLEAR_TASK), so the main screen is rebuilt. Otherwise an existing home screen is
            // brought to the front; for example, toMain(main, "tab_live", "hot") uses
            // BROUGHT_TO_FRONT.
            int flag = (activity instanceof MainActivity && TextUtils.isEmpty(subTab)) ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) : Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            ARouter.getInstance().build("/home/tab").withString("tab", tab).withString("subTab", subTab).withFlags(flag).navigation(activity);
        }

        @Override
        public int getWatermark() {
            // Drawable resource id the live module receives as the watermark for captured video.
            return R.drawable.video_capture_watermask;
        }
    }
}
