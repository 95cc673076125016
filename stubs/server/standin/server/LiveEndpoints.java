package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's live lists and the viewer's room: the lists of open rooms (hot,
 * newest, followed, recommended, the next rooms for swiping), one anchor's open live, all built
 * from the rooms open on the store, each item with the share block the app reads.
 */
final class LiveEndpoints {
    private final Store store;
    private final StandInServer server;
    private final Endpoints endpoints;

    private LiveEndpoints(Store store, StandInServer server, Endpoints endpoints) {
        this.store = store;
        this.server = server;
        this.endpoints = endpoints;
    }

    static void register(ApiServer api, Store store, StandInServer server, Endpoints endpoints) {
        LiveEndpoints e = new LiveEndpoints(store, server, endpoints);
        api.on(ApiUrls.GET_LIVE_LIST, c -> e.carousel(e.list(c, e.hot(store.openLiveRooms()))));
        api.on(ApiUrls.GET_NEW_LIVE_LIST, c -> e.list(c, store.openLiveRooms()));
        api.on(ApiUrls.FOLLOW_LIVE_VIDEO, e::followedLive);
        api.on(ApiUrls.GET_LIVE_RECOMMEND_LIST, c -> e.list(c, e.hot(e.followed(c.user, false))));
        api.on(ApiUrls.RECOMMEND_ANCHOR_LIST, c -> e.list(c, e.hot(e.followed(c.user, false))));
        api.on(ApiUrls.ONLINE_ANCHOR_LIST, c -> e.list(c, e.hot(store.openLiveRooms())));
        api.on(ApiUrls.GET_LIVE, e::live);
        api.on(ApiUrls.LIVE_USER_INFO, e::userInfo);
        api.on(ApiUrls.LIVE_REPORT, e::report);
        api.on(ApiUrls.LIVE_ADMIN_LIST, e::admins);
        api.on(ApiUrls.LIVE_ADMIN_CANCEL, e::cancelAdmin);
        api.on(ApiUrls.LIVE_USER_AVATAR, e::avatars);
        api.on(ApiUrls.LIVE_MENU_OPTIONS, e::menu);
        api.on(ApiUrls.LIVE_CHAT_HOT_WORDS_LABEL, e::hotWords);
        api.on(ApiUrls.LIVE_SPEC_GIFT, e::specialGifts);
        api.on(ApiUrls.LIVE_RED_ENVELOPES_RECORD, c -> RedEnvelopes.record(store, c));
    }

    /** The room's buttons (livetab) the app knows: the menu (tasks, screenshot, share), share, games, gifts. */
    static JsonArray liveTabs() {
        JsonArray tabs = new JsonArray();
        for (String type : new String[]{"task", "share", "play", "gift"}) {
            JsonObject tab = new JsonObject();
            tab.addProperty("tabtype", type);
            tabs.add(tab);
        }
        return tabs;
    }

    /** The rooms with the most viewers first, then the most gifts. */
    private List<Store.Room> hot(List<Store.Room> rooms) {
        rooms.sort(Comparator.comparingInt((Store.Room r) -> -server.sockets().onlineCount(r)).thenComparingLong(r -> -r.giftTotal));
        return rooms;
    }

    /** The open rooms whose anchors the user follows (or, with follows false, does not follow); not the user's own. */
    private List<Store.Room> followed(Store.User user, boolean follows) {
        List<Store.Room> list = new ArrayList<>();
        for (Store.Room room : store.openLiveRooms()) {
            boolean followed = user != null && store.follows(user.id, room.anchorId);
            if (followed == follows && (user == null || user.id != room.anchorId)) {
                list.add(room);
            }
        }
        return list;
    }

