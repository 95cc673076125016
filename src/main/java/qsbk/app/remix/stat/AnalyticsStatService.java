/*
 * Singleton event tracker that starts the GrowingIO and AppLog analytics SDKs, attaches the
 * logged-in user's identity and profile to both, and turns app actions into named GrowingIO
 * events. Callers reach the one shared instance through getInstance; init starts both SDKs, and
 * the other methods call into those started SDKs. Most on...Event methods first check their input,
 * usually a non-null user with a positive origin id, then build a JSONObject of fields and pass it
 * to onEvent(String, JSONObject). That method drops the event whenever ApiUrls reports the test
 * environment. Prices are converted through formatMoneyUnit and getGiftPrice, and millisecond
 * durations are cut to whole seconds by integer division.
 */
package qsbk.app.remix.stat;

import android.app.Application;
import android.text.TextUtils;

import com.ralnevan.insight.f;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;
import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.analytics.EventTracker;
import qsbk.app.core.analytics.EventTrackerImpl;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * 将统计事件和用户信息上报到 GrowingIO 与 AppLog
 */
public class AnalyticsStatService extends EventTrackerImpl {
    private static final String TAG = "GrowingIOStatService";

    /**
     * Lazily created shared instance; it is only assigned inside the synchronized getInstance, so
     * two threads calling it at once still end up with the same object.
     */
    private static AnalyticsStatService mInstance;
    /**
     * Private so that getInstance is the only way to obtain a tracker.
     */
    private AnalyticsStatService() {
        super();
    }

    /**
     * Synchronized on the class so the null check and the assignment happen as one step; after the
     * first call it keeps returning the same instance.
     */
    public static synchronized EventTracker getInstance(){
        if(mInstance == null){
            mInstance = new AnalyticsStatService();
        }
        return mInstance;
    }

    /**
     * Starts GrowingIO first, then builds one AppLog InitConfig that is passed both to AppLog.init
     * and to f.init, so both receive the same app id, channel and options.
     */
    @Override
    public void init(final Application app, final String channel) {
        // GrowingIO is told to track all fragments and to tag data with the given channel, with
        // its debug mode turned off.
        GrowingIO.startWithConfiguration(app, new Configuration()
                .trackAllFragments()
                .setChannel(channel)
                .setDebugMode(false)
        );

        // Logger.LOGGABLE selects the test app id and the "remix_test" app name together, so a
        // loggable build reports under a different AppLog app than a non-loggable one.
        String appId = Logger.LOGGABLE ? "APPLOG_TEST_APP_ID" : "APPLOG_APP_ID";
        String appName = Logger.LOGGABLE ? "remix_test" : "remix";
        InitConfig config = new InitConfig(appId, channel);
        config.setAppName(appName);
        config.setUriConfig(0);
        // AppLog's own log lines are routed to Logger.d under the "AppLog" tag, together with any
        // throwable it passes along.
        config.setLogger((st, th) -> Logger.d("AppLog", st, th));
        // The Picker is built from the same config object it is being attached to, so the
        // preceding config fields are already set when it is constructed.
        config.setPicker(new Picker(app, config));
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(app, config);

        // Called after AppLog.init and given the same config instance that AppLog was started
        // with.
        f.init(app, config);
    }

    /**
     * Dereferences user right away, so a null user throws here; clearUser is the path for a
     * logged-out state.
     */
    @Override
    public void setUser(User user) {
        // The numeric id is turned into a string once and used as both the GrowingIO user id and
        // the AppLog unique id, so the two SDKs identify the user the same way.
        String userId = String.valueOf(user.id);
        // Each people variable is a separate GrowingIO call keyed by a login-prefixed name, while
        // AppLog gets the same facts in a single map below.
        AbstractGrowingIO.getInstance().setUserId(userId);
        AbstractGrowingIO.getInstance().setPeopleVariable("loginUserName", user.name);
        AbstractGrowingIO.getInstance().setPeopleVariable("loginUserRegTime", user.register_at);
        AbstractGrowingIO.getInstance().setPeopleVariable("loginUserLevel", user.level);
        AbstractGrowingIO.getInstance().setPeopleVariable("loginUserAnchorLevel", user.level_anchor);
        AbstractGrowingIO.getInstance().setPeopleVariable("loginUserGender", user.getGender());
        // 用户画像(all)
        HashMap<String, Object> allProfile = new HashMap<>();
        // This map becomes AppLog's header info, so the keys here are the names the profile fields
        // carry in AppLog; values may be null when the user object leaves a field unset.
        allProfile.put("name", user.name);
        allProfile.put("level", user.level);
        allProfile.put("anchor_level", user.level_anchor);
        allProfile.put("gender", user.getGender());
        allProfile.put("register_date", user.register_at);
        allProfile.put("follow_number", user.follow_count);
        allProfile.put("fans_number", user.followed_count);
        allProfile.put("union_id", user.gid);
        allProfile.put("union", user.gname);
        // The noble level is reported as a display name looked up through NobleManager, not as the
        // raw level number.
        allProfile.put("noble", NobleManager.instance().getNobleName(user.getNobleLevel()));
        allProfile.put("age", user.age);
        // The device id from DeviceUtils is included in the profile; it is separate from the
        // AppLog device id that getDeviceId returns.
        allProfile.put("udid", DeviceUtils.getDeviceId());

        // Header info is set before the unique id; clearUser resets both to null in the same
        // order.
        AppLog.setHeaderInfo(allProfile);
        AppLog.setUserUniqueID(userId);
    }

