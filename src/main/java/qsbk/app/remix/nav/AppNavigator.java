/*
 * Static helpers that open the app's screens and answer app-wide state questions. Many navigation
 * methods build an explicit Intent with extras such as "article", "from" or "url" and start it.
 * Several are guarded by isFastDoubleClick, whose single shared timestamp lets a tap on one
 * guarded method block any other guarded method for 500 ms. Other helpers check the attached top
 * activity, the upload queue and service, login and network type. Version and auth checks run
 * through RequestManager callbacks that update preferences or the stored user and then show a
 * dialog or screen.
 */
package qsbk.app.remix.nav;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.live.match.OneOnOneSession;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.LiveStartActivity;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.util.MediaFileUtils;
import qsbk.app.pay.ui.auth.AuthAuditActivity;
import qsbk.app.pay.ui.auth.AuthFailManualActivity;
import qsbk.app.pay.ui.auth.AuthFailTimeLimitActivity;
import qsbk.app.pay.ui.auth.AuthNoticeActivity;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.net.upload.UploadQueueManager;
import qsbk.app.remix.net.upload.UploadService;
import qsbk.app.remix.ui.CommentActivity;
import qsbk.app.remix.ui.SettingActivity;
import qsbk.app.remix.ui.UpgradeDialogActivity;
import qsbk.app.remix.ui.feed.BaseVideoDetailActivity;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.ui.feedback.FeedbackActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.search.SearchUserActivity;
import qsbk.app.remix.ui.share.ShareActivity;

/**
 * Navigator is used to jump between activities
 * 
 */
public class AppNavigator{

    public static boolean isTopSplashActivity;

    /*Search a specific person*/
    public static void toSearchUser(Activity activity){
        // Returns silently when another guarded navigation call happened less than 500 ms ago, so
        // a double tap opens the search screen only once.
        if(isFastDoubleClick()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, SearchUserActivity.class);
        activity.startActivity(intent);
    }


