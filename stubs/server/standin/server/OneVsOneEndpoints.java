package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's paid one-to-one calls, on {@link LiveState#ovo}: the anchors'
 * call settings and state as the app's OneVsOne model reads them; the anchor going online (its
 * call room opens) and offline, its price, free cards and cover, the list of anchors, whether a user may call
 * (a gender, the privilege), grades and reports after a call. The call itself runs on the room
 * socket ({@link CallRules}).
 */
final class OneVsOneEndpoints {
    private final Store store;
    private final LiveState live;
    private final Endpoints users;
    private final UploadEndpoints.Uploads uploads;

    private OneVsOneEndpoints(Store store, Endpoints users, UploadEndpoints.Uploads uploads) {
        this.store = store;
        this.live = store.live;
        this.users = users;
        this.uploads = uploads;
    }

    static void register(ApiServer api, Store store, Endpoints users, UploadEndpoints.Uploads uploads) {
        OneVsOneEndpoints e = new OneVsOneEndpoints(store, users, uploads);
        api.on(ApiUrls.ONE_VS_ONE_QUERY, e::query);
        api.on(ApiUrls.ONE_VS_ONE_LIST, e::list);
        api.on(ApiUrls.ONE_VS_ONE_CALL_VALID, e::callValid);
        api.on(ApiUrls.ONE_VS_ONE_RECOMMEND, e::recommend);
        api.on(ApiUrls.ONE_VS_ONE_USER_INFO, e::userInfo);
        api.on(ApiUrls.ONE_VS_ONE_CONFIG, e::config);
        api.on(ApiUrls.ONE_VS_ONE_ONLINE, e::online);
        api.on(ApiUrls.ONE_VS_ONE_OFFLINE, e::offline);
        api.on(ApiUrls.ONE_VS_ONE_NEW_STREAM, e::newStream);
        api.on(ApiUrls.ONE_VS_ONE_CLOSE_STREAM, c -> new JsonObject());
        api.on(ApiUrls.ONE_VS_ONE_MODIFY_PRICE, e::modifyPrice);
        api.on(ApiUrls.ONE_VS_ONE_UPLOAD_COVER, e::uploadCover);
        api.on(ApiUrls.ONE_VS_ONE_GRADE, e::grade);
        api.on(ApiUrls.ONE_VS_ONE_GRADE_LABELS, e::gradeLabels);
        api.on(ApiUrls.ONE_VS_ONE_REPORT, e::report);
        api.on(ApiUrls.USER_RECOMMEND_ANTHOR, e::recommendAnchors);
    }

    /** Prices an anchor may ask a minute. */
    static final int[] PRICES = {10, 20, 50, 100};
    /** Grade labels by score. */
    static final String[][] LABELS = {{}, {"敷衍", "冷淡"}, {"一般"}, {"还不错"}, {"有趣", "热情"}, {"超赞", "声音好听", "颜值高"}};

    /** The anchors online now, the caller left out: most recent first. */
    private List<Store.User> onlineAnchors(Store.User viewer) {
        List<Store.User> list = new ArrayList<>();
        synchronized (live) {
            for (Map.Entry<Long, LiveState.Ovo> e : live.ovo.entrySet()) {
                if (e.getValue().online && (viewer == null || e.getKey() != viewer.id)) {
                    list.add(0, store.user(e.getKey()));
                }
            }
        }
        return list;
    }