    /**
     * Undoes setUser: GrowingIO forgets the user id, and AppLog loses both its profile header and
     * its unique id. The people variables are not reset here.
     */
    @Override
    public void clearUser() {
        AbstractGrowingIO.getInstance().clearUserId();

        AppLog.setHeaderInfo(null);
        AppLog.setUserUniqueID(null);
    }

    /**
     * Returns AppLog's device id, not the DeviceUtils id placed in the user profile.
     */
    @Override
    public String getDeviceId() {
        return AppLog.getDid();
    }

    /**
     * Bare event with no attributes, only sent to GrowingIO when not in the test environment.
     */
    @Override
    public void onEvent(String eventKey) {
        if(!ApiUrls.isInTestEnvironment()) {
            AbstractGrowingIO.getInstance().track(eventKey);
        }
    }

    /**
     * Every attribute-carrying event in this class ends here, so the test-environment check below
     * is the single gate that silences all of them. AppLog is not sent events by this method.
     */
    @Override
    public void onEvent(String eventKey, JSONObject value) {
        if(!ApiUrls.isInTestEnvironment()) {
            AbstractGrowingIO.getInstance().track(eventKey, value);
        }
    }

    /**
     * Sends "userShow" only for a non-null user with a positive origin id; extra is recorded as
     * the source of the view.
     */
    @Override
    public void onUserShowEvent(User user, String extra) {
        // 查看用户
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userId", String.valueOf(user.getOriginId()));
                value.put("userName", user.name);
                value.put("userSource", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("userShow", value);
        }
    }

    /**
     * The duration arrives in milliseconds and is reported in whole seconds, e.g. 2999 ms becomes
     * 2 and 999 ms becomes 0.
     */
    @Override
    public void onUserPageEvent(User user, long duration) {
        // 在用户主页停留时长
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userPageUserId", String.valueOf(user.getOriginId()));
                value.put("userPageUserName", user.name);
                value.put("userPageDuration", duration/1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("userPageDuration", value);
        }
    }

    /**
     * Same user guard as the other user events; photoCount is sent as-is under the gallery view
     * count key.
     */
    @Override
    public void onUserPageGalleryEvent(User user, int photoCount) {
        // 个人主页详情浏览量
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userPageUserId", String.valueOf(user.getOriginId()));
                value.put("userPageUserName", user.name);
                value.put("userPageGalleryViewCount", photoCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("userPageGallery", value);
        }
    }

    /**
     * Same fields as onUserShowEvent under the "userClick" event name, so show and click events
     * for a user line up on userId and userSource.
     */
    @Override
    public void onUserClickEvent(User user, String extra) {
        // 点击用户
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userId", String.valueOf(user.getOriginId()));
                value.put("userName", user.name);
                value.put("userSource", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("userClick", value);
        }
    }

