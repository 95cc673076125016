/*
 * Keeps one live OkHttp WebSocket at a time in mWebSocket: connect replaces it, and each
 * SocketListener callback first compares its socket with mWebSocket, so events from a replaced or
 * closed socket are dropped. Callbacks run on OkHttp threads, where they update the two volatile
 * flags, then post listener calls to mHandler. The heartbeat is one self-rescheduling Runnable:
 * onOpen starts it, and it stops once mConnected is false or its callback is removed. sendMessage
 * works only between onOpen and a close, failure or disconnect.
 */
package qsbk.app.core.utils.websocket;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.util.Logger;

/**
 * A room socket: connects to a WebSocket URL, sends objects as JSON text, turns each frame into an
 * object with {@link #parseMessage(byte[])}, sends {@link #createHeartBeatMessage()} every
 * {@link #HEART_BEAT_INTERVAL} while connected, and tells its listener on {@link #mHandler}'s
 * thread (the main thread unless a subclass sets another).
 */
public abstract class WebSocketClient {
    /**
     * 10 000 ms; the first heartbeat goes out one interval after onConnect, not at once.
     */
    public static final long HEART_BEAT_INTERVAL = 10 * 1000;
    /**
     * The WebSocket status code for a normal closure.
     */
    private static final int NORMAL_CLOSURE = 1000;

    /**
     * Built lazily by socketClient() and shared by every instance.
     */
    private static OkHttpClient sSocketClient;

    /**
     * Ignores unknown properties; sendMessage serialises with it, and subclasses can use it in
     * parseMessage.
     */
    protected final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private OnMessageListener mListener;
    private WebSocket mWebSocket;
    /**
     * Volatile because OkHttp threads write these flags while callers and mHandler's thread read
     * them.
     */
    private volatile boolean mConnecting;
    private volatile boolean mConnected;

    public interface OnMessageListener {
        void onReceiveMessage(Object message);

        void onConnect();

        void onDisconnect(int code, String reason);

        void onError(Throwable ex);
    }

    /**
     * Each run sends one heartbeat and reschedules itself, so a single chain runs until mConnected
     * turns false.
     */
    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnected) {
                sendMessage(createHeartBeatMessage());
                mHandler.postDelayed(this, HEART_BEAT_INTERVAL);
            }
        }
    };

    protected abstract Object createHeartBeatMessage();

    protected abstract Object parseMessage(byte[] bytes) throws Exception;

    public String getTag() {
        return getClass().getSimpleName();
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Synchronized so concurrent first calls build only one client; a read timeout of 0 means no
     * timeout, so a quiet socket isn't dropped for silence.
     */
    private static synchronized OkHttpClient socketClient() {
        if (sSocketClient == null) {
            sSocketClient = OkHttpNetwork.getOkHttpClient().newBuilder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sSocketClient;
    }

    /**
     * Connects to url, closing any earlier connection first.
     */
    public void connect(String url) {
        // Nulling mWebSocket here makes the old socket's late callbacks fail their identity
        // checks.
        disconnect();
        Logger.d(getTag(), "websocket connect " + url);
        mConnecting = true;
        final Request request;
        try {
            // An unparsable URL makes the builder throw; the listener gets onError and no socket
            // is opened.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            mConnecting = false;
            notifyError(e);
            return;
        }
        // Opens asynchronously; the outcome arrives through SocketListener on an OkHttp thread.
        mWebSocket = socketClient().newWebSocket(request, new SocketListener());
    }

    /**
     * Sends message as JSON text; false when not connected or it can't be written.
     */
    public boolean sendMessage(Object message) {
        // Copied locally because an OkHttp thread may null mWebSocket during this call.
        WebSocket socket = mWebSocket;
        if (socket == null || !mConnected || message == null) {
            return false;
        }
        try {
            // Returns OkHttp's own answer, which is false when the socket can no longer take the
            // frame.
            return socket.send(mObjectMapper.writeValueAsString(message));
        } catch (Exception e) {
            Logger.e(getTag(), "websocket send failed", e);
            return false;
        }
    }

    /**
     * Closes the connection; the listener hears no more of it.
     */
    public void disconnect() {
        mHandler.removeCallbacks(mHeartBeatRunnable);
        WebSocket socket = mWebSocket;
        // Cleared before close(), so the coming onClosed fails the identity check and no
        // onDisconnect is posted.
        mWebSocket = null;
        mConnecting = false;
        mConnected = false;
        if (socket != null) {
            socket.close(NORMAL_CLOSURE, "disconnect");
        }
    }

    /**
     * Stops telling the listener.
     */
    public void detach() {
        mListener = null;
    }

    private void notifyError(final Throwable t) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(t);
                }
            }
        });
    }

    /**
     * Runs on OkHttp's reader thread: parsing happens here, and only the result is handed to
     * mHandler.
     */
    private void onFrame(WebSocket webSocket, byte[] bytes) {
        if (webSocket != mWebSocket) {
            return;
        }
        final Object message;
        try {
            message = parseMessage(bytes);
        } catch (Exception e) {
            Logger.e(getTag(), "websocket message not parsed: " + new String(bytes, StandardCharsets.UTF_8), e);
            return;
        }
        // A null parse result means the subclass dropped the frame; nothing is delivered.
        if (message == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onReceiveMessage(message);
                }
            }
        });
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            if (webSocket != mWebSocket) {
                return;
            }
            mConnecting = false;
            mConnected = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because disconnect or another connect can run between the post
                    // and this run.
                    if (webSocket != mWebSocket) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onConnect();
                    }
                    // Removed first so a repeated open never leaves two heartbeat chains running.
                    mHandler.removeCallbacks(mHeartBeatRunnable);
                    mHandler.postDelayed(mHeartBeatRunnable, HEART_BEAT_INTERVAL);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onFrame(webSocket, text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            onFrame(webSocket, bytes.toByteArray());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close so the handshake finishes and onClosed follows.
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            if (webSocket != mWebSocket) {
                return;
            }
            // mWebSocket stays set here, so a later disconnect still calls close on it.
            mConnecting = false;
            mConnected = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(mHeartBeatRunnable);
                    if (mListener != null) {
                        mListener.onDisconnect(code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (webSocket != mWebSocket) {
                return;
            }
            mConnecting = false;
            mConnected = false;
            // Cleared so sendMessage stops at once and disconnect has no socket to close.
            mWebSocket = null;
            // 0 when the failure came without an HTTP response, e.g. a network error before the
            // upgrade.
            final int code = response != null ? response.code() : 0;
            if (response != null) {
                response.close();
            }
            Logger.e(getTag(), "websocket failure " + code, t);
            if (code == 403) {
                // the server refused the room: a disconnect the caller won't retry
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(mHeartBeatRunnable);
                        if (mListener != null) {
                            mListener.onDisconnect(code, "forbidden");
                        }
                    }
                });
            } else {
                // Called straight from the OkHttp thread, since removeCallbacks can be called from
                // any thread.
                mHandler.removeCallbacks(mHeartBeatRunnable);
                notifyError(t);
            }
        }
    }
}
