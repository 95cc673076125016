/*
 * Turns push payloads and upload progress into system notifications, and routes taps through a URI
 * on an intent to `SplashActivity`. `getRedirectIntent` builds that URI from the push type and
 * JSON extras. `showNotification` reuses the intent, chooses a notification id from the type,
 * wraps the intent in a `PendingIntent` keyed by that id, and posts either a sounding notification
 * or a silent ongoing progress bar. All calls share one lazily created instance plus static state:
 * the system-notice counter that `cancelCommonNotification` walks, and the list of failed video
 * ids.
 */
package qsbk.app.remix.nav;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.net.upload.UploadService;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;

public class PushNotifier {
    private static final String TAG = "g";
    /**
     * Created on the first `instance()` call; later calls return the same object.
     */
    private static PushNotifier mInstance;
    private String mTitle;
    private String mContent;
    private Notification mNotification;

    private static final int NOTIFY_ID_COMMON = 1;
    /**
     * Mutable counter that is incremented before each system notice is posted. The first notice
     * therefore gets id 101, and each later one gets a fresh id so they stack instead of replacing
     * each other.
     */
    private static int NOTIFY_ID_SYSTEM_NOTICE = 100;
    private static final int NOTIFY_ID_EDIT_RECOMMEND = 2;
    private static final int NOTIFY_ID_SYSTEM_LOGOUT = 3;
    private static int NOTIFY_ID_1V1 = 20000;
    private static int NOTIFY_ID_MARKET = 7;
    private static final int NOTIFY_ID_DAILY_RECOMMEND = 4;
    public static final int NOTIFY_ID_FAMILY_NOTICE = 6;
    public static final int NOTIFY_ID_VIDEO_UPLOAD = 5;
    public static final int NOTIFY_ID_VIDEO_UPDATE = 0;

    /**
     * Shared across all callers: it gains the current upload's video id each time a share_fail
     * notification is shown, and duplicates are kept.
     */
    public static ArrayList<Integer> fail_videoIds = new ArrayList<Integer>();

    public static final String PUSH_TYPE_DAILY_RECOMMEND = "daily_recommend";
    public static final String PUSH_TYPE_EDIT_RECOMMEND = "system_index_recommend";
    public static final String PUSH_TYPE_USER_FOLLOW = "user_follow";
    public static final String PUSH_TYPE_ARTICLE_REPLY = "article_reply";
    public static final String PUSH_TYPE_SYSTEM_NOTICE = "system_notice";
    public static final String PUSH_TYPE_SYSTEM_LOGOUT = "system_logout";
    public static final String PUSH_TYPE_FOLLOW_VIDEO = "follow_video";
    public static final String PUSH_TYPE_FOLLOW_LIVE = "follow_live";
    public static final String PUSH_TYPE_FAMILY_NOTICE = "family_notice";
    public static final String REDIRECT_TYPE_LIVE = "live";
    public static final String REDIRECT_TYPE_AUDIO = "audio";
    public static final String REDIRECT_TYPE_FAMILY_LIST = "family_list";
    public static final String REDIRECT_TYPE_VIDEO = "video";
    public static final String REDIRECT_TYPE_SHARE = "share";
    public static final String REDIRECT_TYPE_SHARE_FAIL = "share_fail";
    public static final String REDIRECT_TYPE_MOBILE_PHONE = "upload_fail_bind";
    public static final String REDIRECT_TYPE_UPLOAD_PROGRESS = "upload_progress";
    public static final String REDIRECT_TYPE_UPDATE_PROGRESS = "update_progress";
    public static final String REDIRECT_TYPE_MARKET = "live_store";
    public static final String REDIRECT_TYPE_MSGCENTER = "msgcenter";
    public static final String REDIRECT_TYPE_1V1_ANCHOR = "1v1_mc";
    public static final String REDIRECT_TYPE_1V1 = "1v1";
    public static final String REDIRECT_TYPE_CHARGE = "charge";
    public static final String REDIRECT_TYPE_WEB = "web";
    public static final String REDIRECT_TYPE_INVITE_PAGE = "invite_page";
    public static final String REDIRECT_TYPE_BAG = "bag";
    public static final String REDIRECT_TYPE_WITHDRAW_RECORD = "wd_rec";
    public static final String REDIRECT_TYPE_NOBLE = "noble";
    public static final String REDIRECT_TYPE_GUARD = "guard";


    public static PushNotifier instance() {
        if (mInstance == null) {
            synchronized (PushNotifier.class) {
                if (mInstance == null) {
                    mInstance = new PushNotifier();
                }
            }
        }
        return mInstance;
    }

