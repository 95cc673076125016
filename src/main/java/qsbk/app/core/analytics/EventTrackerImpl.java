/*
 * Implements the analytics interface without recording anything. getDeviceId returns null, and
 * every method except the three-argument onEvent has an empty body. That one method packs its key
 * and value into a fresh JSONObject and hands it to onEvent(String, JSONObject), which is also
 * empty. No path through the class keeps state or produces output beyond a possible printed stack
 * trace.
 */
package qsbk.app.core.analytics;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

public class EventTrackerImpl implements EventTracker {
    @Override
    public String getDeviceId() {
        // Returns null rather than an empty string, so any caller that uses the id must test for
        // null first.
        return null;
    }

    @Override
    public void init(Application application, String appKey) {

    }

    @Override
    public void setPageName(Activity activity, String pageName) {

    }

    @Override
    public void setPageVariable(Activity activity, JSONObject att) {

    }

    @Override
    public void setUser(User user) {

    }

    @Override
    public void clearUser() {

    }

    @Override
    public void onEvent(String eventId, String key, String value) {
        // A new object is built for each call, so attributes from one event never carry over into
        // the next.
        JSONObject jo = new JSONObject();
        try {
            // Under org.json, putting a null value leaves the key absent instead of storing it. If
            // put throws, the trace is printed and the event is still forwarded with whatever the
            // object holds.
            jo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Routes through the JSONObject overload, so a subclass that overrides only that overload
        // also receives every key/value event.
        onEvent(eventId, jo);
    }

    @Override
    public void onEvent(String eventId) {

    }

    @Override
    public void onEvent(String eventId, JSONObject atts) {

    }

    @Override
    public void onRefreshEvent(String sceneName) {

    }

    @Override
    public void onLoadMoreEvent(String sceneName) {

    }

    @Override
    public void onVideoShowEvent(Object o, String source) {

    }

    @Override
    public void onVideoClickEvent(Object o, String source) {

    }

    @Override
    public void onVideoPlayEvent(Object o, float duration, int times, String source) {

    }

    @Override
    public void onImageShowEvent(Object o, String source) {

    }

    @Override
    public void onImageViewedEvent(Object o, int times, String source) {

    }

    /**
     * Arguments arrive in the interface's positional order whatever the local parameter names are.
     * The empty body reads none of them.
     */
    @Override
    public void onCallStateEvent(User user, boolean isVideoCall, long trackId, String state, long random, String cname, boolean isCaller, boolean accepted) {

    }

    @Override
    public void onCallCloseEvent(User user, boolean isVideoCall, long trackId, long callDuration, long prepareStartTime) {

    }

    @Override
    public void onCallGradeEvent(User user, boolean isVideoCall, long trackId, int grade, int durationGrade, String tag) {

    }

    @Override
    public void trackBanner(View view, List<String> bannerNames) {

    }

    /**
     * Parameter names here do not change binding: each name receives whatever the caller passes in
     * that position of the interface signature.
     */
    @Override
    public void onPayEvent(String channel, float price, long userId, String status, String orderId, String limitType) {

    }

    @Override
    public void onVipPayEvent(String channel, float price, int days, String status, String orderId, String limitType) {

    }

    @Override
    public void onFollowEvent(User user) {

    }

    @Override
    public void onSendGiftEvent(User user, GiftData gift, String tips) {

    }

    @Override
    public void onLiveRoomWebSocketConnectedEvent(User receiver, long roomId, String time) {

    }

    @Override
    public void onLiveRoomSendGiftEvent(User sender, long roomId, String giftType, long giftCount, GiftData giftData) {

    }

    @Override
    public void onLiveRoomSendMessageEvent(User sender, long roomId, String messageType, long roomMode, String content, int contentLen) {

    }

    @Override
    public void onLiveRoomDurationEvent(User user, long roomId, String roomType, long roomMode, long duration) {

    }

    @Override
    public void onLiveRoomShareEvent(User user, long roomId, String roomMode, long onlineCount, String platform) {

    }

    @Override
    public void onLiveRoomGameGetPoint(User user, long roomId, long idx, long points, long totalPointsInRoom) {

    }

    @Override
    public void onLiveRoomGameBetPoint(User user, long roomId, long idx, long name, long points) {

    }

    @Override
    public void onUserPageEvent(User user, long count) {

    }

    @Override
    public void onUserPageGalleryEvent(User user, int viewCount) {

    }

    @Override
    public void onAudioRoomMicDurationEvent(User user, long mode, int limited, long rid) {

    }

    @Override
    public void onAudioRoomTalkDurationEvent(User user, long mode, int limited, long rid) {

    }

    @Override
    public void onAudioRoomRequestMicEvent(User user, long rid) {

    }

    @Override
    public void onSendIMMessageEvent(User other, String type, String uid) {

    }

    /**
     * Declared after other methods but still overrides the interface method of the same signature.
     * Member order in a class has no effect on dispatch.
     */
    @Override
    public void onUserShowEvent(User user, String rid) {

    }

    @Override
    public void onUserClickEvent(User user, String rid) {

    }
}
