package standin.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * The room socket's rules for the anchor's side of a live: only the room's anchor pauses (17)
 * and resumes (18) it; the room hears both.
 */
final class AnchorRules {
    static final int PAUSE = 17;
    static final int RESUME = 18;

    private final RoomSockets sockets;

    AnchorRules(RoomSockets sockets) {
        this.sockets = sockets;
    }

    /** Handles a signed-in sender's frame (its sender filled in); true when it is dealt with here. */
    boolean handle(WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame) {
        if ((type == PAUSE || type == RESUME) && peer.user.id != peer.room.anchorId) {
            RoomSockets.refuse(conn, frame, RoomSockets.NOT_ALLOWED, "only the anchor pauses the live");
            return true;
        }
        return false;
    }
}
