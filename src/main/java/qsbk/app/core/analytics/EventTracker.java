/*
 * Declares the analytics calls that app code makes: reading a device id, one-time setup with an
 * application and a key, naming pages, setting and clearing the current user, and reporting named
 * events. The events cover feeds, video and image views, calls, payments, follows, gifts, live and
 * audio rooms, profile pages and instant messages. The interface holds no state, so what each call
 * records, and whether init must come first, depends on the implementation bound to it.
 */
package qsbk.app.core.analytics;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

public interface EventTracker
{
    /**
     * May be null: the implementation shown returns null, so callers must check before using the
     * id.
     */
    String getDeviceId();

    void init(Application app, String key);

    void setPageName(Activity activity, String pageName);

    void setPageVariable(Activity fragment, JSONObject att);

    void setUser(User user);

    void clearUser();

    /**
     * In the implementation shown, this key/value form builds a JSONObject from the pair and
     * passes it on to onEvent(String, JSONObject).
     */
    void onEvent(String event, String key, String value);

    void onEvent(String event);

    void onEvent(String event, JSONObject atts);

    void onRefreshEvent(String sceneName);

    void onLoadMoreEvent(String sceneName);

    void onVideoShowEvent(Object v, String source);

    void onVideoClickEvent(Object v, String source);

    void onVideoPlayEvent(Object v, float start, int duration, String source);

    void onImageShowEvent(Object v, String source);

    void onImageViewedEvent(Object v, int duration, String source);

    /**
     * Parameters bind by position only, and the two trailing booleans share a type. Swapping them
     * at a call site still compiles, so callers must follow this declared order exactly.
     */
    void onCallStateEvent(User user, boolean isVideoCall, long trackId, String state, long random, String cname,
                          boolean enableCustomVideo, boolean isCaller);

    void onCallCloseEvent(User user, boolean isVideoCall, long trackId, long timestamp, long duration);

    void onCallGradeEvent(User user, boolean isVideoCall, long trackId, int grade, int tags, String other);

    void trackBanner(View view, List<String> bannerNames);

    /**
     * The four String arguments also bind by position, so an out-of-order call compiles silently.
     * Keep sid, orderId and orderQualityId in the order declared here.
     */
    void onPayEvent(String productId, float price, long userId, String sid, String orderId, String orderQualityId);

    void onVipPayEvent(String productId, float price, int tid, String sid, String orderId, String orderQualityId);

    void onFollowEvent(User user);

    void onSendGiftEvent(User who, GiftData gift, String source);

    // ========房间事件=========
    // WebSocket 通道链接成功事件
    void onLiveRoomWebSocketConnectedEvent(User myself, long roomNumber, String time);

    /**
     * toUserId and giftNum are both long, as are most numeric room parameters below. Argument
     * order must match the declaration, because the compiler cannot catch a swap.
     */
    void onLiveRoomSendGiftEvent(User fromUser, long toUserId, String userType, long giftNum, GiftData giftData);

    // 发送消息事件
    void onLiveRoomSendMessageEvent(User myself, long roomNumber, String date, long senderId, String text, int length);

    void onLiveRoomDurationEvent(User myself, long roomNumber, String date, long duration, long currentOnLineUserCount);

    // 分享房间事件
    void onLiveRoomShareEvent(User anchor, long roomNumber,
                              String platform, long result, String code);

    // 小游戏获得金额事件
    void onLiveRoomGameGetPoint(User myself, long roomNumber, long code, long gameTimes, long count);

    // 小游戏投注事件
    void onLiveRoomGameBetPoint(User myself, long roomNumber, long code, long position, long count);

    // 房间内点击用户事件
    void onUserClickEvent(User users, String roomId);

    // 房间展示用户事件
    void onUserShowEvent(User users, String roomId);

    // ======用户个人主页=====
    // 个人主页展示事件
    void onUserPageEvent(User user, long duration);

    // 个人主页画廊被浏览事件
    void onUserPageGalleryEvent(User user, int wherefrom);

    void onAudioRoomMicDurationEvent(User user, long miniId, int duration, long action);

    void onAudioRoomTalkDurationEvent(User user, long miniId, int duration, long action);

    // 请求麦事件
    void onAudioRoomRequestMicEvent(User user, long action);

    /**
     * fromUid and toUid are both Strings, so their order at each call decides which id is treated
     * as the sender.
     */
    void onSendIMMessageEvent(User user, String fromUid, String toUid);
}
