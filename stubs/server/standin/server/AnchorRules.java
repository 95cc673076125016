package standin.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * The room socket's rules for the anchor's side of a live: only the room's anchor pauses (17)
 * and resumes (18) it, which the room hears; the end of a live (12) is noted on it; a voice
 * room's seats follow {@link VoiceRules}.
 */
final class AnchorRules {
    static final int PAUSE = 17;
    static final int RESUME = 18;

    private final Store store;
    private final VoiceRules voice;

    AnchorRules(RoomSockets sockets, Store store) {
        this.store = store;
        this.voice = new VoiceRules(sockets, store);
    }

    /** A socket has joined the room. */
    void onJoin(WebSocket conn, RoomSockets.Peer peer) {
        voice.onJoin(conn, peer.room);
    }

    /** Handles a signed-in sender's frame as sent; true when it is dealt with here (not relayed). */
    boolean handle(WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame) {
        if ((type == PAUSE || type == RESUME) && peer.user.id != peer.room.anchorId) {
            RoomSockets.refuse(conn, frame, RoomSockets.NOT_ALLOWED, "only the anchor pauses the live");
            return true;
        }
        if (type == RoomSockets.CLOSE && store.lives.containsKey(peer.room.id)) {
            store.lives.get(peer.room.id).closedAt = System.currentTimeMillis();
        }
        JsonObject m = frame.has("m") && frame.get("m").isJsonObject() ? frame.getAsJsonObject("m") : new JsonObject();
        return voice.handle(conn, peer, type, frame, m);
    }
}
