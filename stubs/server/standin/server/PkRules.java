package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The room sockets' PK rules: an anchor's 111 (m.ps 1 invite, 2 cancel, 4 accept, 5 reject, 15
 * match, 16 cancel match, 12 end) pairs two anchors' rooms. The 111 answers go to both anchors;
 * the PK itself is told to everyone in both rooms by 112 (6 start, 7 countdown, 11 scores, 8
 * result, 12 closed by the other side, 10 over) and 134 (the first gift). Each side's score is the
 * gift value its room receives during the PK (counted by GiftRules through onGift).
 */
final class PkRules {
    static final int PK = 111;
    static final int PK_ROOM = 112;
    static final int PK_EFFECT = 134;
    /** Seconds an invite or a match waits, and a PK lasts. */
    static final int INVITE_SECONDS = 10;
    static final int MATCH_SECONDS = 30;
    static final int PK_SECONDS = 300;

    /** Two rooms paired: a the initiator's, b the receiver's. */
    static final class Pk {
        final long round;
        final Store.Room a;
        final Store.Room b;
        boolean started;
        long pointA;
        long pointB;
        long endsAt;

        Pk(long round, Store.Room a, Store.Room b) {
            this.round = round;
            this.a = a;
            this.b = b;
        }
    }

    private final RoomSockets sockets;
    private final Store store;
    /** Each room's invite or PK, under both rooms' ids. */
    private final Map<Long, Pk> pks = new ConcurrentHashMap<>();
    /** The room waiting for a random match, or null. */
    private Store.Room waiting;
    private long rounds;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pk-countdown");
        t.setDaemon(true);
        return t;
    });

    PkRules(RoomSockets sockets, Store store) {
        this.sockets = sockets;
        this.store = store;
        ticker.scheduleAtFixedRate(this::tick, 10, 10, TimeUnit.SECONDS);
    }

    /** Handles an anchor's 111; returns true when the frame was answered here. */
    synchronized boolean handle(WebSocket conn, RoomSockets.Peer peer, int type, JsonObject m) {
        if (type != PK || peer.user.id != peer.room.anchorId) {
            return false;
        }
        int action = m.has("ps") ? m.get("ps").getAsInt() : 0;
        Pk pk = pks.get(peer.room.id);
        if (action == 1 && pk == null) {
            Store.Room other = store.room(m.has("rr") ? m.get("rr").getAsLong() : 0);
            if (other == null || !other.open || other == peer.room || pks.containsKey(other.id)) {
                tell(peer.room, null, 5, INVITE_SECONDS, peer.room, other != null ? other : peer.room);
                return true;
            }
            pk = pair(peer.room, other);
            tell(pk.a, pk.b, 1, INVITE_SECONDS, pk.a, pk.b);
        } else if ((action == 2 || action == 5) && pk != null && !pk.started) {
            unpair(pk);
            tell(pk.a, pk.b, action, 0, pk.a, pk.b);
        } else if (action == 4 && pk != null && !pk.started && pk.b == peer.room) {
            start(pk);
        } else if (action == 15 && pk == null) {
            if (waiting != null && waiting != peer.room && waiting.open && !pks.containsKey(waiting.id)) {
                Store.Room other = waiting;
                waiting = null;
                start(pair(other, peer.room));
            } else {
                waiting = peer.room;
                tell(peer.room, null, 15, MATCH_SECONDS, peer.room, peer.room);
            }
        } else if (action == 16) {
            if (waiting == peer.room) {
                waiting = null;
            }
            tell(peer.room, null, 16, 0, peer.room, peer.room);
        } else if (action == 12 && pk != null && pk.started) {
            tell(peer.room, null, 12, 0, pk.a, pk.b);
            sockets.relay(peer.room == pk.a ? pk.b : pk.a, room(pk, 12).toString());
            end(pk);
        }
        return true;
    }

    /** A gift of this value credited in a room: during its PK it counts for the room's side. */
    synchronized void onGift(Store.Room room, Store.User sender, long value) {
        Pk pk = pks.get(room.id);
        if (pk == null || !pk.started) {
            return;
        }
        boolean first = pk.pointA == 0 && pk.pointB == 0;
        if (room == pk.a) {
            pk.pointA += value;
        } else {
            pk.pointB += value;
        }
        if (first) {
            JsonObject effect = new JsonObject();
            effect.addProperty("s", 1);
            effect.addProperty("tr", room.id);
            effect.add("u", RoomSockets.userInfo(sender));
            both(pk, RoomSockets.envelope(PK_EFFECT, effect).toString());
        }
        both(pk, room(pk, 11).toString());
    }

    private Pk pair(Store.Room a, Store.Room b) {
        Pk pk = new Pk(++rounds, a, b);
        pks.put(a.id, pk);
        pks.put(b.id, pk);
        return pk;
    }

    private void unpair(Pk pk) {
        pks.remove(pk.a.id, pk);
        pks.remove(pk.b.id, pk);
    }

    private void start(Pk pk) {
        pk.started = true;
        pk.endsAt = System.currentTimeMillis() + PK_SECONDS * 1000L;
        tell(pk.a, pk.b, 4, PK_SECONDS, pk.a, pk.b);
        both(pk, room(pk, 6).toString());
    }

    private void end(Pk pk) {
        unpair(pk);
        both(pk, room(pk, 10).toString());
    }

    /** Every 10 s: the countdown (7) of each PK, and the result (8) and end (10) of those run out. */
    private synchronized void tick() {
        for (Pk pk : pks.values()) {
            if (!pk.started || pks.get(pk.a.id) != pk) {
                continue;
            }
            if (!pk.a.open || !pk.b.open) {
                end(pk);
            } else if (System.currentTimeMillis() >= pk.endsAt) {
                both(pk, room(pk, 8).toString());
                end(pk);
            } else {
                both(pk, room(pk, 7).toString());
            }
        }
    }

    private void both(Pk pk, String text) {
        sockets.relay(pk.a, text);
        sockets.relay(pk.b, text);
    }

    /** A 111 of this status to the anchors of a room and (when not null) of another. */
    private void tell(Store.Room to, Store.Room alsoTo, int status, int left, Store.Room a, Store.Room b) {
        Store.User ia = store.user(a.anchorId);
        Store.User rb = store.user(b.anchorId);
        Pk pk = pks.get(a.id);
        JsonObject m = new JsonObject();
        m.addProperty("ps", status);
        m.addProperty("ii", ia.id);
        m.addProperty("is", ia.origin);
        m.addProperty("in", ia.name);
        m.addProperty("ia", ia.headurl);
        m.addProperty("ir", a.id);
        m.addProperty("im", ia.id);
        m.addProperty("ri", rb.id);
        m.addProperty("rs", rb.origin);
        m.addProperty("rr", b.id);
        m.addProperty("rm", rb.id);
        m.addProperty("pl", left);
        m.addProperty("r", pk != null ? pk.round : 0);
        m.addProperty("c", pk != null ? "pk-" + pk.round : "");
        String text = RoomSockets.envelope(PK, m).toString();
        sockets.sendTo(to, to.anchorId, text);
        if (alsoTo != null) {
            sockets.sendTo(alsoTo, alsoTo.anchorId, text);
        }
    }

    /** A 112 of this status with both sides, their scores and the seconds left. */
    private JsonObject room(Pk pk, int status) {
        Store.User ia = store.user(pk.a.anchorId);
        Store.User rb = store.user(pk.b.anchorId);
        JsonObject m = new JsonObject();
        m.addProperty("ps", status);
        m.addProperty("r", pk.round);
        m.addProperty("c", "pk-" + pk.round);
        m.addProperty("ty", 3);
        side(m, "i", ia, pk.a, pk.pointA);
        side(m, "r", rb, pk.b, pk.pointB);
        m.addProperty("pl", Math.max(0, (int) ((pk.endsAt - System.currentTimeMillis()) / 1000)));
        m.addProperty("pr", pk.pointA > pk.pointB ? 1 : pk.pointA < pk.pointB ? 2 : 0);
        return RoomSockets.envelope(PK_ROOM, m);
    }

    private void side(JsonObject m, String p, Store.User anchor, Store.Room room, long point) {
        m.addProperty(p + "i", anchor.id);
        m.addProperty(p + "s", anchor.origin);
        m.addProperty(p + "n", anchor.name);
        m.addProperty(p + "a", anchor.headurl);
        m.addProperty(p + "r", room.id);
        m.addProperty(p + "m", anchor.id);
        m.addProperty(p + "p", point);
        m.addProperty(p + "v", sockets.onlineCount(room));
        m.add(p + "l", new JsonArray());
    }
}
