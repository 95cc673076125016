package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's side of an anchor's live: the cover and title offered for the next
 * live (a picture uploaded for it), making a live (its stream, push address and room), the room's notice and title, which the
 * room's viewers hear at once, and the beauty stickers' catalogue.
 */
final class AnchorEndpoints {
    /** A sticker the beauty panel offers: sid, name, picture. */
    static final String[][] STICKERS = {{"cat_ears", "猫耳"}, {"rabbit", "兔子"}};

    private final Store store;
    private final Endpoints users;
    private final RoomSockets sockets;
    private final String base;
    private final UploadEndpoints.Uploads uploads;
    /** The cover each anchor uploaded last (user id to its url). */
    private final java.util.Map<Long, String> covers = new java.util.concurrent.ConcurrentHashMap<>();

    private AnchorEndpoints(Store store, Endpoints users, RoomSockets sockets, String base, UploadEndpoints.Uploads uploads) {
        this.store = store;
        this.users = users;
        this.sockets = sockets;
        this.base = base;
        this.uploads = uploads;
    }

    static void register(ApiServer api, Store store, Endpoints users, RoomSockets sockets, String base, UploadEndpoints.Uploads uploads) {
        AnchorEndpoints e = new AnchorEndpoints(store, users, sockets, base, uploads);
        api.on(ApiUrls.LIVE_COVER_DATA, e::coverData);
        api.on(ApiUrls.LIVE_COVER_UPLOAD, e::coverUpload);
        api.on(ApiUrls.NEW_LIVE_PUSH, e::newLive);
        api.on(ApiUrls.CHANGE_LIVE_NOTICE, e::changeNotice);
        api.on(ApiUrls.LIVE_BEAUTY_BUNDLE, e::beautyBundles);
        api.on(ApiUrls.LIVE_PK_LIST, e::pkList);
        VoiceEndpoints.register(api, store, e);
        GameEndpoints.register(api, store, sockets);
    }

    Endpoints users() {
        return users;
    }

    /** A voice room's audio_info for LIVE_ROOM_SOURCE / LIVE_ROOM_CREATE: its audio room id and intro. */
    static void addAudioInfo(Store store, Store.Room room, JsonObject reply) {
        Store.Live live = store.lives.get(room.id);
        if (live != null && live.voice) {
            JsonObject info = new JsonObject();
            info.addProperty("audio_room_id", "audio-" + room.id);
            info.addProperty("intro", live.notice != null ? live.notice : "");
            reply.add("audio_info", info);
        }
    }

    /** The cover of the anchor's next live: the one uploaded last, else its last live's, else the avatar. */
    private String coverOf(Store.User me) {
        Store.Live last = store.lastLiveOf(me.id);
        return covers.getOrDefault(me.id, last != null && !last.cover.isEmpty() ? last.cover : me.headurl);
    }

    /** LIVE_COVER_DATA (contact_type): cover_url and caption of the anchor's last live (else the avatar). */
    private JsonObject coverData(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.Live last = store.lastLiveOf(me.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("cover_url", coverOf(me));
        reply.addProperty("caption", last != null ? last.title : "");
        return reply;
    }

    /**
     * NEW_LIVE_PUSH (content, lat, lon, city, district, contact_type 1 for a voice room,
     * live_source): the live in its open room, as CommonVideo (author, room_id, content,
     * thumbnail_url, status), with rtmp_publish_url and stream_id. An empty title is refused (-10).
     */
    private JsonObject newLive(ApiServer.Call c) {
        Store.User me = c.signedIn();
        String title = c.required("content").trim();
        if (title.isEmpty()) {
            throw new Store.Refusal(-10, "the title is empty");
        }
        String cover = coverOf(me);
        Store.Live live = store.newLive(me, "1".equals(c.param("contact_type")), c.now);
        live.title = title;
        live.cover = cover;
        live.city = c.param("city") != null ? c.param("city") : "";
        JsonObject reply = video(live, me);
        reply.addProperty("rtmp_publish_url", "rtmp://" + LoopbackTls.loopbackHost() + "/live/" + live.room.streamId);
        return reply;
    }

    /** LIVE_COVER_UPLOAD (multipart file): the anchor's cover from now on, its open live's too; url. */
    private JsonObject coverUpload(ApiServer.Call c) {
        Store.User me = c.signedIn();
        String url = uploads.keep(me, c).url;
        covers.put(me.id, url);
        Store.Live last = store.lastLiveOf(me.id);
        if (last != null && last.room.open) {
            last.cover = url;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", url);
        return reply;
    }

    /** A live as the lists and rooms read it (CommonVideo). */
    JsonObject video(Store.Live live, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", live.room.id);
        o.addProperty("room_id", live.room.id);
        o.addProperty("room_type", live.voice ? 2 : 1);
        o.addProperty("stream_id", live.room.streamId);
        o.addProperty("status", live.room.open ? 1 : 0);
        o.addProperty("content", live.title);
        o.addProperty("thumbnail_url", live.cover);
        o.addProperty("location", live.city);
        o.add("author", users.user(store.user(live.room.anchorId), viewer));
        return o;
    }

    /**
     * CHANGE_LIVE_NOTICE (room_id, type "title" or "intro", intro = the text): the room's anchor
     * changes its title (not empty) or its notice; the room hears the new notice (type 21).
     */
    private JsonObject changeNotice(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.Live live = store.lives.get(c.longParam("room_id"));
        if (live == null || !live.room.open) {
            throw new Store.Refusal(-50, "no such room");
        }
        if (live.room.anchorId != me.id) {
            throw new Store.Refusal(RoomSockets.NOT_ALLOWED, "only the anchor changes the room");
        }
        String text = c.param("intro") != null ? c.param("intro").trim() : "";
        if ("title".equals(c.param("type"))) {
            if (text.isEmpty()) {
                throw new Store.Refusal(-10, "the title is empty");
            }
            live.title = text;
        } else {
            live.notice = text;
            JsonObject m = new JsonObject();
            m.addProperty("m", text);
            sockets.relay(live.room, RoomSockets.envelope(21, m).toString());
        }
        return new JsonObject();
    }

    /** LIVE_PK_LIST: msg, the other anchors on air with a video live (PkRoomInfo); matchers, none waiting. */
    private JsonObject pkList(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonArray rooms = new JsonArray();
        synchronized (store.lives) {
            for (Store.Live live : store.lives.values()) {
                Store.User anchor = store.user(live.room.anchorId);
                if (live.voice || !live.room.open || anchor.id == me.id) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("room_id", live.room.id);
                o.addProperty("AnchorId", anchor.id);
                o.addProperty("AnchorSource", anchor.origin);
                o.addProperty("Avatar", anchor.headurl);
                o.addProperty("Name", anchor.name);
                o.addProperty("PKStatus", 0);
                o.addProperty("mic_id", anchor.id);
                rooms.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("msg", rooms);
        reply.add("matchers", new JsonArray());
        return reply;
    }

    /** LIVE_BEAUTY_BUNDLE: data, the stickers (sid, name, img, dwn, m). */
    private JsonObject beautyBundles(ApiServer.Call c) {
        JsonArray data = new JsonArray();
        for (String[] sticker : STICKERS) {
            JsonObject o = new JsonObject();
            o.addProperty("sid", sticker[0]);
            o.addProperty("name", sticker[1]);
            o.addProperty("img", base + "/static/beauty/" + sticker[0] + ".png");
            o.addProperty("dwn", base + "/static/beauty/" + sticker[0] + ".bundle");
            o.addProperty("m", "");
            data.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}
