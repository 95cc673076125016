package standin.server;

import com.google.gson.JsonObject;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's paid one-to-one calls, on {@link LiveState#ovo}: the anchors'
 * call settings and state as the app's OneVsOne model reads them.
 */
final class OneVsOneEndpoints {
    private final Store store;
    private final LiveState live;
    private final Endpoints users;

    private OneVsOneEndpoints(Store store, Endpoints users) {
        this.store = store;
        this.live = store.live;
        this.users = users;
    }

    static void register(ApiServer api, Store store, Endpoints users) {
        OneVsOneEndpoints e = new OneVsOneEndpoints(store, users);
        api.on(ApiUrls.ONE_VS_ONE_QUERY, e::query);
    }

    private Store.User userOf(long id) {
        Store.User user = store.user(id);
        if (user == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        return user;
    }

    /** The user's call settings, made on first use. */
    LiveState.Ovo ovo(long user) {
        synchronized (live) {
            return live.ovo.computeIfAbsent(user, k -> new LiveState.Ovo());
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
        j.addProperty("is1v1", o.online || o.roomId != 0 ? 1 : 0);
        j.addProperty("source", anchor.origin);
        return j;
    }

    /** ONE_VS_ONE_QUERY (query_source, user_id): that user's OneVsOne. */
    private JsonObject query(ApiServer.Call c) {
        return oneVsOne(userOf(c.longParam("user_id")), c.user);
    }
}
