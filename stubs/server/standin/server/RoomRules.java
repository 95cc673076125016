package standin.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room sockets' rules of who may say what in a live room: silencing (7) and lifting it (8)
 * and making or unmaking an admin (205) are taken only from the anchor or one of its admins (an
 * admin only from the anchor); a silenced user's comments and barrages are refused. The one made
 * or unmade admin hears 27 or 28. What is said is kept for the room's hot words.
 */
final class RoomRules {
    static final int COMMENT = 1;
    static final int SILENT = 7;
    static final int SILENT_CANCEL = 8;
    static final int BARRAGE = 24;
    static final int ADMIN = 205;
    static final int MADE_ADMIN = 27;
    static final int UNMADE_ADMIN = 28;
    /** How many admins an anchor may have. */
    static final int MAX_ADMINS = 5;
    /** The sender is silenced in this room. */
    static final int SILENCED = -13;

    private RoomRules() {
    }

    /** Handles a signed-in sender's frame (its sender filled in); true when it is dealt with here. */
    static boolean onFrame(RoomSockets sockets, Store store, WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame, JsonObject m) {
        Store.Room room = peer.room;
        boolean anchor = peer.user.id == room.anchorId;
        if (type == SILENT || type == SILENT_CANCEL) {
            long target = GiftRules.longOf(m, "t");
            if (!anchor && !store.isLiveAdmin(room.anchorId, peer.user.id) || target == room.anchorId) {
                RoomSockets.refuse(conn, frame, RoomSockets.NOT_ALLOWED, "only the anchor or an admin silences a viewer");
                return true;
            }
            java.util.Set<Long> silenced = store.silenced.computeIfAbsent(room.id, k -> ConcurrentHashMap.newKeySet());
            if (type == SILENT) {
                silenced.add(target);
            } else {
                silenced.remove(target);
            }
            return false;
        }
        if (type == ADMIN) {
            long target = GiftRules.longOf(m, "t");
            if (!anchor || target == room.anchorId) {
                RoomSockets.refuse(conn, frame, RoomSockets.NOT_ALLOWED, "only the anchor makes admins");
                return true;
            }
            boolean made = GiftRules.longOf(m, "set") == 1;
            synchronized (store.liveAdmins) {
                java.util.Set<Long> admins = store.liveAdmins.computeIfAbsent(room.anchorId, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
                if (made && !admins.contains(target) && admins.size() >= MAX_ADMINS) {
                    RoomSockets.refuse(conn, frame, RoomSockets.NOT_ALLOWED, "an anchor has at most " + MAX_ADMINS + " admins");
                    return true;
                }
                if (made) {
                    admins.add(target);
                } else {
                    admins.remove(target);
                }
            }
            Store.User anchorUser = store.user(room.anchorId);
            JsonObject notice = new JsonObject();
            notice.addProperty("m", made ? anchorUser.name + " made you an admin of the room" : anchorUser.name + " took back your admin role");
            sockets.sendTo(room, target, RoomSockets.envelope(made ? MADE_ADMIN : UNMADE_ADMIN, notice).toString());
            return true;
        }
        if (type == COMMENT || type == BARRAGE) {
            java.util.Set<Long> silenced = store.silenced.get(room.id);
            if (silenced != null && silenced.contains(peer.user.id)) {
                RoomSockets.refuse(conn, frame, SILENCED, "you have been silenced in this room");
                return true;
            }
            if (type == COMMENT && m.has("c") && m.get("c").isJsonPrimitive()) {
                store.roomChat.computeIfAbsent(room.id, k -> Collections.synchronizedList(new ArrayList<>())).add(m.get("c").getAsString().trim());
            }
        }
        return false;
    }
}
