package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * The room socket's rules for a voice room's seats. Seat 0 is the emcee's: the anchor or an emcee
 * the anchor named (205) takes it; a viewer asks for a seat (203), which the emcee in seat 0
 * hears and grants (203 with the viewer's id), or takes it at once when nobody hosts; a seated
 * user moves, leaves (204) or is taken off by the emcee, mutes (206); the emcee invites a user
 * to a seat (212), who accepts with 212 of their own. After each change the room hears the seats
 * (211); a new socket hears them when it joins.
 */
final class VoiceRules {
    static final int REQUEST = 203;
    static final int LEAVE = 204;
    static final int SET_EMCEE = 205;
    static final int MUTE = 206;
    static final int SEATS = 211;
    static final int INVITE = 212;
    /** Seconds the emcee has to answer a request. */
    static final int ANSWER_SECONDS = 20;

    private final RoomSockets sockets;
    private final Store store;

    VoiceRules(RoomSockets sockets, Store store) {
        this.sockets = sockets;
        this.store = store;
    }

    /** The voice room's live, or null for another room. */
    Store.Live voice(Store.Room room) {
        Store.Live live = store.lives.get(room.id);
        return live != null && live.voice ? live : null;
    }

    void onJoin(WebSocket conn, Store.Room room) {
        Store.Live live = voice(room);
        if (live != null) {
            conn.send(seats(live).toString());
        }
    }

    /** Handles a seat frame of a voice room; true when dealt with here (not relayed). */
    boolean handle(WebSocket conn, RoomSockets.Peer peer, int type, JsonObject frame, JsonObject m) {
        Store.Live live = voice(peer.room);
        if (live == null || type < REQUEST || type > INVITE) {
            return false;
        }
        long me = peer.user.id;
        String refused = null;
        synchronized (live) {
            boolean host = me == peer.room.anchorId || live.emcees.contains(me);
            boolean emcee = live.seats[0] == me || me == peer.room.anchorId;
            int pos = m.has("i") ? m.get("i").getAsInt() : -1;
            if (type == REQUEST) {
                long who = m.has("u") ? m.get("u").getAsLong() : 0;
                if (pos < 0 || pos >= live.seats.length || live.seats[pos] != 0) {
                    refused = "这个麦位不能上";
                } else if (who != 0 && who != me) {
                    if (!emcee) {
                        refused = "只有主持可以同意上麦";
                    } else {
                        seat(live, who, pos);
                    }
                } else if (pos == 0 ? host : (seatOf(live, me) >= 0 || live.seats[0] == 0)) {
                    seat(live, me, pos);
                } else if (pos == 0) {
                    refused = "只有主持可以上主持麦";
                } else {
                    JsonObject ask = new JsonObject();
                    ask.addProperty("i", pos);
                    ask.addProperty("r", true);
                    ask.addProperty("u", me);
                    ask.addProperty("s", peer.user.origin);
                    ask.add("us", RoomSockets.userInfo(peer.user));
                    ask.addProperty("t", ANSWER_SECONDS);
                    sockets.sendTo(peer.room, live.seats[0], RoomSockets.envelope(REQUEST, ask).toString());
                    return true;
                }
            } else if (type == LEAVE) {
                if (pos < 0 || pos >= live.seats.length || live.seats[pos] == 0 || (live.seats[pos] != me && !emcee)) {
                    refused = "不能让这个麦位下麦";
                } else {
                    live.seats[pos] = 0;
                    live.muted[pos] = false;
                }
            } else if (type == SET_EMCEE) {
                if (me != peer.room.anchorId) {
                    refused = "只有房主可以设置主持";
                } else {
                    long who = m.get("t").getAsLong();
                    if (m.get("set").getAsInt() == 1) {
                        live.emcees.add(who);
                    } else {
                        live.emcees.remove(who);
                    }
                    return false;
                }
            } else if (type == MUTE) {
                if (pos < 0 || pos >= live.seats.length || live.seats[pos] == 0 || (live.seats[pos] != me && !emcee)) {
                    refused = "不能设置这个麦位";
                } else {
                    live.muted[pos] = m.get("f").getAsInt() == 1;
                }
            } else if (type == INVITE) {
                long who = m.get("u").getAsLong();
                if (who == me) {
                    Integer seat = live.invited.remove(me);
                    int free = seat != null && live.seats[seat] == 0 ? seat : freeSeat(live);
                    if (seat == null || free < 0) {
                        refused = seat == null ? "没有被邀请上麦" : "麦位已满";
                    } else {
                        seat(live, me, free);
                    }
                } else if (!emcee) {
                    refused = "只有主持可以邀请上麦";
                } else {
                    int seat = m.has("ivt") && m.get("ivt").getAsInt() > 0 && m.get("ivt").getAsInt() < live.seats.length ? m.get("ivt").getAsInt() : freeSeat(live);
                    live.invited.put(who, seat);
                    JsonObject invite = new JsonObject();
                    invite.addProperty("ivt", seat);
                    invite.addProperty("u", who);
                    invite.addProperty("s", m.get("s").getAsLong());
                    sockets.sendTo(peer.room, who, RoomSockets.envelope(INVITE, invite).toString());
                    return true;
                }
            } else {
                return false;
            }
        }
        if (refused != null) {
            RoomSockets.refuse(conn, frame, RoomSockets.NOT_ALLOWED, refused);
        } else {
            sockets.relay(peer.room, seats(live).toString());
        }
        return true;
    }

    /** Seats who at pos, leaving the seat they had. */
    private static void seat(Store.Live live, long who, int pos) {
        int old = seatOf(live, who);
        if (old >= 0) {
            live.seats[old] = 0;
            live.muted[old] = false;
        }
        live.seats[pos] = who;
        live.invited.remove(who);
    }

    private static int seatOf(Store.Live live, long who) {
        for (int i = 0; i < live.seats.length; i++) {
            if (live.seats[i] == who) {
                return i;
            }
        }
        return -1;
    }

    private static int freeSeat(Store.Live live) {
        for (int i = 1; i < live.seats.length; i++) {
            if (live.seats[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /** 211: ms, the seats in order, each {d id, s source, u user, m 1 when muted, c} or null. */
    private JsonObject seats(Store.Live live) {
        JsonArray ms = new JsonArray();
        synchronized (live) {
            for (int i = 0; i < live.seats.length; i++) {
                Store.User user = live.seats[i] != 0 ? store.user(live.seats[i]) : null;
                if (user == null) {
                    ms.add(JsonNull.INSTANCE);
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("d", user.id);
                o.addProperty("s", user.origin);
                o.add("u", RoomSockets.userInfo(user));
                o.addProperty("m", live.muted[i] ? 1 : 0);
                o.addProperty("c", user.giftsReceived);
                ms.add(o);
            }
        }
        JsonObject m = new JsonObject();
        m.add("ms", ms);
        return RoomSockets.envelope(SEATS, m);
    }
}