    /** A page (page from 1, count, 20 by default) of rooms: feeds. */
    private JsonObject list(ApiServer.Call c, List<Store.Room> rooms) {
        int page = (int) Math.max(1, c.longParam("page"));
        int count = (int) (c.longParam("count") > 0 ? c.longParam("count") : 20);
        JsonArray feeds = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(rooms.size(), page * count); i++) {
            feeds.add(live(rooms.get(i), c.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("feeds", feeds);
        return reply;
    }

    /** FOLLOW_LIVE_VIDEO (last, the rooms sent before): stream, the next 20 followed rooms; last, the rooms sent so far. */
    private JsonObject followedLive(ApiServer.Call c) {
        List<Store.Room> rooms = followed(c.user, true);
        int from = (int) Math.min(rooms.size(), Math.max(0, c.longParam("last")));
        JsonArray stream = new JsonArray();
        for (Store.Room room : rooms.subList(from, Math.min(rooms.size(), from + 20))) {
            stream.add(live(room, c.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("stream", stream);
        reply.addProperty("last", from + stream.size());
        return reply;
    }

    /** The live list's carousel: banners, the store's. */
    private JsonObject carousel(JsonObject reply) {
        JsonArray banners = new JsonArray();
        for (Store.Banner banner : store.banners) {
            JsonObject o = new JsonObject();
            o.addProperty("url", banner.url);
            o.addProperty("ratio", banner.ratio);
            o.addProperty("redirect_type", banner.redirectType);
            o.addProperty("redirect_url", banner.redirectUrl);
            banners.add(o);
        }
        reply.add("banners", banners);
        return reply;
    }

    /** GET_LIVE (creator_id, creator_source): the anchor's open live; status 0 when off air. */
    private JsonObject live(ApiServer.Call c) {
        Store.User anchor = store.user(c.longParam("creator_source"), c.longParam("creator_id"));
        if (anchor == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        Store.Room room = store.liveRoomOf(anchor.id);
        if (room != null) {
            return live(room, c.user);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("author", endpoints.user(anchor, c.user));
        return reply;
    }

    private Store.Room liveRoom(long id) {
        Store.Room room = store.room(id);
        if (room == null || !room.kind.equals("live")) {
            throw new Store.Refusal(-50, "no such room");
        }
        return room;
    }

    /** LIVE_USER_INFO (query_source, query_source_id, room_id): the user as the caller sees it (family_info its family), is_admin in that room, support_family (the family giving it most this week). */
    private JsonObject userInfo(ApiServer.Call c) {
        Store.User user = store.user(c.longParam("query_source"), c.longParam("query_source_id"));
        if (user == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        JsonObject reply = endpoints.user(user, c.user);
        Store.Room room = store.room(c.longParam("room_id"));
        reply.addProperty("is_admin", room != null && store.isLiveAdmin(room.anchorId, user.id) ? 1 : 0);
        reply.add("support_family", FamilyEndpoints.supportFamily(store, user.id, c.now));
        return reply;
    }

    /** LIVE_REPORT (s_source, s_uid reported; c_source, c_uid the caller; c_content the reason): msg. */
    private JsonObject report(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.User reported = store.user(c.longParam("s_source"), c.longParam("s_uid"));
        if (reported == null || reported.id == me.id) {
            throw new Store.Refusal(-10, "no such user to report");
        }
        String reason = c.required("c_content");
        store.liveReports.add(new String[]{String.valueOf(me.id), String.valueOf(reported.id), reason});
        JsonObject reply = new JsonObject();
        reply.addProperty("msg", "Reported " + reported.name + ": " + reason);
        return reply;
    }

    /** LIVE_ADMIN_LIST (room_id): m, the anchor's admins (UserBrief), and t, how many it may have. */
    private JsonObject admins(ApiServer.Call c) {
        Store.Room room = liveRoom(c.longParam("room_id"));
        JsonArray list = new JsonArray();
        for (Long id : new ArrayList<>(store.liveAdmins.getOrDefault(room.anchorId, java.util.Collections.emptySet()))) {
            Store.User admin = store.user(id);
            JsonObject o = new JsonObject();
            o.addProperty("n", admin.name);
            o.addProperty("a", admin.headurl);
            o.addProperty("l", admin.level);
            o.addProperty("la", admin.levelAnchor);
            o.addProperty("s", admin.origin);
            o.addProperty("s_id", admin.id);
            o.addProperty("p_id", admin.id);
            o.addProperty("i", String.valueOf(admin.id));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("m", list);
        reply.addProperty("t", RoomRules.MAX_ADMINS);
        return reply;
    }

    /** LIVE_ADMIN_CANCEL (rid, cm_uid, cm_source): the anchor of the room takes an admin's role back. */
    private JsonObject cancelAdmin(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.Room room = liveRoom(c.longParam("rid"));
        if (room.anchorId != me.id) {
            throw new Store.Refusal(RoomSockets.NOT_ALLOWED, "only the anchor changes the admins");
        }
        java.util.Set<Long> admins = store.liveAdmins.get(room.anchorId);
        if (admins == null || !admins.remove(c.longParam("cm_uid"))) {
            throw new Store.Refusal(-10, "not an admin");
        }
        return new JsonObject();
    }

    /** LIVE_USER_AVATAR (ids "id_source,..."): a, each user's avatar (i, s, a, t the room template that takes it whole). */
    private JsonObject avatars(ApiServer.Call c) {
        JsonArray list = new JsonArray();
        for (String key : c.required("ids").split(",")) {
            String[] parts = key.split("_");
            Store.User user = parts.length == 2 ? store.user(parseLong(parts[1]), parseLong(parts[0])) : null;
            if (user != null) {
                JsonObject o = new JsonObject();
                o.addProperty("i", user.id);
                o.addProperty("s", user.origin);
                o.addProperty("a", user.headurl);
                o.addProperty("t", AVATAR_TEMPLATE);
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("a", list);
        return reply;
    }

    /** The room's image template (LiveRoom.template) that an avatar fills whole. */
    static final String AVATAR_TEMPLATE = "a";

    static JsonObject templates() {
        JsonObject o = new JsonObject();
        o.addProperty(AVATAR_TEMPLATE, "$");
        return o;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** LIVE_MENU_OPTIONS (room_id, itype play for games): list, the menu's entries (tasks, games); play, the games. */
    private JsonObject menu(ApiServer.Call c) {
        JsonArray list = new JsonArray();
        list.add(entry(1, "Tasks"));
        list.add(entry(5, "Lottery"));
        list.add(entry(4, "Mining"));
        JsonArray play = new JsonArray();
        play.add(entry(100 + 1024, "Lottery"));
        play.add(entry(100 + 1026, "Mining"));
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.add("play", play);
        reply.addProperty("unclaimed", false);
        return reply;
    }

    private static JsonObject entry(int type, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("ty", type);
        o.addProperty("n", name);
        return o;
    }

    /** LIVE_CHAT_HOT_WORDS_LABEL (room_id): data, the three lines said most in the room; more, the next ones. */
    private JsonObject hotWords(ApiServer.Call c) {
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (String line : new ArrayList<>(store.roomChat.getOrDefault(c.longParam("room_id"), java.util.Collections.emptyList()))) {
            if (!line.isEmpty()) {
                counts.merge(line, 1, Integer::sum);
            }
        }
        List<String> lines = new ArrayList<>(counts.keySet());
        lines.sort(Comparator.comparingInt(l -> -counts.get(l)));
        JsonArray data = new JsonArray();
        JsonArray more = new JsonArray();
        for (int i = 0; i < Math.min(lines.size(), 10); i++) {
            (i < 3 ? data : more).add(lines.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("more", more);
        return reply;
    }

    /** LIVE_SPEC_GIFT (roomid): gift_list, the room's special gifts (the store's): gd and the tab (classify_id) each shows in. */
    private JsonObject specialGifts(ApiServer.Call c) {
        liveRoom(c.longParam("roomid"));
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<Long, Long> special : store.specialGifts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("gd", special.getKey());
            o.addProperty("classify_id", special.getValue());
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("gift_list", list.toString());
        return reply;
    }

    /** A live room as the lists' video item (CommonVideo), with its share block. */
    JsonObject live(Store.Room room, Store.User viewer) {
        Store.User anchor = store.user(room.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("room_id", room.id);
        Store.Live made = store.lives.get(room.id);
        o.addProperty("room_type", made != null && made.voice ? 2 : 1);
        o.addProperty("stream_id", room.streamId);
        o.addProperty("status", room.open ? 1 : 0);
        o.addProperty("visitors_count", server.sockets().onlineCount(room));
        o.addProperty("content", made != null && made.title != null && !made.title.isEmpty() ? made.title : store.liveNotice(anchor));
        o.addProperty("thumbnail_url", made != null && made.cover != null && !made.cover.isEmpty() ? made.cover : anchor.headurl);
        o.add("author", endpoints.user(anchor, viewer));
        // where viewers play the stream the anchor pushes (NEW_LIVE_PUSH's rtmp_publish_url)
        o.addProperty("rtmp_live_url", "rtmp://" + LoopbackTls.loopbackHost() + "/live/" + room.streamId);
        JsonObject share = new JsonObject();
        share.addProperty("title", anchor.name);
        share.addProperty("caption", store.liveNotice(anchor));
        share.addProperty("wb_info", anchor.name + ": " + store.liveNotice(anchor));
        share.addProperty("imageUrl", anchor.headurl);
        share.addProperty("url", server.httpBase() + "/live/share?room_id=" + room.id);
        share.addProperty("nick_id", String.valueOf(anchor.id));
        o.add("share", share);
        return o;
    }
}
