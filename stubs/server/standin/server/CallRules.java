package standin.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The one-to-one call on the /access1v1 socket, as the app's frames read it: a dial (121 with
 * m.p 1 from the user, 5 from the anchor) rings both sides (122 with p 1/9 to the dialler, 2/10
 * to the other, t the seconds it rings); an accept (3 or 6) connects both (p 3); a close (2) ends
 * it for both (p 4 while ringing, a refusal when the rung side closes, p 5 once connected, with its minutes and gifts); a reconnect (4)
 * resends the state of a call there is. Connected, the caller pays the anchor's price each minute (the first on
 * connecting): the anchor is credited, the caller gets its balance (14) and a charge notice (p 11),
 * an alert (p 8) when one minute is left, and the call ends when the coins run out. The
 * heartbeat's answer reports the room's call status (0 none, 2 ringing, 3 connected, 4 ended).
 * During a call either side may ask for a truth question (123, m.p 1) or a dare (m.p 2): both
 * sides get one (124: p, q the question, o 1).
 */
final class CallRules {
    static final int DIAL = 121;
    static final int ALERT = 122;
    static final int RING_SECONDS = 30;
    static final int GAME = 123;
    static final int GAME_QUESTION = 124;
    /** The questions of truth (1) and dare (2), handed out in turn. */
    static final String[][] QUESTIONS = {{}, {"你最近一次心动是什么时候？", "你做过最勇敢的事是什么？", "你最想去哪里旅行？"},
            {"唱一首歌的副歌", "模仿一种动物的叫声", "做一个鬼脸"}};
    /** A call minute (shorter in tests). */
    static volatile long minuteMs = 60_000;

    /** A call in a room: who pays, since when, how many minutes charged. */
    static final class Call {
        final long roundId;
        final Store.User caller;
        final Store.User anchor;
        final boolean anchorDialled;
        final int callType;
        long connectedAt;
        int minutes;
        /** Game questions asked so far. */
        int questions;
        ScheduledFuture<?> charging;

        Call(long roundId, Store.User caller, Store.User anchor, boolean anchorDialled, int callType) {
            this.roundId = roundId;
            this.caller = caller;
            this.anchor = anchor;
            this.anchorDialled = anchorDialled;
            this.callType = callType;
        }
    }

