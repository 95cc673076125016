package qsbk.app.core.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;
import java.util.Map;

import qsbk.app.core.analytics.EventTracker;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.Logger;

/**
 * The host app's side of the shared modules: the signed-in account, its balance and follow
 * cache, and navigation to the host's screens. The host installs one through
 * {@code AppHelper.getInstance().setUserInfoProvider(...)}. The abstract members are the host's
 * own; the others have defaults built on them and on the routes the modules declare.
 */
public abstract class UserInfoProvider {
    private static final String TAG = "UserInfoProvider";
    /** Route of the video live room screen. */
    private static final String ROUTE_LIVE = "/live/detail";
    /** Route of the voice room screen. */
    private static final String ROUTE_AUDIO = "/audio/detail";

    private int mDialogStatus;

    // ---- account ----

    public abstract User getUser();

    public abstract void setUser(User user);

    public abstract boolean isLogin();

    public abstract String getToken();

    public abstract void setToken(String token);

    public abstract String getUserSig();

    public abstract void setUserSig(String sig);

    /** Called when the server ends the session; message says why. */
    public abstract void onLogout(String message);

    public abstract long getBalance();

    public abstract long getPackageCoin();

    public abstract void setBalance(long balance, long packageCoin);

    public abstract long getCertificate();

    public abstract void setCertificate(long certificate);

    /** Platform id → whether the user follows that account, as last seen in this process. */
    public abstract Map<Long, Boolean> getFollowCache();

    public abstract void updateFollowCache(User user);

    public abstract EventTracker getStatService();

    /** Drawable resource stamped on shared recordings. */
    public abstract int getWatermark();

    /** The signed-in user's id at their account source (origin); 0 when signed out. */
    public long getUserId() {
        User user = getUser();
        return user != null ? user.getOriginId() : 0;
    }

    public String getUserIdStr() {
        return String.valueOf(getUserId());
    }

    /** The account source of the signed-in user; 0 when signed out. */
    public long getUserOrigin() {
        User user = getUser();
        return user != null ? user.getOrigin() : 0;
    }

    public String getUserOriginStr() {
        return String.valueOf(getUserOrigin());
    }

    /** The signed-in user's id on this platform; 0 when signed out. */
    public long getUserPlatformId() {
        User user = getUser();
        return user != null ? user.getPlatformId() : 0;
    }

    /** Same as {@link #getUserPlatformId()}. */
    public long getPlatformId() {
        return getUserPlatformId();
    }

    public int getLevel() {
        User user = getUser();
        return user != null ? user.level : 0;
    }

    /** Stores a new level on the signed-in user. */
    public void setLevel(int level) {
        User user = getUser();
        if (user != null && user.level != level) {
            user.level = level;
            setUser(user);
        }
    }

    // ---- host screens ----

    public abstract void toLogin(Activity activity, int requestCode);

    public abstract void toMain(Activity activity, String tab);

    public abstract void toMain(Activity activity, String tab, String subTab);

    public void toMain(Activity activity) {
        toMain(activity, null);
    }

    public abstract void toUserPage(Activity activity, User user);

    /** The user's page, answering the caller under requestCode. */
    public void toUserPage(Activity activity, User user, int requestCode) {
        if (activity == null || user == null) {
            return;
        }
        ARouter.getInstance().build("/user/detail").withSerializable("user", user).navigation(activity, requestCode);
    }

    public abstract void toEdit(Context context);

    public abstract void toAuth(Activity activity);

    public abstract void toMobileBind(Activity activity, int requestCode);

    public void toMobileBind(Activity activity) {
        toMobileBind(activity, -1);
    }

    public abstract void toWithdraw(Activity activity);

    public abstract void toPreviewImage(Activity activity, List<Gallery> galleries, int type, int position);

    public abstract void toShare(Activity activity, CommonVideo video, String from, int type);

    /** Shares a live room, letting the user pick where. */
    public void toShare(Activity activity, CommonVideo video) {
        toShare(activity, video, "live", 0);
    }

    /** Shares a live room straight to the given platform type. */
    public void toShare(Activity activity, CommonVideo video, int type) {
        toShare(activity, video, "live", type);
    }

    public void toShare(Activity activity, CommonVideo video, String from) {
        toShare(activity, video, from, 0);
    }

    public abstract void shareImage(Activity activity, String imageUrl, int type, qsbk.app.core.web.plugin.Callback callback);

    /** The coin recharge screen, answering under requestCode. */
    public void toPay(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "qsbk.app.pay.ui.RechargeActivity");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The noble (VIP) purchase screen, answering under requestCode. */
    public void toVipPay(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        ARouter.getInstance().build("/live/noble").navigation(activity, requestCode);
    }

    /** A private chat with the user. */
    public void toChat(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        ARouter.getInstance().build("/message/chat").withSerializable("user", user).navigation(context);
    }

    /** Starts a one-to-one call with the anchor of oneVsOne; type is the call type, from the entry point. */
    public void toOneVsOne(Activity activity, OneVsOne oneVsOne, int type, String from) {
        if (activity == null || oneVsOne == null) {
            return;
        }
        // The caller's call screen, through its route (its interceptor checks gender and privilege).
        ARouter.getInstance().build("/ovo/detail").withSerializable("data", oneVsOne).withInt("type", type)
                .withString("from", from).navigation(activity);
    }