    /**
     * Looks up the `NotificationManager` through the application context. Any `Throwable`,
     * including a null context, is printed and swallowed rather than propagated.
     */
    public static void cancelNotification(int id)
    {
        Logger.d(TAG, "cancel notification");
        NotificationManager notificationManager = null;
        try {
            notificationManager = (NotificationManager) AppController.getAppContext().getSystemService(AppController.getAppContext().NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void cancelAllNotification() {
        Logger.d(TAG, "cancel all notification");
        NotificationManager notificationManager = null;
        try {
            notificationManager = (NotificationManager) AppController.getAppContext().getSystemService(AppController.getAppContext().NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Clears the common slot and the system-notice ids from 100 up to and including the current
     * counter value.
     */
    public void cancelCommonNotification() {
        cancelNotification(NOTIFY_ID_COMMON);
        // While no system notice has been posted the counter is still 100, so the loop is skipped.
        if(NOTIFY_ID_SYSTEM_NOTICE>100)
        {
            for(int i=100;i<=NOTIFY_ID_SYSTEM_NOTICE;i++)
                cancelNotification(i);
        }
    }

    public void cancelLogoutNotification() {
        cancelNotification(NOTIFY_ID_SYSTEM_LOGOUT);
    }

    /**
     * A progress of -1 marks an ordinary notification with default sound and vibration, not a
     * progress bar.
     */
    public void showNotification(Context context, String redirectType, String title, String content, long when,
                                 JSONObject extras) {
        showNotification(context, redirectType, title, content, -1, when, extras);
    }


    /**
     * Ids decide replacement: types with a fixed id overwrite their previous notification.
     * follow_live and follow_video key on the user or video id so there is one notification per
     * target, while system_notice and share get a new id every time.
     */
    public void showNotification(Context context, String redirectType, String title, String content, int progress,
                                 long when, JSONObject extras) {
        mTitle = title;
        mContent = content;

        // Built first because the follow types read their id from this intent's URI query.
        Intent intent = getRedirectIntent(context, redirectType, extras);
        long id = 0;
        if (!TextUtils.isEmpty(redirectType)) {
            if (PUSH_TYPE_DAILY_RECOMMEND.equals(redirectType)) {
                id = NOTIFY_ID_DAILY_RECOMMEND;
            } else if (PUSH_TYPE_EDIT_RECOMMEND.equals(redirectType)) {
                id = NOTIFY_ID_EDIT_RECOMMEND;
            } else if (PUSH_TYPE_SYSTEM_LOGOUT.equals(redirectType)) {
                id = NOTIFY_ID_SYSTEM_LOGOUT;
            } else if (PUSH_TYPE_FOLLOW_LIVE.equals(redirectType)) {
                try {
                    // If the URI lacks a numeric userId, the id falls back to the current time.
                    // This happens, for instance, when adolescent mode has replaced the URI with a
                    // query-less path. A URI carrying userId=12345 gives id 12345.
                    id = Long.parseLong(intent.getData().getQueryParameter("userId"));
                } catch (Throwable t) {
                    id = System.currentTimeMillis();
                }
            } else if (PUSH_TYPE_FOLLOW_VIDEO.equals(redirectType)) {
                try {
                    id = Long.parseLong(intent.getData().getQueryParameter("videoId"));
                } catch (Throwable t) {
                    id = System.currentTimeMillis();
                }
            } else if (PUSH_TYPE_FAMILY_NOTICE.equals(redirectType)) {
                id = NOTIFY_ID_FAMILY_NOTICE;
            } else if (PUSH_TYPE_SYSTEM_NOTICE.equals(redirectType)) {
                id = ++NOTIFY_ID_SYSTEM_NOTICE;
            } else if ("share".equals(redirectType)) {
                id = System.currentTimeMillis();
            } else if ("share_fail".equals(redirectType)) {
                // A failed share is keyed by the video being uploaded, so it replaces any earlier
                // notification for that same video.
                id = UploadService.getCurrentVideoId();
                fail_videoIds.add((int) id);
            } else if ("upload_progress".equals(redirectType)) {
                id = NOTIFY_ID_VIDEO_UPLOAD;
            } else if ("update_progress".equals(redirectType)) {
                id = NOTIFY_ID_VIDEO_UPDATE;
            } else if ("live_store".equals(redirectType)) {
                id = NOTIFY_ID_MARKET;
            } else if ("1v1".equals(redirectType)) {
                id = NOTIFY_ID_1V1;
            } else {
                id = NOTIFY_ID_COMMON;
            }
        } else {
            id = NOTIFY_ID_COMMON;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. The channel id here must match the one passed to
        // `setChannelId` below, and progress notifications ask for minimum importance so they stay
        // quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id_String = "channel_001";
            CharSequence name = "Remix";
            NotificationChannel mChannel = new NotificationChannel(id_String, name, NotificationManager.IMPORTANCE_DEFAULT);
            if (progress != -1) {
                mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
            }
            notificationManager.createNotificationChannel(mChannel);
        }
        // The `VdsAgent` calls wrap the `getActivity` call. Using the notification id as the
        // request code gives each id its own `PendingIntent`, and `FLAG_UPDATE_CURRENT` refreshes
        // the extras when a matching one already exists.
        VdsAgent.onPendingIntentGetActivityShortBefore(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mContentIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        VdsAgent.onPendingIntentGetActivityShortAfter(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT, mContentIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(mTitle);
        builder.setContentText(mContent);

        builder.setWhen(when);
        // API 21 and 22 take the icon from the application info; every other level uses the
        // launcher mipmap.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build
                .VERSION_CODES.LOLLIPOP_MR1) {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setAutoCancel(true);
        builder.setTicker(mTitle);
        builder.setChannelId("channel_001");


        // Progress mode draws a determinate 0–100 bar, marks the notification ongoing and clears
        // its sound.
        if (progress != -1) {
            builder.setProgress(100, progress, false);
            builder.setOngoing(true);
            builder.setSound(null);
        }
        builder.setContentIntent(mContentIntent);
        mNotification = builder.build();
        // These flags are set on the built `Notification`. Ordinary ones get default sound and
        // vibration, while progress ones become ongoing and cannot be cleared by the user.
        if (progress == -1) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
        }
        // Posting again with the same id replaces the shown notification, so repeated
        // upload_progress calls update one bar.
        notificationManager.notify((int) id, mNotification);
        VdsAgent.onNotify(notificationManager, (int) id, mNotification);
        Logger.d(TAG, "show notification");
    }

    /**
     * A parseable redirect_uri in the extras is used as is. Otherwise a route is assembled from
     * type and redirect_type, and adolescent mode overrides either result. A null extras is
     * treated as empty.
     */
    public static Intent getRedirectIntent(Context context, String redirectType, JSONObject extras) {
        if (extras == null) {
            extras = new JSONObject();
        }

        String redirectUrl = extras.optString("redirect_uri");
        Uri uri = null;
        if (!TextUtils.isEmpty(redirectUrl)) {
            try {
                uri = Uri.parse(redirectUrl);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (uri == null) {
            // The type defaults to the caller's `redirectType`, while redirect_id and
            // redirect_type become empty strings when absent.
            String type = extras.optString("type", redirectType);
            String typeId = extras.optString("redirect_id");
            String redirect_type = extras.optString("redirect_type");
            Uri.Builder uriBuilder = new Uri.Builder();
            // This only sets a default route. `path()` in later branches replaces the path, but
            // query parameters already appended are kept. For example, a logged-in daily_recommend
            // push yields `/video/detail?tab=<home value>&from=push&videoId=<id>`.
            if (PreferenceStore.instance().getInt("start_page_index", 1) == 1 &&
                    !AccountManager.getInstance().isLogin()) {
                uriBuilder.path("/user/login");
            } else {
                uriBuilder.path("/home/tab")
                        .appendQueryParameter("tab", MainActivity.Tab.Home.value());
            }
            // Branches test `type` before `redirect_type`, so the first match wins. For example, a
            // daily_recommend type never reaches the video `redirect_type` branch.
            if (PUSH_TYPE_DAILY_RECOMMEND.equals(type)) {
                uriBuilder.path("/video/detail")
                        .appendQueryParameter("from", "push")
                        .appendQueryParameter("videoId", typeId);
            }
            //开播推送
            else if (PUSH_TYPE_FOLLOW_LIVE.equals(type)) {
                // The live and audio routes also log a receive event tagged with the user's origin
                // and id. Any other `redirect_type` still opens audio detail, but without an
                // event.
                if (REDIRECT_TYPE_LIVE.equals(redirect_type)) {
                    StatsAgent.onEvent(context, "push_follow_live", "receive", typeId,
                            AppHelper.getInstance().getUserInfoProvider().getUserOrigin()
                                    + "_" + AppHelper.getInstance().getUserInfoProvider().getUserId(), "");
                    uriBuilder.path("/live/detail");
                } else if (REDIRECT_TYPE_AUDIO.equals(redirect_type)) {
                    StatsAgent.onEvent(context, "push_follow_audio", "receive", typeId,
                            AppHelper.getInstance().getUserInfoProvider().getUserOrigin()
                                    + "_" + AppHelper.getInstance().getUserInfoProvider().getUserId(), "");
                    uriBuilder.path("/audio/detail");
                } else {
                    uriBuilder.path("/audio/detail");
                }
                uriBuilder.appendQueryParameter("from", "3")
                        .appendQueryParameter("userId", typeId)
                        .appendQueryParameter("stSource", "pushopen");
            } else if (PUSH_TYPE_FAMILY_NOTICE.equals(type)) {
                if (REDIRECT_TYPE_FAMILY_LIST.equals(redirect_type)) {
                    uriBuilder.path("/live/message/family");
                }
            } else if (PUSH_TYPE_ARTICLE_REPLY.equals(type)) {
                // The message tab of the home screen is used when its index is not -1; otherwise
                // the standalone message center opens.
                if (MainActivity.Tab.Message.index() != -1) {
                    uriBuilder.path("/home/tab")
                            .appendQueryParameter("tab", "message");
                } else {
                    uriBuilder.path("/message/center");
                }
            } else if ("share".equals(type)) {
                // The extras entry is cast directly to `Video`. A missing video sends videoId "0".
                Video video = (Video) extras.opt("video");
                String from = extras.optString("from");
                String path = extras.optString("path");
                uriBuilder.path("/video/detail")
                        .appendQueryParameter("videoId", video != null ? video.id + "" : "0")
                        .appendQueryParameter("from", from)
                        .appendQueryParameter("path", path);
            } else if (REDIRECT_TYPE_SHARE_FAIL.equals(type) && !extras.optBoolean("local")) {
                uriBuilder.path("/user/draft");
            } else if (REDIRECT_TYPE_VIDEO.equals(redirect_type)) {
                uriBuilder.path("/video/detail")
                        .appendQueryParameter("videoId", typeId);
            } else if (REDIRECT_TYPE_MOBILE_PHONE.equals(type)) {
                uriBuilder.path("/user/mobile/bind");
            } else if (REDIRECT_TYPE_MARKET.equals(type)) {
                uriBuilder.path("/live/store");
            } else if (REDIRECT_TYPE_MSGCENTER.equalsIgnoreCase(redirect_type)) {
                if (MainActivity.Tab.Message.index() != -1) {
                    uriBuilder.path("/home/tab")
                            .appendQueryParameter("tab", "message");
                } else {
                    uriBuilder.path("/message/center");
                }
            } else if (REDIRECT_TYPE_1V1_ANCHOR.equalsIgnoreCase(redirect_type)) {
                uriBuilder.path("/ovo/detail")
                        .appendQueryParameter("id", typeId);
            } else if (REDIRECT_TYPE_1V1.equalsIgnoreCase(redirect_type)) {
                uriBuilder.path("/ovo/new");
            } else if (REDIRECT_TYPE_CHARGE.equalsIgnoreCase(redirect_type)) {
                uriBuilder.path("/pay/recharge");
            } else if (REDIRECT_TYPE_WEB.equalsIgnoreCase(redirect_type)) {
                uriBuilder.path("/web/common")
                        .appendQueryParameter("url", typeId);
            } else if (REDIRECT_TYPE_INVITE_PAGE.equals(redirect_type)) {
                uriBuilder.path("/web/common")
                        .appendQueryParameter("url", ApiUrls.INVITE_PAGE);
            } else if (REDIRECT_TYPE_BAG.equals(redirect_type)) {
                uriBuilder.path("/live/bag");
            } else if (REDIRECT_TYPE_WITHDRAW_RECORD.equals(redirect_type)) {
                uriBuilder.path("/pay/withdraw/record");
            } else if ("noble".equals(redirect_type)) {
                uriBuilder.path("/live/noble")
                        .appendQueryParameter("level", typeId);
            } else if ("guard".equals(redirect_type)) {
                uriBuilder.path("/live/guard")
                        .appendQueryParameter("userId", typeId);
            } else if ("community_vote".equals(redirect_type) || "community_reply".equals(redirect_type)) {
                uriBuilder.path("/feed/detail")
                        .appendQueryParameter("feedId", typeId)
                        .appendQueryParameter("next", String.valueOf("community_reply".equals(redirect_type)));
            }

            uri = uriBuilder.build();
        }
        // Adolescent mode discards any computed or supplied route.
        if (AccountManager.getInstance().isAdolescentMode()) {
            uri = Uri.parse("/user/adolescent");
        }
        Intent intent = new Intent();
        // The target is always `SplashActivity`, with the route carried as intent data. `NEW_TASK`
        // lets the intent start an activity from a non-Activity context.
        intent.setClass(AppHelper.getInstance().getAppContext(), SplashActivity.class);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
