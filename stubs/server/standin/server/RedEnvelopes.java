package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Red envelopes in live rooms: the live config's red_envelopes block (the kinds a viewer may
 * send: coins and shares), sending one (100: the sender pays its coins; the room hears the open
 * envelopes, 98), grabbing one with its password (101: the next share of the coins, split at
 * random when sent, goes to the grabber, answered with 102) or unfolding it (116), and each
 * envelope's record (LIVE_RED_ENVELOPES_RECORD).
 */
final class RedEnvelopes {
    static final int SEND = 100;
    static final int GRAB = 101;
    static final int UNFOLD = 116;
    static final int OPEN_ENVELOPES = 98;
    static final int GRABBED = 102;
    static final int WRONG_PASSWORD = -14;
    /** The kinds a viewer may send: id, coins, shares. */
    static final long[][] KINDS = {{1, 100, 5}, {2, 500, 10}, {3, 1000, 20}};

    /** One envelope: who sent it where, its password, its shares (taken in order), who took which. */
    static final class Envelope {
        final long id;
        final Store.User sender;
        final Store.Room room;
        final String password;
        final long coins;
        final List<Long> shares = new ArrayList<>();
        final List<long[]> taken = new ArrayList<>();
        final long sentAt;

        Envelope(long id, Store.User sender, Store.Room room, String password, long coins, long sentAt) {
            this.id = id;
            this.sender = sender;
            this.room = room;
            this.password = password;
            this.coins = coins;
            this.sentAt = sentAt;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private RedEnvelopes() {
    }

    /** The live config's red_envelopes block. */
    static JsonObject config() {
        JsonObject o = new JsonObject();
        o.addProperty("position", "top-right");
        o.addProperty("globalMinCoin", KINDS[0][1]);
        o.addProperty("minPrecent", 10);
        JsonArray items = new JsonArray();
        for (long[] kind : KINDS) {
            JsonObject item = new JsonObject();
            item.addProperty("id", kind[0]);
            item.addProperty("coin", kind[1]);
            item.addProperty("size", kind[2]);
            items.add(item);
        }
        o.add("items", items);
        JsonArray templates = new JsonArray();
        templates.add("Happy new year");
        templates.add("Thanks for watching");
        o.add("templates", templates);
        return o;
    }

    /** Handles a signed-in sender's red envelope frame; true when it is dealt with here. */
    static boolean onFrame(RoomSockets sockets, Store store, WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame, JsonObject m) {
        if (type == SEND) {
            long[] kind = null;
            for (long[] k : KINDS) {
                if (k[0] == GiftRules.longOf(m, "ii")) {
                    kind = k;
                }
            }
            String password = m.has("p") && m.get("p").isJsonPrimitive() ? m.get("p").getAsString().trim() : "";
            if (kind == null || password.isEmpty()) {
                RoomSockets.refuse(conn, frame, GiftRules.NO_SUCH_GIFT, "choose an envelope and write its password");
                return true;
            }
            if (!GiftRules.charge(store, conn, frame, peer.user, kind[1], false)) {
                return true;
            }
            Map<Long, Envelope> all = store.redEnvelopes;
            Envelope envelope = new Envelope(all.size() + 1, peer.user, peer.room, password, kind[1], System.currentTimeMillis());
            envelope.shares.addAll(split(kind[1], (int) kind[2]));
            all.put(envelope.id, envelope);
            conn.send(GiftRules.balance(peer.user).toString());
            sockets.relay(peer.room, p -> openEnvelopes(store, peer.room, p.user).toString());
            return true;
        }
        if (type == GRAB || type == UNFOLD) {
            Envelope envelope = store.redEnvelopes.get(GiftRules.longOf(m, "i"));
            if (envelope == null || envelope.room.id != peer.room.id) {
                RoomSockets.refuse(conn, frame, GiftRules.NO_SUCH_GIFT, "no such red envelope");
                return true;
            }
            String password = m.has("p") && m.get("p").isJsonPrimitive() ? m.get("p").getAsString().trim() : "";
            if (type == GRAB && !envelope.password.equals(password)) {
                RoomSockets.refuse(conn, frame, WRONG_PASSWORD, "wrong password");
                return true;
            }
            long got = 0;
            synchronized (envelope) {
                boolean already = envelope.taken.stream().anyMatch(t -> t[0] == peer.user.id);
                if (!already && envelope.taken.size() < envelope.shares.size()) {
                    got = envelope.shares.get(envelope.taken.size());
                    envelope.taken.add(new long[]{peer.user.id, got, System.currentTimeMillis()});
                }
            }
            synchronized (store) {
                peer.user.coin += got;
            }
            JsonObject result = new JsonObject();
            result.addProperty("i", envelope.id);
            if (type == GRAB) {
                result.addProperty("c", got);
            } else {
                result.addProperty("r", got);
            }
            conn.send(RoomSockets.envelope(type == GRAB ? GRABBED : UNFOLD, result).toString());
            conn.send(GiftRules.balance(peer.user).toString());
            sockets.relay(peer.room, p -> openEnvelopes(store, peer.room, p.user).toString());
            return true;
        }
        return false;
    }

    /** coins in size random shares, each at least 1, summing to coins. */
    static List<Long> split(long coins, int size) {
        List<Long> shares = new ArrayList<>();
        long left = coins;
        for (int i = size; i > 1; i--) {
            long most = left - (i - 1);
            long share = 1 + (long) (RANDOM.nextDouble() * Math.min(most, 2 * left / i));
            share = Math.min(share, most);
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    /** 98: the room's envelopes with shares left that viewer (null: a guest) has not taken (ei: i id, l seconds until it opens), the first one's sender (u) and words (m). */
    static JsonObject openEnvelopes(Store store, Store.Room room, Store.User viewer) {
        JsonArray list = new JsonArray();
        JsonObject m = new JsonObject();
        for (Envelope e : new java.util.TreeMap<>(store.redEnvelopes).values()) {
            if (e.room.id == room.id && e.taken.size() < e.shares.size()
                    && (viewer == null || e.taken.stream().noneMatch(t -> t[0] == viewer.id))) {
                JsonObject o = new JsonObject();
                o.addProperty("i", e.id);
                o.addProperty("l", 0);
                list.add(o);
                if (!m.has("u")) {
                    // The first envelope's sender and words (its password) head the grab dialog.
                    m.add("u", RoomSockets.userInfo(e.sender));
                    m.addProperty("m", e.password);
                }
            }
        }
        m.add("ei", list);
        return RoomSockets.envelope(OPEN_ENVELOPES, m);
    }

    /** LIVE_RED_ENVELOPES_RECORD (id, count): items, who took which share; info, the envelope. */
    static JsonObject record(Store store, ApiServer.Call c) {
        Envelope envelope = store.redEnvelopes.get(c.longParam("id"));
        if (envelope == null) {
            throw new Store.Refusal(-10, "no such red envelope");
        }
        JsonArray items = new JsonArray();
        JsonObject info = new JsonObject();
        synchronized (envelope) {
            for (long[] t : envelope.taken) {
                Store.User user = store.user(t[0]);
                JsonObject o = new JsonObject();
                o.addProperty("id", envelope.id);
                o.addProperty("coin", t[1]);
                o.addProperty("userId", user.id);
                o.addProperty("source", user.origin);
                o.addProperty("createAt", t[2] / 1000);
                o.add("user", RoomSockets.userInfo(user));
                items.add(o);
            }
            info.addProperty("id", envelope.id);
            info.addProperty("coin", envelope.coins);
            info.addProperty("count", envelope.shares.size());
            info.addProperty("foldCount", envelope.taken.size());
            info.addProperty("userId", envelope.sender.id);
            info.addProperty("source", envelope.sender.origin);
            info.addProperty("createAt", envelope.sentAt / 1000);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.add("info", info);
        return reply;
    }
}