    private final RoomSockets sockets;
    private final Store store;
    private final Map<Long, Call> calls = new ConcurrentHashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "call-minutes");
        t.setDaemon(true);
        return t;
    });
    private long nextRound = System.currentTimeMillis() / 1000;

    CallRules(RoomSockets sockets, Store store) {
        this.sockets = sockets;
        this.store = store;
    }

    /** Handles a 121 frame of a call room; false leaves other frames to the other rules. */
    boolean handle(WebSocket conn, RoomSockets.Peer peer, int type, JsonObject m) {
        if (type == GAME && peer.room.kind.equals("1v1")) {
            game(peer.room, (int) GiftRules.longOf(m, "p"));
            return true;
        }
        if (type != DIAL || !peer.room.kind.equals("1v1")) {
            return false;
        }
        int p = (int) GiftRules.longOf(m, "p");
        Store.Room room = peer.room;
        synchronized (room) {
            Call call = calls.get(room.id);
            if (p == 1 || p == 5) {
                dial(conn, peer, p == 5, m, call);
            } else if ((p == 3 || p == 6) && call != null && room.callStatus == 2) {
                room.callStatus = 3;
                call.connectedAt = System.currentTimeMillis();
                LiveState.Ovo ovo = ovo(call.anchor.id);
                ovo.calls++;
                sockets.relay(room, alert(call, 3).toString());
                charge(room, call);
                call.charging = clock.scheduleAtFixedRate(() -> {
                    synchronized (room) {
                        if (calls.get(room.id) == call && room.callStatus == 3) {
                            charge(room, call);
                        }
                    }
                }, minuteMs, minuteMs, TimeUnit.MILLISECONDS);
            } else if (p == 2 && call != null) {
                boolean rung = stateFor(peer, call) == 2 || stateFor(peer, call) == 10;
                end(room, call, room.callStatus == 3 ? "通话结束" : rung ? "对方拒绝了你的通话" : "通话已取消");
            } else if (p == 4 && call != null) {
                // (with no call there is nothing to resend: an anchor coming online keeps waiting)
                conn.send(alert(call, stateFor(peer, call)).toString());
            }
        }
        return true;
    }

    /** A question of the game asked for (1 truth, 2 dare) to both sides of a connected call. */
    private void game(Store.Room room, int kind) {
        synchronized (room) {
            Call call = calls.get(room.id);
            if (call == null || room.callStatus != 3 || kind < 1 || kind >= QUESTIONS.length) {
                return; // only during a call
            }
            JsonObject m = new JsonObject();
            m.addProperty("p", kind);
            m.addProperty("q", QUESTIONS[kind][call.questions++ % QUESTIONS[kind].length]);
            m.addProperty("o", 1);
            sockets.relay(room, RoomSockets.envelope(GAME_QUESTION, m).toString());
        }
    }

    private LiveState.Ovo ovo(long user) {
        synchronized (store.live) {
            return store.live.ovo.computeIfAbsent(user, k -> new LiveState.Ovo());
        }
    }

    private void dial(WebSocket conn, RoomSockets.Peer peer, boolean byAnchor, JsonObject m, Call current) {
        Store.Room room = peer.room;
        Store.User anchor = store.user(room.anchorId);
        Store.User caller = byAnchor ? store.user(Store.ORIGIN, GiftRules.longOf(m, "a")) : peer.user;
        if (current != null && (room.callStatus == 2 || room.callStatus == 3)) {
            conn.send(idle(4, "对方正在通话中").toString());
            return;
        }
        if (caller == null || caller.id == anchor.id) {
            conn.send(idle(4, "无法呼叫").toString());
            return;
        }
        if (caller.coin < ovo(anchor.id).price) {
            conn.send(idle(4, "余额不足，请先充值").toString());
            return;
        }
        Call call = new Call(++nextRound, caller, anchor, byAnchor, (int) GiftRules.longOf(m, "t"));
        calls.put(room.id, call);
        room.callStatus = 2;
        // the dialler hears it ring, the other side is rung
        conn.send(alert(call, byAnchor ? 9 : 1).toString());
        for (WebSocket other : sockets.socketsOf(room)) {
            if (other != conn) {
                other.send(alert(call, byAnchor ? 10 : 2).toString());
            }
        }
        clock.schedule(() -> {
            synchronized (room) {
                if (calls.get(room.id) == call && room.callStatus == 2) {
                    end(room, call, "无人接听");
                }
            }
        }, RING_SECONDS, TimeUnit.SECONDS);
    }

    /** The state a side sees: its ringing state while ringing, else connected (3) or ended (4). */
    private static int stateFor(RoomSockets.Peer peer, Call call) {
        if (peer.room.callStatus == 2) {
            boolean dialler = (peer.user != null && peer.user.id == call.anchor.id) == call.anchorDialled;
            return call.anchorDialled ? (dialler ? 9 : 10) : (dialler ? 1 : 2);
        }
        return peer.room.callStatus == 3 ? 3 : 4;
    }

    /** One minute: the caller pays the anchor; too few coins end the call. */
    private void charge(Store.Room room, Call call) {
        long price = ovo(call.anchor.id).price;
        boolean paid;
        synchronized (store) {
            paid = call.caller.coin >= price;
            if (paid) {
                call.caller.coin -= price;
                call.anchor.giftsReceived += price;
            }
        }
        if (!paid) {
            end(room, call, "余额不足，通话结束");
            return;
        }
        call.minutes++;
        store.live.recordGift(call.caller, call.anchor, price, System.currentTimeMillis());
        sockets.relay(room, GiftRules.balance(call.caller).toString());
        sockets.relay(room, alert(call, 11).toString());
        if (call.caller.coin < 2 * price) {
            JsonObject warn = alert(call, 8);
            warn.getAsJsonObject("m").addProperty("b", 1);
            warn.getAsJsonObject("m").addProperty("t", (minuteMs + 999) / 1000);
            warn.getAsJsonObject("m").addProperty("z", "余额不足一分钟，请充值");
            sockets.relay(room, warn.toString());
        }
    }

    private void end(Store.Room room, Call call, String why) {
        boolean connected = room.callStatus == 3;
        room.callStatus = 4;
        calls.remove(room.id);
        if (call.charging != null) {
            call.charging.cancel(false);
        }
        JsonObject over = alert(call, connected ? 5 : 4);
        over.getAsJsonObject("m").addProperty("z", why);
        sockets.relay(room, over.toString());
    }

    /** A 122 of the call in state p: round, both sides, ring seconds or minutes talked. */
    private JsonObject alert(Call call, int p) {
        JsonObject m = new JsonObject();
        m.addProperty("p", p);
        m.addProperty("i", call.roundId);
        m.addProperty("c", call.anchor.id);
        m.addProperty("s", call.anchor.origin);
        m.addProperty("e", call.anchor.name);
        m.addProperty("r", call.anchor.headurl);
        m.addProperty("a", call.caller.id);
        m.addProperty("o", call.caller.origin);
        m.addProperty("n", call.caller.name);
        m.addProperty("v", call.caller.headurl);
        m.addProperty("d", call.callType);
        m.addProperty("t", p == 5 ? call.minutes * 60L : RING_SECONDS);
        m.addProperty("f", call.minutes * (long) ovo(call.anchor.id).price);
        return RoomSockets.envelope(ALERT, m);
    }

    private static JsonObject idle(int p, String... why) {
        JsonObject m = new JsonObject();
        m.addProperty("p", p);
        if (why.length > 0) {
            m.addProperty("z", why[0]);
        }
        return RoomSockets.envelope(ALERT, m);
    }
}
