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
        api.on(ApiUrls.GET_LIVE_LIST, c -> e.list(c, e.hot(store.openLiveRooms())));
        api.on(ApiUrls.GET_NEW_LIVE_LIST, c -> e.list(c, store.openLiveRooms()));
        api.on(ApiUrls.FOLLOW_LIVE_VIDEO, c -> e.list(c, e.followed(c.user, true)));
        api.on(ApiUrls.GET_LIVE_RECOMMEND_LIST, c -> e.list(c, e.hot(e.followed(c.user, false))));
        api.on(ApiUrls.RECOMMEND_ANCHOR_LIST, c -> e.list(c, e.hot(e.followed(c.user, false))));
        api.on(ApiUrls.ONLINE_ANCHOR_LIST, c -> e.list(c, e.hot(store.openLiveRooms())));
        api.on(ApiUrls.GET_LIVE, e::live);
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

    /** A live room as the lists' video item (CommonVideo), with its share block. */
    JsonObject live(Store.Room room, Store.User viewer) {
        Store.User anchor = store.user(room.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("room_id", room.id);
        o.addProperty("room_type", 1);
        o.addProperty("stream_id", room.streamId);
        o.addProperty("status", room.open ? 1 : 0);
        o.addProperty("visitors_count", server.sockets().onlineCount(room));
        o.addProperty("content", store.liveNotice(anchor));
        o.addProperty("thumbnail_url", anchor.headurl);
        o.add("author", endpoints.user(anchor, viewer));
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
