package standin.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Free gifts in live rooms: a signed-in viewer who joins a room hears its free gift round (71:
 * the gift g, d seconds to wait, c gifts it gives); once the wait is over the viewer collects them
 * (10), is answered with the free gifts held (73: g, n, r) and the next round begins, heard when
 * its wait is over. Sending a free gift uses up the ones held.
 */
final class FreeGifts {
    static final int COLLECT = 10;
    static final int ROUND = 71;
    static final int TAKEN = 73;
    /** Too early to collect, or no free gift left to send. */
    static final int NOT_YET = -15;

    private FreeGifts() {
    }

    /** A viewer joined: the round it is in (begun now when it has none). */
    static void onJoin(Store store, WebSocket conn, RoomSockets.Peer peer) {
        if (peer.user == null || peer.user.id == peer.room.anchorId || !peer.room.kind.equals("live")) {
            return;
        }
        long[] held = store.freeGifts.computeIfAbsent(peer.user.id, k -> new long[]{0, System.currentTimeMillis()});
        conn.send(round(store, held).toString());
    }

    /** Handles a signed-in sender's collect frame; true when it is dealt with here. */
    static boolean onFrame(Store store, ScheduledExecutorService ticker, WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame) {
        if (type != COLLECT) {
            return false;
        }
        long[] held = store.freeGifts.computeIfAbsent(peer.user.id, k -> new long[]{0, System.currentTimeMillis()});
        synchronized (held) {
            if (System.currentTimeMillis() - held[1] < store.freeGiftWaitSeconds * 1000) {
                RoomSockets.refuse(conn, frame, NOT_YET, "the free gift is not ready yet");
                return true;
            }
            held[0] += store.freeGiftsPerRound;
            held[1] = System.currentTimeMillis();
        }
        conn.send(taken(store, peer.user).toString());
        // the next round is heard once its wait is over: at once, it would bring the first-run guide back over the gift box that 73 opens
        ticker.schedule(() -> conn.send(round(store, held).toString()), store.freeGiftWaitSeconds, TimeUnit.SECONDS);
        return true;
    }

    /** Uses up count free gifts of user for a send; false (refused on conn) when it holds fewer. */
    static boolean use(Store store, WebSocket conn, JsonObject frame, Store.User user, long count) {
        long[] held = store.freeGifts.computeIfAbsent(user.id, k -> new long[]{0, System.currentTimeMillis()});
        synchronized (held) {
            if (held[0] >= count) {
                held[0] -= count;
                return true;
            }
        }
        RoomSockets.refuse(conn, frame, NOT_YET, "no free gift left");
        return false;
    }

    /** 10: the free gifts the user holds (g, n), its balance (cn) and package coins (p). */
    static JsonObject held(Store store, Store.User user) {
        JsonObject m = new JsonObject();
        m.addProperty("g", store.freeGiftId);
        m.addProperty("n", store.freeGifts.get(user.id)[0]);
        m.addProperty("cn", user.coin);
        m.addProperty("p", user.packageCoin);
        return RoomSockets.envelope(COLLECT, m);
    }

    /** 73: the free gifts collected, held now (g, n), more rounds to come (r); the app opens its bag on it. */
    private static JsonObject taken(Store store, Store.User user) {
        JsonObject m = new JsonObject();
        m.addProperty("g", store.freeGiftId);
        m.addProperty("n", store.freeGifts.get(user.id)[0]);
        m.addProperty("r", true);
        return RoomSockets.envelope(TAKEN, m);
    }

    /** 71: the round: the gift, the seconds left to wait, how many it gives. */
    private static JsonObject round(Store store, long[] held) {
        long waited = (System.currentTimeMillis() - held[1]) / 1000;
        JsonObject m = new JsonObject();
        m.addProperty("g", store.freeGiftId);
        m.addProperty("d", Math.max(0, store.freeGiftWaitSeconds - waited));
        m.addProperty("c", store.freeGiftsPerRound);
        return RoomSockets.envelope(ROUND, m);
    }
}