    /** ONE_VS_ONE_LIST (source, source_id, page): feeds, the online anchors; banner. */
    private JsonObject list(ApiServer.Call c) {
        JsonArray feeds = new JsonArray();
        if (c.longParam("page") <= 1) {
            for (Store.User anchor : onlineAnchors(c.user)) {
                feeds.add(oneVsOne(anchor, c.user));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("feeds", feeds);
        reply.add("banner", new JsonArray());
        return reply;
    }

    /** ONE_VS_ONE_CALL_VALID (query_source, query_source_id: the anchor): -534 without a gender, -509 without the privilege to call. */
    private JsonObject callValid(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.User anchor = userOf(c.longParam("query_source_id"));
        if (me.gender == null || me.gender.isEmpty()) {
            throw new Store.Refusal(-534, "请先设置性别");
        }
        if (ovo(me.id).privilege == 0) {
            throw new Store.Refusal(-509, "你还没有一对一通话的权限");
        }
        if (!ovo(anchor.id).online) {
            throw new Store.Refusal(-510, "主播不在线");
        }
        return new JsonObject();
    }

    /** ONE_VS_ONE_RECOMMEND: recommend_list, one online anchor (not the caller); popup_ts. */
    private JsonObject recommend(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        List<Store.User> anchors = onlineAnchors(c.user);
        if (!anchors.isEmpty()) {
            reply.add("recommend_list", oneVsOne(anchors.get(0), c.user));
        }
        reply.addProperty("popup_ts", 600);
        return reply;
    }

    /** USER_RECOMMEND_ANTHOR: recommend_list [RecommendUser: author, label, price]; popup_ts. */
    private JsonObject recommendAnchors(ApiServer.Call c) {
        JsonArray list = new JsonArray();
        for (Store.User anchor : onlineAnchors(c.user)) {
            JsonObject o = new JsonObject();
            o.add("author", users.user(anchor, c.user));
            o.addProperty("label", "在线");
            o.addProperty("price", ovo(anchor.id).price);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("recommend_list", list);
        reply.addProperty("popup_ts", 600);
        return reply;
    }

    /** ONE_VS_ONE_USER_INFO (query_source, query_source_id): the user, price1v1, is_follow. */
    private JsonObject userInfo(ApiServer.Call c) {
        Store.User user = userOf(c.longParam("query_source_id"));
        JsonObject reply = users.user(user, c.user);
        reply.addProperty("price1v1", ovo(user.id).price);
        return reply;
    }

    /** ONE_VS_ONE_CONFIG: data1v1 (CallSettings: income today, my_price, price_range, cover, free cards, online; without the privilege, permission_req). */
    private JsonObject config(ApiServer.Call c) {
        Store.User me = c.signedIn();
        LiveState.Ovo o = ovo(me.id);
        JsonObject data = new JsonObject();
        data.addProperty("income", live.totals(true, LiveState.dayStart(c.now), 0).getOrDefault(me.id, 0L));
        data.addProperty("my_price", o.price);
        JsonArray range = new JsonArray();
        for (int price : PRICES) {
            range.add(String.valueOf(price));
        }
        data.add("price_range", range);
        data.addProperty("price_intro", "每分钟收费，通话接通后开始计费");
        data.addProperty("cover", o.cover);
        data.addProperty("tips", "上线后用户可以呼叫你");
        data.addProperty("allow_free_card", o.freeCard);
        data.addProperty("free_card_intro", "允许用户使用免费卡呼叫你");
        data.addProperty("callOnHold", o.online);
        data.addProperty("callOnHoldIntro", "关闭后用户无法呼叫你");
        if (o.privilege == 0) {
            JsonObject request = new JsonObject();
            request.addProperty("txt", "在$编辑资料$里上传一张照片，即可开通一对一视频权限，开通后才能接单");
            request.addProperty("rdt_url", "/user/edit");
            data.add("permission_req", request);
        }
        JsonObject reply = new JsonObject();
        reply.add("data1v1", data);
        return reply;
    }

    /** ONE_VS_ONE_ONLINE (POST source, source_id, location, lat, lon, chat_type): the anchor's call room opens (LiveRoom). */
    private JsonObject online(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.Room room = store.openOneVsOneRoom(me, c.now);
        LiveState.Ovo o = ovo(me.id);
        synchronized (live) {
            o.online = true;
            o.roomId = room.id;
            o.chatType = "audio".equals(c.param("chat_type")) ? 2 : 1;
        }
        return users.room(room, me);
    }

    /** ONE_VS_ONE_OFFLINE: the anchor leaves; its call room closes. */
    private JsonObject offline(ApiServer.Call c) {
        Store.User me = c.signedIn();
        LiveState.Ovo o = ovo(me.id);
        Store.Room room = o.roomId == 0 ? null : store.room(o.roomId);
        if (room != null) {
            store.closeRoom(room);
        }
        synchronized (live) {
            o.online = false;
            o.roomId = 0;
        }
        return new JsonObject();
    }

    /** ONE_VS_ONE_NEW_STREAM: publish_url, profit (coins earned in calls today), view, date (calls today). */
    private JsonObject newStream(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonObject reply = new JsonObject();
        reply.addProperty("publish_url", "rtmp://" + c.headers.getFirst("Host") + "/ovo/" + me.id);
        reply.addProperty("profit", live.totals(true, LiveState.dayStart(c.now), 0).getOrDefault(me.id, 0L));
        reply.addProperty("view", 0);
        reply.addProperty("date", ovo(me.id).calls);
        return reply;
    }

    /** ONE_VS_ONE_MODIFY_PRICE (POST type -1 with val 0/1: free cards allowed; type 0 with val: the price, one of PRICES). */
    private JsonObject modifyPrice(ApiServer.Call c) {
        Store.User me = c.signedIn();
        LiveState.Ovo o = ovo(me.id);
        long val = c.longParam("val");
        if (c.longParam("type") == -1) {
            o.freeCard = val == 1;
        } else {
            boolean allowed = false;
            for (int price : PRICES) {
                allowed |= price == val;
            }
            if (!allowed) {
                throw new Store.Refusal(-10, "no such price");
            }
            o.price = (int) val;
        }
        return new JsonObject();
    }

    /** ONE_VS_ONE_UPLOAD_COVER (multipart file, type): the picture, kept and served back, is the anchor's cover; url. */
    private JsonObject uploadCover(ApiServer.Call c) {
        Store.User me = c.signedIn();
        String cover = uploads.keep(me, c).url;
        ovo(me.id).cover = cover;
        JsonObject reply = new JsonObject();
        reply.addProperty("url", cover);
        return reply;
    }

    /** ONE_VS_ONE_GRADE (POST round_id, to_id, to_source, score 1-5, comment): one grade a call and side. */
    private JsonObject grade(ApiServer.Call c) {
        Store.User me = c.signedIn();
        long score = c.longParam("score");
        if (score < 1 || score > 5) {
            throw new Store.Refusal(-10, "score 1 to 5");
        }
        userOf(c.longParam("to_id"));
        synchronized (live) {
            if (!live.grades.add(c.required("round_id") + ":" + me.id)) {
                throw new Store.Refusal(-11, "already graded");
            }
            LiveState.Ovo o = ovo(c.longParam("to_id"));
            o.scoreSum += score;
            o.scoreCount++;
        }
        return new JsonObject();
    }

    /** ONE_VS_ONE_GRADE_LABELS: data, the labels by score. */
    private JsonObject gradeLabels(ApiServer.Call c) {
        JsonObject data = new JsonObject();
        for (int score = 1; score < LABELS.length; score++) {
            JsonArray labels = new JsonArray();
            for (String label : LABELS[score]) {
                labels.add(label);
            }
            data.add(String.valueOf(score), labels);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** ONE_VS_ONE_REPORT (POST the reported user and the reason): kept. */
    private JsonObject report(ApiServer.Call c) {
        Store.User me = c.signedIn();
        synchronized (live) {
            live.reports.add(me.id + ":" + c.params);
        }
        return new JsonObject();
    }

    private Store.User userOf(long id) {
        Store.User user = store.user(id);
        if (user == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        return user;
    }

    /** The user's call settings, made on first use; the privilege granted once the user's gallery holds a photo. */
    LiveState.Ovo ovo(long user) {
        boolean photo = store.videos.gallery(user).size() > 0;
        synchronized (live) {
            LiveState.Ovo o = live.ovo.computeIfAbsent(user, k -> new LiveState.Ovo());
            o.privilege = photo ? 1 : o.privilege;
            return o;
        }
    }

    /** A OneVsOne: status (0 offline, 1 online, 2 in a call), room_id, price, author … as seen by viewer. */
    JsonObject oneVsOne(Store.User anchor, Store.User viewer) {
        LiveState.Ovo o = ovo(anchor.id);
        Store.Room room = o.roomId == 0 ? null : store.room(o.roomId);
        JsonObject j = new JsonObject();
        j.addProperty("status", !o.online ? 0 : room != null && room.callStatus == 3 ? 2 : 1);
        j.addProperty("room_id", o.online ? o.roomId : 0);
        j.addProperty("creator_id", anchor.id);
        j.add("author", users.user(anchor, viewer));
        j.addProperty("cover_url", o.cover);
        j.addProperty("price", o.price);
        j.addProperty("audio_price", o.price);
        j.addProperty("privilege", o.privilege);
        j.addProperty("privilege_on", o.chatType);
        j.addProperty("is1v1", o.takesCalls() ? 1 : 0);
        j.addProperty("source", anchor.origin);
        j.addProperty("score", o.scoreCount == 0 ? 0 : (int) (o.scoreSum / o.scoreCount));
        return j;
    }

    /** ONE_VS_ONE_QUERY (query_source, user_id): that user's OneVsOne. */
    private JsonObject query(ApiServer.Call c) {
        return oneVsOne(userOf(c.longParam("user_id")), c.user);
    }
}