    /** The gift ranking of the app's live rooms. */
    public void toLiveRank(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "qsbk.app.live.ui.LiveRankActivity");
        activity.startActivity(intent);
    }

    /** Who gave the user gifts; mine when the user is the signed-in one or the room's anchor. */
    public void toUserGiftRank(Context context, User user, boolean mine, long giftCount) {
        if (context == null || user == null) {
            return;
        }
        ARouter.getInstance().build("/user/gift/rank")
                .withSerializable("user", user)
                .withBoolean("mine", mine)
                .withLong("count", giftCount)
                .navigation(context);
    }

    /** Publishing a video as an anchor; from is passed on and is also the request code. */
    public void toDynamicForAnchor(Activity activity, int from) {
        if (activity == null) {
            return;
        }
        ARouter.getInstance().build("/feed/publish/video").withInt("from", from).navigation(activity, from);
    }

    // ---- live rooms ----

    private static String roomRoute(String type) {
        return TextUtils.equals(type, "audio") ? ROUTE_AUDIO : ROUTE_LIVE;
    }

    private static Postcard roomPostcard(CommonVideo video) {
        return ARouter.getInstance().build(video.isAudioRoom() ? ROUTE_AUDIO : ROUTE_LIVE).withSerializable("live", video);
    }

    public void toLive(Activity activity, CommonVideo video) {
        toLive(activity, video, -1);
    }

    /** Opens the room of the video (live or voice), answering under requestCode. */
    public void toLive(Activity activity, CommonVideo video, int requestCode) {
        if (activity == null || video == null) {
            return;
        }
        // The anchor's own new live (it has the push address) opens the anchor's side: the voice
        // room when it comes from the voice-room start, else the push room.
        if (video.author != null && video.author.isMe() && !TextUtils.isEmpty(video.rtmp_live_url)) {
            if (video.isAudioRoom() || activity.getClass().getName().equals("qsbk.app.live.ui.LiveStartActivity")) {
                ARouter.getInstance().build(ROUTE_AUDIO).withSerializable("live", video).navigation(activity, requestCode);
            } else {
                activity.startActivityForResult(new Intent().setClassName(activity, "qsbk.app.live.ui.LivePushActivity").putExtra("live", video), requestCode);
            }
            return;
        }
        roomPostcard(video).navigation(activity, requestCode);
    }

    /** Opens a room from a list, naming the list (source) and the position, answering under requestCode. */
    public void toLive(Activity activity, CommonVideo video, String source, int position, int requestCode) {
        toLive(activity, video, null, source, position, requestCode);
    }

    /**
     * Opens a room from a list, naming the list (source) and the position, answering under
     * requestCode. scalingView is the tapped cell.
     */
    public void toLive(Activity activity, CommonVideo video, android.view.View scalingView, String source, int position, int requestCode) {
        if (activity == null || video == null) {
            return;
        }
        roomPostcard(video).withString("source", source).withInt("position", position).navigation(activity, requestCode);
    }

    public void toLive(Activity activity, String liveUserId, long source) {
        toLive(activity, liveUserId, source, null);
    }

    /** Opens the room of the user liveUserId of the given source; type "audio" opens a voice room. */
    public void toLive(Activity activity, String liveUserId, long source, String type) {
        if (activity == null || TextUtils.isEmpty(liveUserId)) {
            return;
        }
        ARouter.getInstance().build(roomRoute(type))
                .withString("liveUserId", liveUserId)
                .withLong("liveUserSource", source)
                .navigation(activity);
    }

    /** Like {@link #toLive(Activity, String, long, String)}, telling the room where it was opened from. */
    public void toLive(Activity activity, String liveUserId, long source, String type, int from) {
        if (activity == null || TextUtils.isEmpty(liveUserId)) {
            return;
        }
        ARouter.getInstance().build(roomRoute(type))
                .withString("liveUserId", liveUserId)
                .withLong("liveUserSource", source)
                .withInt("from", from)
                .navigation(activity);
    }

    /** Like {@link #toLive(Activity, String, long, String)}, with the anchor's platform id as well. */
    public void toLive(Activity activity, String liveUserId, String platformId, long source, String type) {
        if (activity == null || (TextUtils.isEmpty(liveUserId) && TextUtils.isEmpty(platformId))) {
            return;
        }
        ARouter.getInstance().build(roomRoute(type))
                .withString("liveUserId", liveUserId)
                .withString("livePlatformId", platformId)
                .withLong("liveUserSource", source)
                .navigation(activity);
    }

    // ---- misc ----

    /**
     * Runs a request the modules know by name: "liveDetail" fetches a room by its anchor
     * (creator_id, creator_source). An unknown name fails the callback.
     */
    public void networkRequest(String name, final Map<String, String> params, final RequestCallback callback) {
        if ("liveDetail".equals(name)) {
            RequestManager.getInstance().get(ApiUrls.GET_LIVE, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return callback.getHeaders();
                }

                @Override
                public void onPreExecute() {
                    callback.onPreExecute();
                }

                @Override
                public void onSuccess(org.json.JSONObject response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailed(code, msg);
                }

                @Override
                public void onFinished() {
                    callback.onFinished();
                }
            }, name, true);
        } else {
            callback.onFailed(-1, "unknown request " + name);
            callback.onFinished();
        }
    }

    /** Records the state of the host's queue of start-up dialogs (2 = a dialog was closed). */
    public void changeDialogStatus(int status) {
        mDialogStatus = status;
    }

    /** Asks the host to show its next queued start-up dialog after delay ms; the base has no queue. */
    public void showNextDialog(int delay) {
        Logger.d(TAG, "showNextDialog delay " + delay + ", status " + mDialogStatus);
    }
}
