package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * The room sockets' coin rules: a gift (6, or 56 to everyone on the mics) is priced from the
 * live config's gifts, refused with 9 / -2 when the sender's coins (m.p 0) or package coins (m.p
 * 1) are short, else debited from the sender and credited to the receiver (m.t, the anchor when
 * none), moving the room's counters (19); the relayed gift's sender (m.u) carries its experience
 * after the gift (e, and fe the level needs, as USER_EXP tells them); a paid barrage (24)
 * costs its kind's price. The sender
 * gets its new balance in a 14 (c coins, p package coins), and the room hears a 23 (m.u) when
 * the gift raises the sender's level; a free gift uses up the ones the sender
 * collected ({@link FreeGifts}). Other rooms' rules (voice rooms, calls)
 * use {@link #charge} and {@link #balance}.
 */
final class GiftRules {
    static final int GIFT = 6;
    static final int GIFT_SEND_ALL = 56;
    static final int BARRAGE = 24;
    static final int BALANCE = 14;
    /** The room hears a sender's new level (m.u) when gifts raise it. */
    static final int LEVEL_UP = 23;
    /** The app's "coins short" code: it opens the pay prompt. */
    static final int COINS_SHORT = -2;
    static final int NO_SUCH_GIFT = -10;

    private GiftRules() {
    }

    /**
     * Handles a gift or barrage frame of a signed-in sender (i, o and m.u already filled in).
     * Returns true when the frame was answered here (relayed or refused); false leaves it to the
     * plain relay.
     */
    static boolean onFrame(RoomSockets sockets, Store store, WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame, JsonObject m) {
        if (type == GIFT || type == GIFT_SEND_ALL) {
            Store.Gift gift = store.gifts.get(m.has("g") && m.get("g").isJsonObject() ? longOf(m.getAsJsonObject("g"), "i") : 0);
            long count = Math.max(1, longOf(m, "n"));
            if (gift == null) {
                RoomSockets.refuse(conn, frame, NO_SUCH_GIFT, "no such gift");
                return true;
            }
            long receiverId = type == GIFT && longOf(m, "t") > 0 ? longOf(m, "t") : peer.room.anchorId;
            Store.User receiver = store.user(longOf(m, "s") > 0 ? longOf(m, "s") : Store.ORIGIN, receiverId);
            if (receiver == null) {
                RoomSockets.refuse(conn, frame, NO_SUCH_GIFT, "no such receiver");
                return true;
            }
            boolean free = gift.id == store.freeGiftId;
            if (free ? !FreeGifts.use(store, conn, frame, peer.user, count) : !charge(store, conn, frame, peer.user, gift.price * count, longOf(m, "p") == 1)) {
                return true;
            }
            int level = peer.user.level;
            store.live.recordGift(peer.user, receiver, gift.price * count, System.currentTimeMillis());
            int[] exp = store.live.userLevel(peer.user.id);
            m.getAsJsonObject("u").addProperty("e", exp[1]);
            m.getAsJsonObject("u").addProperty("fe", exp[2]);
            synchronized (store) {
                receiver.giftsReceived += gift.price * count;
                receiver.giftsReceivedThisWeek += gift.price * count;
            }
            synchronized (peer.room) {
                peer.room.giftCount += count;
                peer.room.giftTotal += gift.price * count;
            }
            sockets.pkRules.onGift(peer.room, peer.user, gift.price * count);
            m.addProperty("c", count);
            m.addProperty("t", receiver.id);
            sockets.relay(peer.room, frame.toString());
            BigGiftBoxes.onGift(sockets, store, peer, gift, count);
            WeekStars.onGift(sockets, store, peer.room, receiver, gift, gift.price * count);
            conn.send((free ? FreeGifts.held(store, peer.user) : balance(peer.user)).toString());
            sockets.relay(peer.room, sockets.roomData(peer.room).toString());
            if (peer.user.level > level) {
                JsonObject up = new JsonObject();
                up.add("u", RoomSockets.userInfo(peer.user));
                JsonObject levelUp = RoomSockets.envelope(LEVEL_UP, up);
                levelUp.addProperty("i", peer.user.id);
                levelUp.addProperty("o", peer.user.origin);
                sockets.relay(peer.room, levelUp.toString());
            }
            return true;
        }
        if (type == BARRAGE && m.has("t")) {
            Store.Barrage barrage = null;
            for (Store.Barrage b : store.barrages) {
                if (m.has("c") && b.type.equals(m.get("c").getAsString())) {
                    barrage = b;
                }
            }
            if (barrage == null) {
                RoomSockets.refuse(conn, frame, NO_SUCH_GIFT, "no such barrage");
                return true;
            }
            if (!charge(store, conn, frame, peer.user, barrage.price, false)) {
                return true;
            }
            m.addProperty("p", barrage.price);
            // The room reads the line as c and its kind as t (the sender sent them the other way round).
            com.google.gson.JsonElement text = m.get("t");
            m.addProperty("t", barrage.type);
            m.add("c", text);
            sockets.relay(peer.room, frame.toString());
            conn.send(balance(peer.user).toString());
            return true;
        }
        return false;
    }

    /**
     * Debits price from the user's coins (or package coins); when they are short, refuses the
     * frame with 9 / -2 on conn and returns false.
     */
    static boolean charge(Store store, WebSocket conn, JsonObject frame, Store.User user, long price, boolean packageCoins) {
        synchronized (store) {
            long have = packageCoins ? user.packageCoin : user.coin;
            if (have >= price) {
                if (packageCoins) {
                    user.packageCoin -= price;
                } else {
                    user.coin -= price;
                }
                return true;
            }
        }
        RoomSockets.refuse(conn, frame, COINS_SHORT, "not enough coins, please top up");
        return false;
    }

    /** 14: the user's balance, c coins and p package coins. */
    static JsonObject balance(Store.User user) {
        JsonObject m = new JsonObject();
        m.addProperty("c", user.coin);
        m.addProperty("p", user.packageCoin);
        return RoomSockets.envelope(BALANCE, m);
    }

    static long longOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0;
        } catch (NumberFormatException notANumber) {
            return 0;
        }
    }
}