    /*WebPage*/
    public static void toOpenLocalWeb(Context context, String url, String title){
        // Opens the in-app WebActivity, which reads the page from the "url" extra and the header
        // from the "title" extra.
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void toOpenWeb(Context context, String url){
        // Hands the URL to whichever app handles ACTION_VIEW; any failure, such as no matching
        // activity, is printed and swallowed so the caller never crashes.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Share*/
    public static void toShareVideo(Context context, Video data, String from, String path) {
        // Does nothing unless the video carries share data, because ShareActivity needs it.
        if(context == null || data == null || data.share == null) {
            return ;
        }

        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        intent.putExtra("article", data);
        intent.putExtra("from", from);
        intent.putExtra("path", path);
        // NEW_TASK lets this overload start from a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toShareVideo(Activity context, CommonVideo data, String from, String path, int requestCode) {
        // Skipped when the activity is finishing, so no share screen opens over a closing page;
        // the result comes back to the caller under requestCode.
        if (context != null && !context.isFinishing() && data != null && data.share != null) {
            Intent intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("article", data);
            intent.putExtra("from", from);
            intent.putExtra("path", path);
            context.startActivityForResult(intent, requestCode);
            // Must follow the start call: the pending transition applies to the activity just
            // launched, sliding the share sheet up while the caller stays still.
            context.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    public static void toShareVideo(Activity context, Video data, String path, int requestCode) {
        // With five arguments the call resolves to the CommonVideo overload, so Video must be
        // assignable to CommonVideo; "video" becomes the "from" extra.
        toShareVideo(context, data, "video", path, requestCode);
    }

    public static void toShareVideo(Activity activity, CommonVideo v, String from, int snsType) {
        if (activity != null && !activity.isFinishing() && v != null && v.share != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ShareActivity.class);
            intent.putExtra("article", v);
            intent.putExtra("from", from);
            // Unlike the other overloads this passes an "sns" type instead of a file path and
            // expects no result.
            intent.putExtra("sns", snsType);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    /*Feed*/
    public static void toFeed(Context context, Video video) {
        // -1 means no result is wanted, so the feed opens with a plain startActivity.
        toFeed(context, video, -1);
    }

    public static void toFeed(Context context, Video video, int requestCode) {
        if(isFastDoubleClick()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, FeedActivity.class);
        intent.putExtra("article", video);
        intent.putExtra("from", "sysmsg");
        // A requestCode of 0 or more casts context to Activity, so callers asking for a result
        // must pass an Activity.
        if(requestCode >= 0)
            ((Activity)context).startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    /*Feedback*/
    public static void toFeedback(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static void toLiveSpecification(Context context) {
        // The rules page URL gets a package query parameter and opens in the local web view with
        // an empty title.
        String url = ApiUrls.LIVE_RULE + "?package="+ context.getPackageName();
        toOpenLocalWeb(context, url, "");
    }

    /*Video comment*/
    public static void toVideoComment(Activity activity, Video v) {
        toVideoComment(activity, v, -1);
    }

    public static void toVideoComment(Activity activity, Video v, int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            intent.setClass(activity, CommentActivity.class);
            intent.putExtra("article", v);
            // A negative requestCode, as the two-argument overload passes, starts the comment
            // screen without waiting for a result.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    /*Setting*/
    /**
     * open setting activity
     */
    public static void toSystemSetting(Activity activity, int requestCode){
        if(isFastDoubleClick()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void doLogout(){
        // Order matters: the upload service is stopped while the queue still holds tasks, because
        // hasVideoUploading sees a running upload only when the queue is non-empty; clearing the
        // queue first would leave the service running.
        AccountManager.getInstance().logout();
        AppController.getInstance().clearFollowCache();
        stopUploadServiceIfHasVideoUploading(AppController.getAppContext(), true);
        UploadQueueManager.getInstance().clearUploadingQueue();
        // The one-on-one anchor socket may never have been created, hence the null check before
        // disconnecting and detaching it.
        WebSocketClient webSocketClient = OneOnOneSession.getAnchorInstance();
        if (webSocketClient != null) {
            webSocketClient.disconnect();
            webSocketClient.detach();
        }
    }

    /**
     * 版本升级检测
     */
    public static void checkVersionUpdate(final BaseActivity activity, final boolean updateRemindLater) {
        //Google 渠道版本下不检测版本更新
        if(isGoogleChannel()){
            return ;
        }

        // While ReviewChecker reports review status no request is sent; only a manual check, with
        // updateRemindLater false, gets the "already newest" toast.
        if(ReviewChecker.isInReview) {
            Logger.d("check version update ignored under review status");
            if(!updateRemindLater)
                ToastUtils.Long(R.string.setting_newest_version);
            return;
        }
        JsonResponseCallback jsonResponseCallback = new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                final String url = response.getSimpleDataStr("url"), ver = response.getSimpleDataStr("ver"), message = response.getSimpleDataStr("message");
                // Holds the time the user last chose "remind later"; 0 means never.
                long lastClickTime = PreferenceStore.instance().getLong("update_remind_later", 0);
                long nowTime = System.currentTimeMillis();
                // A dialog appears when url and ver are both present and the check is manual, or
                // no reminder was stored, or more than 86,400,000 ms (24 hours) have passed since
                // it. Example: a reminder set 10 hours ago on an automatic check matches neither
                // branch, so nothing happens at all.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(ver) && (!updateRemindLater || (0 == lastClickTime || nowTime - lastClickTime > 1000 * 60 * 60 * 24))) {// 有新版本
                    PreferenceStore.instance().putBoolean("update", true);
                    String title = activity.getString(R.string.setting_newest_version_found);
                    // nowTime goes to the dialog along with the download url and message.
                    UpgradeDialogActivity.launch(activity, title, message, url, nowTime);
                } else if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ver)) {// 无需更新
                    PreferenceStore.instance().putBoolean("update", false);
                    if(!updateRemindLater) {
                        ToastUtils.Long(R.string.setting_newest_version);
                    }
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String,String>params = new HashMap<String,String>();
                // The server compares this installed version code to decide whether url and ver
                // come back empty.
                params.put("version_code",""+ DeviceUtils.getAPPVersionCode());
                return params;
            }

            @Override
            public void onPreExecute() {
                // Only a manual check shows the progress dialog, and only while the activity is
                // alive; onFinished uses the same test so show and hide stay paired.
                if (!updateRemindLater && activity != null && !activity.isFinishing()) {
                    activity.showSavingDialog(R.string.setting_check_updateing);
                }
            }

            @Override
            public void onFinished() {
                if (!updateRemindLater && activity != null && !activity.isFinishing()) {
                    activity.hideSavingDialog();
                }
            }
        };
        // updateRemindLater also goes to RequestManager as its last argument, next to the
        // "checkUpdate" tag.
        RequestManager.getInstance().get(ApiUrls.UPDATE,jsonResponseCallback,"checkUpdate", updateRemindLater);
    }

    public static void checkVersionUpdate(final BaseActivity activity){
        // The one-argument form is the automatic check: no progress dialog, no "newest" toast, and
        // the 24-hour reminder window applies.
        checkVersionUpdate(activity,true);
    }

    /**
     * 跳转商店评分
     */
    public static void doGrade(Context context) {
        try {
            // The market scheme opens the store listing for this package; on a device with no
            // store app the catch shows a thank-you toast.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            ToastUtils.Long(R.string.setting_thank_grade);
        }
    }

    public static boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    public static void toStartAudio(Context context) {
        if(isFastDoubleClick()){
            return;
        }
        context.startActivity(new Intent(context, LiveStartActivity.class));
    }

    public static void toStartLive(Context context) {
        if(isFastDoubleClick()){
            return;
        }
        // Frees decoded images from Fresco memory before the live push screen starts; any running
        // video upload is stopped with a toast first.
        Fresco.getImagePipeline().clearMemoryCaches();
        stopUploadServiceIfHasVideoUploading(context);
        context.startActivity(new Intent(context, LivePushActivity.class));
    }

    public static boolean isSaveTrafficMode() {
        // Save-traffic mode counts as on when the preference was never written.
        return PreferenceStore.instance().getBoolean("save_traffic_mode", true);
    }

    public static boolean isUseMobileTraffic() {
        String type = NetworkMonitor.getInstance().getNetworkDetailType();
        // True only on a known network type other than "WiFi" while save-traffic mode is on; a
        // null type, for example when offline, returns false.
        return type != null && !type.equals("WiFi") && AppNavigator.isSaveTrafficMode();
    }

    public static SlidrConfig getEdgeSlidrConfig() {
        return getSlidrConfigBuilder().edge(true).build();
    }

    public static SlidrConfig getSlidrConfig() {
        return getSlidrConfigBuilder().build();
    }

    public static SlidrConfig.Builder getSlidrConfigBuilder() {
        // Shared slide-to-dismiss settings: swipe from the left, sensitivity 0.2, a fling of 2400
        // velocity or a drag past 25% of the distance closes the page; edge-only tracking is off
        // here and turned on by getEdgeSlidrConfig.
        return new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .sensitivity(0.2f)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .edge(false);
    }

    public static void startActivityWithScaleUpAnimation(Activity activity, Intent intent, View scalingView) {
        // Uses request code 0, so the activity still starts through startActivityForResult.
        startActivityWithScaleUpAnimation(activity, intent, scalingView, 0);
    }

    public static void startActivityWithScaleUpAnimation(Activity activity, Intent intent, View scalingView, int requestCode) {
        // The new activity grows from a zero-size rectangle at the view's centre; a 200x100 view
        // starts the animation at (100, 50) within the view.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, ActivityOptionsCompat.makeScaleUpAnimation(
                scalingView,
                scalingView.getWidth() / 2,
                scalingView.getHeight() / 2,
                0, 0).toBundle());
    }

    public static String formatDigit(double value, int fractionDigits) {
        // Uses the default locale, so grouping and decimal marks follow the device; in an English
        // locale formatDigit(1234.567, 2) gives "1,234.57", and trailing zeros are dropped, so 2.5
        // with 2 digits gives "2.5".
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter.format(value);
    }

    /**
     * One timestamp shared by every guarded navigation method, not one per button.
     */
    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The timestamp only moves on accepted clicks. With lastClickTime 1000, a call at 1300 is
        // blocked and leaves it at 1000, and a call at 1600 passes and sets it to 1600. A
        // difference of zero or less, as on the very first call within the same millisecond or
        // after a clock change, counts as a new click.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isStreamMediaPlaying() {
        // Decides only from the type of the activity currently attached in AppHelper, so media
        // playing in a background activity is not counted.
        return isVideoPlaying() || isVideoLiving();
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are inspected; the match is on the full class name.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);

        boolean isRunning = false;
        if(serviceList.size() <= 0) {
            return isRunning;
        }

        for(int i = 0; i < serviceList.size(); i++) {
            if(serviceList.get(i).service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean isVideoPlaying() {
        Activity activity = AppHelper.getInstance().getAttachedActivity();
        // Any of these three detail or player screens on top counts as video playback.
        return (activity instanceof FeedDetailActivity) || (activity instanceof FeedVideoPlayActivity) || (activity instanceof BaseVideoDetailActivity);
    }

    public static boolean isVideoLiving() {
        Context context = AppHelper.getInstance().getAttachedActivity();
        return context instanceof LiveBaseActivity;
    }

    public static boolean is1v1VideoChatting(){
        Context context = AppHelper.getInstance().getAttachedActivity();
        return context instanceof OneVsOneActivity;
    }

    public static boolean isUploadServiceRunning(Context context){
        // Compares against the fully qualified UploadService class name, as isServiceRunning
        // requires.
        return AppNavigator.isServiceRunning(context, UploadService.class.getName());
    }

    public static void stopUploadServiceIfHasVideoUploading(Context context) {
        stopUploadServiceIfHasVideoUploading(context, false);
    }

    public static void stopUploadServiceIfHasVideoUploading(Context context, boolean isSilently) {
        // Stops the service only when the queue holds waiting or uploading tasks and the service
        // is running; otherwise it does nothing, including no toast.
        if(hasVideoUploading(context)) {
            if(!isSilently)
                ToastUtils.Long(context.getString(R.string.draft_upload_stop_service));
            context.stopService(new Intent(context, UploadService.class));
        }
    }

    public static boolean hasVideoUploading(Context context) {
        // Both conditions are needed: a running service with an empty queue, or queued tasks with
        // no service, do not count as uploading.
        return !UploadQueueManager.getInstance().isNoWaitingOrUploadingTask() && isUploadServiceRunning(context);
    }

    public static boolean restartUploadServiceIfHasVideoWaiting(Context context) {
        // Restarts only for a logged-in user with queued tasks and no running service; the return
        // value tells the caller whether a restart toast and service start happened.
        if(isLogin() && !UploadQueueManager.getInstance().isNoWaitingOrUploadingTask()
                && !isUploadServiceRunning(context)) {
            ToastUtils.Short(context.getString(R.string.draft_upload_restart_service));
            // 0 and null are passed on to UploadService as the start arguments.
            UploadService.startActionUploadVideo(context, 0, null);
            return true;
        }
        return false;
    }

    /**
     * 更新认证信息
     * @param completed 在onFinished方法中执行
     */
    public static void requestAuthInfo(final Runnable completed) {
        RequestManager.getInstance().get(ApiUrls.AUTH_IS_VERIFIED, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Identifies the user by origin and id from the user info provider; both are
                // turned into strings.
                params.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                params.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int code = response.getSimpleDataInt("code");
                int manual = response.getSimpleDataInt("manual");
                User user = AccountManager.getInstance().getUser();
                // Stores the server's verify code and manual status on the current user and saves
                // it back, which is what toAuth later reads to choose a screen.
                user.setVerifyCode(code, manual);
                AccountManager.getInstance().setUser(user);
            }

            @Override
            public void onFinished() {
                // Running completed in onFinished lets the callback follow the request whether or
                // not onSuccess ran.
                if (completed != null) {
                    completed.run();
                }
            }
        });
    }

    /**
     * navigate to auth
     */
    public static void toAuth(Activity context) {
        // Uses request code 1011 for the auth result.
        toAuth(context, 1011);
    }

    public static void toAuth(Activity context, int requestCode) {
        User user = AccountManager.getInstance().getUser();
        if(user == null) {
            return;
        }
        Intent intent = null;
        // Manual review status takes priority over the code: manual 3 opens the audit screen and 6
        // the manual-failure screen whatever the code is. Otherwise code 1 or 4 shows the notice
        // page, 2 success and 5 the time-limit failure. Example: manual 0 and code 2 opens
        // AuthSuccessActivity.
        if(user.manual == 3) {
            intent = new Intent(context, AuthAuditActivity.class);
        } else if(user.manual == 6) {
            intent = new Intent(context, AuthFailManualActivity.class);
        } else switch (user.code) {
            case 1:
            case 4:
                intent = new Intent(context, AuthNoticeActivity.class);
                intent.putExtra("title", context.getString(R.string.withdraw_auth_tips));
                intent.putExtra("url", ApiUrls.AUTH_NOTICE);
                break;
            case 2:
                intent = new Intent(context, AuthSuccessActivity.class);
                break;
            case 5:
                intent = new Intent(context, AuthFailTimeLimitActivity.class);
                break;
            default:
                break;
        }
        // Any other combination leaves intent null and nothing opens.
        if(intent != null){
            context.startActivityForResult(intent, requestCode);
        }
    }

    public static void toLogin(Activity activity) {
        toLogin(activity, -1);
    }

    public static void toLogin(Activity activity, int requestCode) {
        if (isFastDoubleClick())
            return;

        // Opens the login route through ARouter rather than an explicit class, tagging it as a
        // normal login; -1 from the one-argument overload asks for no result.
        ARouter
                .getInstance()
                .build("/user/login")
                .withInt("from", LoginActivity.FROM_NORMAL)
                .navigation(activity,requestCode);
    }

    public static void toUserPage(Activity activity, User user){
        toUserPage(activity, user, -1);
    }
    public static void toUserPage(final Activity activity, final User user, final int requestCode){
        // The fast-click check runs only once the activity is alive, so a finishing activity does
        // not use up the shared click timestamp.
        if (activity == null || activity.isFinishing() || AppNavigator.isFastDoubleClick())
            return;
        // Users whose canJump returns false have no detail page, so the call returns quietly.
        if (user == null || !user.canJump()) {
            return;
        }
        ARouter.getInstance().build("/user/detail")
                .withSerializable("user",user)
                .navigation(activity,requestCode);
    }

    public static void saveVideoFileToLocal(String vid){
        try {
            // Moves the cached copy of the video to its local path, creating the target folder
            // first; if no cached file exists nothing happens, and errors are printed and ignored.
            File file = new File(MediaFileUtils.getCacheVideoFilePath(vid));
            if (file.isFile() && file.exists()) {
                File noMediaFile = new File(MediaFileUtils.getLocalVideoFilePath(vid));
                DirUtils.createFolder(noMediaFile.getParent());
                if (file.renameTo(noMediaFile)) {
                    file.delete();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void releaseFrescoCache(String url){
        ImagePipeline pipeline = Fresco.getImagePipeline();
        // Evicts the image from memory only when its bitmap is cached; an empty URL is skipped
        // before parsing.
        if (!TextUtils.isEmpty(url) && pipeline.isInBitmapMemoryCache(Uri.parse(url))) {
            pipeline.evictFromMemoryCache(Uri.parse(url));
        }
    }

    /**
     * 去掉原有参数，拼接缩略图尺寸参数
     */
    public static String getVideoThumbnail(String url, int width, int height) {
        // Empty URLs or a width or height of 0 or less are returned unchanged.
        if (!TextUtils.isEmpty(url) && width > 0 && height > 0) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            // Any existing query is dropped before the size is appended; for example "a/b.jpg?t=1"
            // with 120 and 90 becomes "a/b.jpg?imageMogr2/thumbnail/120x90".
            url = url + "?imageMogr2/thumbnail/" + width + "x" + height;
        }
        return url;
    }

    public static boolean isGoogleChannel(){
        String appChannel = DeviceUtils.getChannel();
        // The comparison ignores case, and a null channel gives false; this is the check that
        // makes checkVersionUpdate skip its request.
        return "google".equalsIgnoreCase(appChannel);
    }
}
