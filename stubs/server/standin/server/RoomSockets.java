package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the backend's live-room socket servers. A room socket is opened at /access (live
 * rooms) or /access1v1 (one-to-one calls) with the URL the app signs (room_id, source, source_id
 * …); this server checks it, then relays every JSON text frame to every socket of the room with
 * the sender filled in (i, o and m.u), so the sender gets its own frame back with its
 * clientMessageId. It answers heartbeats, keeps the online list (type 22) and the room counters
 * (type 19) of each room, ends the live when its anchor sends type 12, and refuses (type 9) what a
 * guest or a viewer may not send. A socket it does not admit (bad signature, no such open room)
 * is answered with HTTP 403, which the app takes as "do not retry".
 */
public final class RoomSockets extends WebSocketServer {
    /** Frame types (p). */
    static final int ERROR = 9;
    static final int LOVE = 3;
    static final int CLOSE = 12;
    static final int ROOM_DATA = 19;
    static final int ONLINE_USERS = 22;
    static final int DIAL = 121;
    static final int DIAL_ALERT = 122;
    /** The room heartbeat: the type of LiveMessage.createHeartBeatMessage. */
    static final int HEARTBEAT = 0;
    /** DialMessage.HEART_BEAT: the 1v1 heartbeat, answered by 122 with the call status. */
    static final int DIAL_HEARTBEAT = 999;
    /** Error code of a frame sent without signing in (the app's "not logged in"). */
    static final int NOT_SIGNED_IN = -20;
    /** Error code of a frame the sender may not send (closing someone else's room). */
    static final int NOT_ALLOWED = -12;

    /** Who is on a socket: the room, and the user (null for a guest who has not signed in). */
    static final class Peer {
        final Store.Room room;
        final Store.User user;

        Peer(Store.Room room, Store.User user) {
            this.room = room;
            this.user = user;
        }
    }