    /**
     * Requires a non-null gift as well as a valid target user, since the gift id, name and price
     * are read unconditionally.
     */
    @Override
    public void onSendGiftEvent(User targetUser, GiftData giftData, String extra) {
        if(targetUser != null && targetUser.getOriginId() > 0 && giftData != null) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("giftSendFrom", extra);
                value.put("liveRoomGiftId", String.valueOf(giftData.getId()));
                value.put("liveRoomGiftName", String.valueOf(giftData.getName()));
                // The price goes through getGiftPrice, so it can be reported as 0.0 even for a
                // priced gift.
                value.put("liveRoomGiftPrice", getGiftPrice(giftData));
                // Send time is taken at the moment the event is built, formatted by TimeFormatter,
                // not passed in by the caller.
                value.put("liveRoomGiftSendTime", TimeFormatter.getDateStr(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("sendGiftNew", value);
        }
    }

    /**
     * Also skips the current user, so following oneself never produces an event.
     */
    @Override
    public void onFollowEvent(User user) {
        if(user != null && user.getOriginId() > 0 && !user.isMe()) {
            JSONObject value = new JSONObject();
            try {
                value.put("followUserId", String.valueOf(user.getOriginId()));
                value.put("followUserName", user.name);
                // The follow state is sent as the string "1" or "0" read from user.isFollow() at
                // call time.
                value.put("followUserStatus", String.valueOf(user.isFollow() ? 1 : 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("follow", value);
        }
    }

    /**
     * No guard on any argument: every call builds and sends the event when not in the test
     * environment, even with null strings.
     */
    @Override
    public void onPayEvent(String orderId, float price, long money, String way, String result, String errorCode) {
        JSONObject value = new JSONObject();
        try {
            value.put("userPointOrderNo", orderId);
            value.put("userPointValue", price);
            // Integer division by 10 drops the remainder, e.g. money 25 is reported as 2 and money
            // 9 as 0.
            value.put("userPointCoin", money/10);
            value.put("userPointGetType", way);
            value.put("userPointGetResult", result);
            value.put("userPointGetCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onEvent("userPointGetRequest", value);
    }

    /**
     * Takes Object so callers can pass any video; only CommonVideo instances with an author whose
     * origin id is positive produce an event, and anything else is ignored.
     */
    @Override
    public void onVideoPlayEvent(Object video, float rate, int duration, String extra) {
        if(video instanceof CommonVideo){
            CommonVideo commonVideo = (CommonVideo)video;
            User user = commonVideo.author;
            if(user != null && user.getOriginId() > 0) {
                JSONObject value = new JSONObject();
                try {
                    value.put("videoID", String.valueOf(commonVideo.id));
                    value.put("videoUserId", String.valueOf(commonVideo.author.getOriginId()));
                    value.put("videoUserName", commonVideo.author.name);
                    value.put("videoPlayProgress", rate);
                    value.put("videoPlayTimes", duration);
                    value.put("videoPlayFrom", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onEvent("videoPlay", value);
            }
        }
    }

    /**
     * Same CommonVideo and author checks as onVideoPlayEvent, without the progress and play-count
     * fields.
     */
    @Override
    public void onVideoShowEvent(Object video, String extra) {
        if(video instanceof CommonVideo){
            CommonVideo commonVideo = (CommonVideo)video;
            User user = commonVideo.author;
            if(user != null && user.getOriginId() > 0) {
                JSONObject value = new JSONObject();
                try {
                    value.put("videoID", String.valueOf(commonVideo.id));
                    value.put("videoUserId", String.valueOf(commonVideo.author.getOriginId()));
                    value.put("videoUserName", commonVideo.author.name);
                    value.put("videoPlayFrom", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onEvent("videoShow", value);
            }
        }
    }

    /**
     * Identical payload to onVideoShowEvent, sent under "videoClick".
     */
    @Override
    public void onVideoClickEvent(Object video, String extra) {
        if(video instanceof CommonVideo){
            CommonVideo commonVideo = (CommonVideo)video;
            User user = commonVideo.author;
            if(user != null && user.getOriginId() > 0) {
                JSONObject value = new JSONObject();
                try {
                    value.put("videoID", String.valueOf(commonVideo.id));
                    value.put("videoUserId", String.valueOf(commonVideo.author.getOriginId()));
                    value.put("videoUserName", commonVideo.author.name);
                    value.put("videoPlayFrom", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onEvent("videoClick", value);
            }
        }
    }

    /**
     * Skips the event when extra is null or empty, because TextUtils.isEmpty treats both as empty.
     */
    @Override
    public void onLoadMoreEvent(String extra) {
        if(!TextUtils.isEmpty(extra)) {
            JSONObject value = new JSONObject();
            try {
                value.put("userSource", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("loadMore", value);
        }
    }

    /**
     * Same empty-extra rule as onLoadMoreEvent, under the "refresh" event name.
     */
    @Override
    public void onRefreshEvent(String extra) {
        if(!TextUtils.isEmpty(extra)) {
            JSONObject value = new JSONObject();
            try {
                value.put("userSource", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("refresh", value);
        }
    }

    /**
     * The room id and the duration parameter are both sent as strings; the reported room time is
     * taken from the time argument.
     */
    @Override
    public void onLiveRoomDurationEvent(User targetUser, long queueId, String extra, long duration, long time) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                // time is in milliseconds and is cut to whole seconds, e.g. 61500 becomes 61.
                value.put("liveRoomDuration", time/1000);
                value.put("liveRoomGameId", String.valueOf(duration));
                value.put("liveRoomType", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomDuration", value);
        }
    }

    /**
     * Share events carry the share type and the same room fields as the other live room events,
     * with no time value.
     */
    @Override
    public void onLiveRoomShareEvent(User targetUser, long queueId, String extra, long duration, String type) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("liveRoomShareType", type);
                value.put("liveRoomGameId", String.valueOf(duration));
                value.put("liveRoomType", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomShare", value);
        }
    }

    /**
     * danmu is sent as a number, while the message text is sent unchanged.
     */
    @Override
    public void onLiveRoomSendMessageEvent(User targetUser, long queueId, String extra, long duration, String message, int danmu) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("liveRoomChatDanmu", danmu);
                value.put("liveRoomChatContent", message);
                value.put("liveRoomGameId", String.valueOf(duration));
                value.put("liveRoomType", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomSendMessage", value);
        }
    }

    /**
     * Same gift guard, price rule and send-time stamp as onSendGiftEvent, plus the room id, game
     * id and room type fields.
     */
    @Override
    public void onLiveRoomSendGiftEvent(User targetUser, long queueId, String extra, long duration, GiftData giftData) {
        if(targetUser != null && targetUser.getOriginId() > 0 && giftData != null) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("liveRoomGiftId", String.valueOf(giftData.getId()));
                value.put("liveRoomGiftName", String.valueOf(giftData.getName()));
                value.put("liveRoomGiftPrice", getGiftPrice(giftData));
                value.put("liveRoomGiftSendTime", TimeFormatter.getDateStr(System.currentTimeMillis()));
                value.put("liveRoomGameId", String.valueOf(duration));
                value.put("liveRoomType", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomSendGiftNew", value);
        }
    }

    /**
     * Only room identity fields are sent; the event marks that the room's socket connection came
     * up for this user.
     */
    @Override
    public void onLiveRoomWebSocketConnectedEvent(User targetUser, long queueId, String extra) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("liveRoomType", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomWebSocketConnected", value);
        }
    }

    /**
     * One builder serves both sides of a call: the anchor flag picks the event name, while
     * callSend separately records who started the call.
     */
    @Override
    public void onCallStateEvent(User user, boolean anchor, long queueId, String callType, long duration, String callSource, boolean callSend, boolean connect) {
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userId", String.valueOf(user.getOriginId()));
                value.put("userName", user.name);
                value.put("callRoundId", String.valueOf(queueId));
                value.put("callType", callType);
                value.put("callSource", callSource);
                // The duration argument is passed to TimeFormatter.getDateStr and reported as a
                // formatted date string rather than a number.
                value.put("callTime", TimeFormatter.getDateStr(duration));
                value.put("callFrom", callSend ? "anchor" : "user");
                // Connection state is sent as the string "1" or "0".
                value.put("callState", String.valueOf(connect ? 1 : 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (anchor) {
                onEvent("anchorCallData", value);
            } else {
                onEvent("userCallData", value);
            }
        }
    }

    /**
     * Same anchor or user event-name split as onCallStateEvent; the cost goes through
     * formatMoneyUnit, so a price of 1234 is reported as 123.4.
     */
    @Override
    public void onCallCloseEvent(User user, boolean anchor, long queueId, long duration, long price) {
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userId", String.valueOf(user.getOriginId()));
                value.put("userName", user.name);
                value.put("callRoundId", String.valueOf(queueId));
                value.put("callDuration", duration);
                value.put("callCostPoint", formatMoneyUnit(price));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (anchor) {
                onEvent("anchorCallCloseData", value);
            } else {
                onEvent("userCallCloseData", value);
            }
        }
    }

    /**
     * Star count is sent as a number while the label type is sent as a string; the anchor flag
     * again picks between the anchor and user event names.
     */
    @Override
    public void onCallGradeEvent(User user, boolean anchor, long queueId, int gradeLevel, int gradeType, String gradeText) {
        if(user != null && user.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("userId", String.valueOf(user.getOriginId()));
                value.put("userName", user.name);
                value.put("callRoundId", String.valueOf(queueId));
                value.put("callGradeStar", gradeLevel);
                value.put("callGradeLabel", String.valueOf(gradeType));
                value.put("callGradeText", gradeText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (anchor) {
                onEvent("anchorCallGradeData", value);
            } else {
                onEvent("userCallGradeData", value);
            }
        }
    }

    /**
     * point is divided by 100.0f into a float, e.g. 250 becomes 2.5; this divisor differs from the
     * 10 used by formatMoneyUnit.
     */
    @Override
    public void onLiveRoomGameBetPoint(User targetUser, long queueId, long duration, long gameId, long point) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("liveRoomGameId", String.valueOf(duration));
                value.put("liveRoomGameRoundId", String.valueOf(gameId));
                // Floating-point division keeps fractions, unlike the integer divisions used for
                // durations elsewhere.
                value.put("liveRoomGameBetPointValue", point/100.0f);
                value.put("liveRoomGameBetTime", TimeFormatter.getDateStr(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomGameBet", value);
        }
    }

    /**
     * Mirror of onLiveRoomGameBetPoint for points won, with the same divide-by-100 conversion and
     * a send time stamped at build time.
     */
    @Override
    public void onLiveRoomGameGetPoint(User targetUser, long queueId, long duration, long gameId, long point) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("liveRoomGameId", String.valueOf(duration));
                value.put("liveRoomGameRoundId", String.valueOf(gameId));
                value.put("liveRoomGameGetPointValue", point/100.0f);
                value.put("liveRoomGameGetTime", TimeFormatter.getDateStr(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("liveRoomGameGet", value);
        }
    }

    /**
     * Only room identity fields are sent when a user asks for a mic in an audio room.
     */
    @Override
    public void onAudioRoomRequestMicEvent(User targetUser, long queueId) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("audioRoomRequestMic", value);
        }
    }

    /**
     * The seat number is sent as a string and the duration is cut from milliseconds to whole
     * seconds, e.g. 4500 becomes 4.
     */
    @Override
    public void onAudioRoomTalkDurationEvent(User targetUser, long queueId, int seatNo, long duration) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("audioRoomMicPosition", String.valueOf(seatNo));
                value.put("liveDuration", duration/1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("audioRoomTalkDuration", value);
        }
    }

    /**
     * Same payload as onAudioRoomTalkDurationEvent, under the "audioRoomMicDuration" event name.
     */
    @Override
    public void onAudioRoomMicDurationEvent(User targetUser, long queueId, int seatNo, long duration) {
        if(targetUser != null && targetUser.getOriginId() > 0) {
            JSONObject value = new JSONObject();
            try {
                value.put("liveRoomUserID", String.valueOf(targetUser.getOriginId()));
                value.put("liveRoomUserName", targetUser.name);
                value.put("liveRoomID", String.valueOf(queueId));
                value.put("audioRoomMicPosition", String.valueOf(seatNo));
                value.put("liveDuration", duration/1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onEvent("audioRoomMicDuration", value);
        }
    }

    // 将虚拟币的值转化为人民币的价格：按10比1兑换，保留两位小数并向下舍入
    private double formatMoneyUnit(long money) {
        // Building from String.valueOf keeps the exact integer value. Dividing an integer by 10
        // yields at most one decimal digit, so scale 2 with DOWN never drops a digit: 1234 gives
        // 123.40, returned as 123.4, and -15 gives -1.50.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(money)).divide(new BigDecimal("10"), 2, RoundingMode.DOWN);
        return bigDecimal.doubleValue();
    }

    /**
     * Looks up the gift id in ConfigManager's gift counts; when that count is positive the price
     * is reported as 0.0, otherwise the gift's own price is converted by formatMoneyUnit.
     */
    private double getGiftPrice(GiftData giftData) {
        // A count of 0 or less falls through to the real price, e.g. a price of 100 with no count
        // becomes 10.0.
        if (ConfigManager.instance().getGiftCountById(giftData.getId()) > 0) {
            return formatMoneyUnit(0);
        }
        return formatMoneyUnit(giftData.getPrice());
    }
}
