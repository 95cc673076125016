package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The room's big gift box: a magic box (the live config's gift type 10) sent in a room, once
 * paid by {@link GiftRules}, puts a box there (118 to the room; 119 when more are added to the box
 * still waiting, its count c grown). When {@code store.bigGiftBoxWaitSeconds} are over the box is
 * opened (131) with what it held: the boxes' value (already credited to the receiver) in one kind
 * of the catalogue's gifts, drawn at random among those it pays for.
 */
final class BigGiftBoxes {
    static final int MAGIC_BOX = 10;
    static final int SHOWN = 118;
    static final int ADDED = 119;
    static final int OPENED = 131;
    private static final ScheduledExecutorService OPENER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "big-gift-boxes");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicLong IDS = new AtomicLong();

    /** A box waiting in a room: its id, the gift, how many were sent, by whom, and their value. */
    static final class Box {
        final long id;
        final Store.Gift gift;
        long count;
        long value;
        String senders = "";

        Box(long id, Store.Gift gift) {
            this.id = id;
            this.gift = gift;
        }
    }

    private BigGiftBoxes() {
    }

    /** After a paid gift: a magic box is added to the room's box, which is shown (and opened later). */
    static void onGift(RoomSockets sockets, Store store, RoomSockets.Peer peer, Store.Gift gift, long count) {
        if (gift.type != MAGIC_BOX) {
            return;
        }
        Box box;
        boolean added;
        synchronized (store.bigGiftBoxes) {
            box = store.bigGiftBoxes.get(peer.room.id);
            added = box != null;
            if (box == null) {
                box = new Box(IDS.incrementAndGet(), gift);
                store.bigGiftBoxes.put(peer.room.id, box);
                OPENER.schedule(() -> open(sockets, store, peer.room), store.bigGiftBoxWaitSeconds, TimeUnit.SECONDS);
            }
            box.count += count;
            box.value += gift.price * count;
            if (!box.senders.contains(peer.user.name)) {
                box.senders += (box.senders.isEmpty() ? "" : ", ") + peer.user.name;
            }
            sockets.relay(peer.room, RoomSockets.envelope(added ? ADDED : SHOWN, info(box, box.senders + " x" + box.count)).toString());
        }
    }

    /** Opens the room's box: 131 with one kind of gift worth its value. */
    private static void open(RoomSockets sockets, Store store, Store.Room room) {
        Box box;
        synchronized (store.bigGiftBoxes) {
            box = store.bigGiftBoxes.remove(room.id);
        }
        if (box == null) {
            return;
        }
        List<Store.Gift> kinds = new ArrayList<>();
        for (Store.Gift g : store.gifts.values()) {
            if (g.type == 0 && g.price > 0 && g.price <= box.value && g.id != store.freeGiftId) {
                kinds.add(g);
            }
        }
        String held = box.value + " coins";
        if (!kinds.isEmpty()) {
            Store.Gift drawn = kinds.get(ThreadLocalRandom.current().nextInt(kinds.size()));
            held = drawn.name + " x" + box.value / drawn.price;
        }
        sockets.relay(room, RoomSockets.envelope(OPENED, info(box, held)).toString());
    }

    /** The box as the app's BoxInfo reads it: r the box, i the gift, n its name, d what it says, p its picture, c the count. */
    private static JsonObject info(Box box, String desc) {
        JsonObject m = new JsonObject();
        m.addProperty("r", box.id);
        m.addProperty("i", box.gift.id);
        m.addProperty("n", box.gift.name);
        m.addProperty("d", desc);
        m.addProperty("p", "");
        m.addProperty("c", box.count);
        return m;
    }
}