    private final Store store;
    private final UrlSigner signer;
    private final Map<Long, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "room-counters");
        t.setDaemon(true);
        return t;
    });
    private volatile Runnable onStarted;
    private final AnchorRules anchorRules;
    private final CallRules callRules;
    final PkRules pkRules;

    RoomSockets(InetSocketAddress address, Store store, UrlSigner signer, SSLContext tls) {
        super(address, Collections.singletonList(new RefusingDraft()));
        this.store = store;
        this.signer = signer;
        anchorRules = new AnchorRules(this, store);
        callRules = new CallRules(this, store);
        pkRules = new PkRules(this, store);
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws org.java_websocket.exceptions.InvalidDataException {
        ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        String refusal = admit(conn, request.getResourceDescriptor());
        if (refusal != null) {
            builder.put(RefusingDraft.REFUSED, refusal);
            conn.setAttachment(refusal);
        }
        return builder;
    }

    /** Attaches the socket's Peer, or returns why it is refused. */
    private String admit(WebSocket conn, String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (!path.equals("/access") && !path.equals("/access1v1")) {
            return "no such socket " + path;
        }
        Map<String, String> params = Http.parseQuery(q < 0 ? "" : target.substring(q + 1));
        if (!signer.verify(params, signer.liveSalt)) {
            return "bad signature";
        }
        Store.Room room = store.room(Http.longParam(params, "room_id"));
        String kind = path.equals("/access") ? "live" : "1v1";
        if (room == null || !room.open || !room.kind.equals(kind)) {
            return "the room is closed";
        }
        Store.User user = store.user(Http.longParam(params, "source"), Http.longParam(params, "source_id"));
        conn.setAttachment(new Peer(room, user));
        return null;
    }

    /** Answers a refused handshake with a plain HTTP 403 instead of the switch to WebSocket. */
    private static final class RefusingDraft extends Draft_6455 {
        static final String REFUSED = "X-Refused";

        @Override
        public Draft copyInstance() {
            return new RefusingDraft();
        }

        @Override
        public List<ByteBuffer> createHandshake(Handshakedata data, boolean withContent) {
            if (data instanceof ServerHandshake && data.hasFieldValue(REFUSED)) {
                String reply = "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                return Collections.singletonList(ByteBuffer.wrap(reply.getBytes(StandardCharsets.US_ASCII)));
            }
            return super.createHandshake(data, withContent);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!(conn.getAttachment() instanceof Peer)) {
            conn.close(CloseFrame.POLICY_VALIDATION, conn.getAttachment());
            return;
        }
        Peer peer = conn.getAttachment();
        sockets.computeIfAbsent(peer.room.id, k -> new CopyOnWriteArraySet<>()).add(conn);
        sendRoomState(peer.room);
        anchorRules.onJoin(conn, peer);
        FreeGifts.onJoin(store, conn, peer);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (!(conn.getAttachment() instanceof Peer)) {
            return;
        }
        Peer peer = conn.getAttachment();
        Set<WebSocket> set = sockets.get(peer.room.id);
        if (set != null && set.remove(conn)) {
            sendRoomState(peer.room);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        if (!(conn.getAttachment() instanceof Peer)) {
            return;
        }
        Peer peer = conn.getAttachment();
        JsonObject frame;
        int type;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
            type = frame.has("p") ? frame.get("p").getAsInt() : HEARTBEAT;
        } catch (RuntimeException e) {
            return;
        }
        JsonObject m = frame.has("m") && frame.get("m").isJsonObject() ? frame.getAsJsonObject("m") : null;
        if (type == HEARTBEAT) {
            conn.send(frame.toString());
            return;
        }
        if (type == DIAL && m != null && m.has("p") && m.get("p").getAsInt() == DIAL_HEARTBEAT) {
            JsonObject alert = new JsonObject();
            alert.addProperty("p", DIAL_HEARTBEAT);
            alert.addProperty("j", peer.room.callStatus);
            conn.send(envelope(DIAL_ALERT, alert).toString());
            return;
        }
        if (peer.user == null) {
            refuse(conn, frame, NOT_SIGNED_IN, "sign in to take part");
            return;
        }
        if (type == CLOSE && peer.user.id != peer.room.anchorId) {
            refuse(conn, frame, NOT_ALLOWED, "only the anchor ends the live");
            return;
        }
        if (anchorRules.handle(conn, peer, type, frame)) {
            return;
        }
        frame.addProperty("i", peer.user.id);
        frame.addProperty("o", peer.user.origin);
        if (m == null) {
            m = new JsonObject();
            frame.add("m", m);
        }
        m.add("u", userInfo(peer.user));
        if (!frame.has("t")) {
            frame.addProperty("t", System.currentTimeMillis());
        }
        if (RoomRules.onFrame(this, store, conn, peer, type, frame, m) || GiftRules.onFrame(this, store, conn, peer, type, frame, m)
                || RedEnvelopes.onFrame(this, store, conn, peer, type, frame, m) || FreeGifts.onFrame(store, ticker, conn, peer, type, frame)
                || callRules.handle(conn, peer, type, m) || pkRules.handle(conn, peer, type, m)) {
            return;
        }
        relay(peer.room, frame.toString());
        if (type == LOVE) {
            synchronized (peer.room) {
                peer.room.likes += Math.max(1, m.has("l") && m.get("l").isJsonPrimitive() ? m.get("l").getAsInt() : 1);
            }
            relay(peer.room, roomData(peer.room).toString());
        } else if (type == CLOSE) {
            store.closeRoom(peer.room);
            closeRoom(peer.room);
        }
    }

    /** Type 9 to the sender alone, with the refused frame's clientMessageId. */
    static void refuse(WebSocket conn, JsonObject frame, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("e", code);
        error.addProperty("m", message);
        JsonObject reply = envelope(ERROR, error);
        if (frame.has("clientMessageId")) {
            reply.add("clientMessageId", frame.get("clientMessageId"));
        }
        conn.send(reply.toString());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            System.err.println("room sockets: " + ex);
        }
    }

    void setOnStart(Runnable onStarted) {
        this.onStarted = onStarted;
    }

    @Override
    public void onStart() {
        if (onStarted != null) {
            onStarted.run();
        }
        ticker.scheduleAtFixedRate(() -> {
            for (Long roomId : sockets.keySet()) {
                Store.Room room = store.room(roomId);
                if (room != null && !sockets.get(roomId).isEmpty()) {
                    relay(room, roomData(room).toString());
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        ticker.shutdownNow();
        super.stop(timeout);
    }

    /** The sockets open in a room. */
    Set<WebSocket> socketsOf(Store.Room room) {
        return sockets.getOrDefault(room.id, Collections.emptySet());
    }

    /** Sends text to every socket of the room; one that closes meanwhile is passed over (a minute's charge goes on to the others). */
    void relay(Store.Room room, String text) {
        relay(room, peer -> text);
    }

    /** As {@link #relay(Store.Room, String)}, each socket's text made for its peer. */
    void relay(Store.Room room, java.util.function.Function<Peer, String> text) {
        Set<WebSocket> set = sockets.get(room.id);
        if (set != null) {
            for (WebSocket socket : set) {
                try {
                    if (socket.isOpen()) {
                        socket.send(text.apply(socket.getAttachment()));
                    }
                } catch (WebsocketNotConnectedException closed) {
                    // it closed after isOpen: its onClose takes it out of the room
                }
            }
        }
    }

    /** Sends text to the sockets of one user in the room. */
    void sendTo(Store.Room room, long userId, String text) {
        Set<WebSocket> set = sockets.get(room.id);
        if (set != null) {
            for (WebSocket socket : set) {
                Peer peer = socket.getAttachment();
                if (socket.isOpen() && peer.user != null && peer.user.id == userId) {
                    socket.send(text);
                }
            }
        }
    }

    /** Closes every socket of the room (the live has ended). */
    void closeRoom(Store.Room room) {
        Set<WebSocket> set = sockets.remove(room.id);
        if (set != null) {
            for (WebSocket socket : set) {
                socket.close(CloseFrame.NORMAL, "the live has ended");
            }
        }
    }

    private void sendRoomState(Store.Room room) {
        relay(room, onlineUsers(room).toString());
        relay(room, roomData(room).toString());
    }

    /** The signed-in viewers of a room (not the anchor), each once, in the order they came. */
    private List<Store.User> viewers(Store.Room room) {
        List<Store.User> list = new ArrayList<>();
        Set<WebSocket> set = sockets.get(room.id);
        if (set != null) {
            for (WebSocket socket : set) {
                Peer peer = socket.getAttachment();
                if (peer.user != null && peer.user.id != room.anchorId && !list.contains(peer.user)) {
                    list.add(peer.user);
                }
            }
        }
        return list;
    }

    int onlineCount(Store.Room room) {
        int guests = 0;
        Set<WebSocket> set = sockets.get(room.id);
        if (set != null) {
            for (WebSocket socket : set) {
                if (((Peer) socket.getAttachment()).user == null) {
                    guests++;
                }
            }
        }
        return viewers(room).size() + guests;
    }

    /** Type 22: the online list, which replaces the app's. */
    JsonObject onlineUsers(Store.Room room) {
        JsonArray list = new JsonArray();
        for (Store.User user : viewers(room)) {
            JsonObject o = new JsonObject();
            o.addProperty("i", user.id);
            o.addProperty("s", user.origin);
            o.addProperty("a", user.headurl);
            o.addProperty("ms", 0);
            list.add(o);
        }
        JsonObject m = new JsonObject();
        m.add("r", list);
        return envelope(ONLINE_USERS, m);
    }

    /**
     * Type 19: i online, c gifts, d duration (s), v likes, p gift total of this live; g and w the
     * gifts the anchor has received in all and this week.
     */
    JsonObject roomData(Store.Room room) {
        JsonObject m = new JsonObject();
        Store.User anchor = store.user(room.anchorId);
        synchronized (room) {
            m.addProperty("i", onlineCount(room));
            m.addProperty("c", room.giftCount);
            m.addProperty("d", (System.currentTimeMillis() - room.startedAt) / 1000);
            m.addProperty("v", room.likes);
            m.addProperty("p", room.giftTotal);
            m.addProperty("g", anchor != null ? anchor.giftsReceived : 0);
            m.addProperty("w", anchor != null ? anchor.giftsReceivedThisWeek : 0);
        }
        return envelope(ROOM_DATA, m);
    }

    /**
     * A frame from the server itself. Its clientMessageId is 0, which no client uses (they send
     * the time), so it never takes a sent frame's place in the app's queue of unechoed frames.
     */
    static JsonObject envelope(int type, JsonElement m) {
        JsonObject frame = new JsonObject();
        frame.addProperty("p", type);
        frame.addProperty("i", 0);
        frame.addProperty("o", 0);
        frame.addProperty("t", System.currentTimeMillis());
        frame.addProperty("clientMessageId", 0);
        frame.add("m", m);
        return frame;
    }

    /** The sender as the app's UserInfo reads it (i, n, a, l, or). */
    static JsonObject userInfo(Store.User user) {
        JsonObject u = new JsonObject();
        u.addProperty("i", user.id);
        u.addProperty("n", user.name);
        u.addProperty("a", user.headurl);
        u.addProperty("l", user.level);
        u.addProperty("or", user.origin);
        return u;
    }
}
