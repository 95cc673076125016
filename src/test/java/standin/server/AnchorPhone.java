package standin.server;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other side of a call in the job tests: the anchor's phone on its call room's socket
 * (/access1v1, signed as the app signs it), keeping the frames it receives.
 */
public final class AnchorPhone extends WebSocketClient {
    public final List<String> received = new CopyOnWriteArrayList<>();

    private AnchorPhone(URI uri) {
        super(uri);
    }

    /** Connects anchor's phone to its call room on server. */
    public static AnchorPhone connect(StandInServer server, Store.User anchor, Store.Room room) throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("room_id", String.valueOf(room.id));
        params.put("source", String.valueOf(anchor.origin));
        params.put("source_id", String.valueOf(anchor.id));
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", UrlSigner.sign(params, UrlSigner.DEFAULT_LIVE_SALT));
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        AnchorPhone phone = new AnchorPhone(URI.create("wss://" + server.socketAddress() + "/access1v1" + query));
        phone.setSocketFactory(server.tls().clientContext().getSocketFactory());
        if (!phone.connectBlocking()) {
            throw new IllegalStateException("the anchor's socket was refused");
        }
        return phone;
    }

    /** Sets how long a call minute lasts. */
    public static void minuteOf(long ms) {
        CallRules.minuteMs = ms;
    }

    /** Whether a call frame (122) with state p has arrived. */
    public boolean heard(int p) {
        for (String frame : received) {
            if (frame.contains("\"p\":122") && frame.contains("\"m\":{\"p\":" + p + ",")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
