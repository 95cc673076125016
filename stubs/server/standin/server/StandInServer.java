package standin.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the app's whole backend on this machine's loopback: the HTTP API (every domain of
 * ApiUrls points here) and the live-room socket servers (wss, on the next port), both working on
 * one in-memory {@link Store}. Start it from the command line
 * (--port N, --socket-port N, --tls-dir DIR, --api-salt S, --live-salt S, --latest-version CODE) or from a test with
 * {@link #start(Options)}; {@link #stop()} ends it.
 */
public final class StandInServer {
    public static final class Options {
        /** HTTP port; 0 picks a free one. */
        public int port = 8090;
        /** Socket port; -1 means port + 1 (or a free one when port is 0). */
        public int socketPort = -1;
        public Path tlsDir = Paths.get(System.getProperty("java.io.tmpdir"), "standin-server");
        public String apiSalt = UrlSigner.DEFAULT_API_SALT;
        public String liveSalt = UrlSigner.DEFAULT_LIVE_SALT;
        /** The newest app version code the update check offers; 0 offers none. */
        public int latestVersion;
    }

    private final Store store = new Store();
    private final FeedEndpoints.Feeds feeds = new FeedEndpoints.Feeds();
    private final PayEndpoints.Records payRecords = new PayEndpoints.Records();
    private final UploadEndpoints.Uploads uploads = new UploadEndpoints.Uploads();
    private final LoopbackTls tls;
    private final ApiServer api;
    private final RoomSockets sockets;

    private StandInServer(Options options) throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        UrlSigner signer = new UrlSigner(options.apiSalt, options.liveSalt);
        tls = LoopbackTls.open(options.tlsDir);
        api = new ApiServer(new InetSocketAddress(loopback, options.port), store, signer);
        int socketPort = options.socketPort >= 0 ? options.socketPort : options.port == 0 ? 0 : options.port + 1;
        sockets = new RoomSockets(new InetSocketAddress(loopback, socketPort), store, signer, tls.serverContext());
        Endpoints.register(api, store, this);
        store.latestVersionCode = options.latestVersion;
    }

    /** Starts both servers and returns once the socket server listens. */
    public static StandInServer start(Options options) throws IOException, GeneralSecurityException, InterruptedException {
        StandInServer server = new StandInServer(options);
        CountDownLatch listening = new CountDownLatch(1);
        server.sockets.setOnStart(listening::countDown);
        server.api.start();
        server.sockets.start();
        if (!listening.await(10, TimeUnit.SECONDS)) {
            server.stop();
            throw new IOException("the room socket server did not start");
        }
        return server;
    }

    public void stop() {
        api.stop();
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public Store store() {
        return store;
    }

    /** The posts and comments of the feed endpoints. */
    public FeedEndpoints.Feeds feeds() {
        return feeds;
    }

    /** The users' withdrawal and exchange records. */
    public PayEndpoints.Records payRecords() {
        return payRecords;
    }

    /** The upload tokens granted and the files uploaded. */
    public UploadEndpoints.Uploads uploads() {
        return uploads;
    }

    RoomSockets sockets() {
        return sockets;
    }

    public LoopbackTls tls() {
        return tls;
    }

    /** What the app's domains are set to: http://<loopback>:<port>. */
    public String httpBase() {
        return "http://" + LoopbackTls.loopbackHost() + ":" + api.port();
    }

    /** The crash collector's URL, for the crash reporter's "crash_upload_url" setting. */
    public String crashCollectorUrl() {
        return httpBase() + ApiServer.CRASH_COLLECTOR_PATH;
    }

    /** The room socket address handed out as srvIP: <loopback>:<port> (the app opens wss:// on it). */
    public String socketAddress() {
        return LoopbackTls.loopbackHost() + ":" + sockets.getPort();
    }

    public static void main(String[] args) throws Exception {
        Options options = new Options();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port":
                    options.port = Integer.parseInt(value);
                    i++;
                    break;
                case "--socket-port":
                    options.socketPort = Integer.parseInt(value);
                    i++;
                    break;
                case "--tls-dir":
                    options.tlsDir = Paths.get(value);
                    i++;
                    break;
                case "--api-salt":
                    options.apiSalt = value;
                    i++;
                    break;
                case "--latest-version":
                    options.latestVersion = Integer.parseInt(value);
                    i++;
                    break;
                case "--live-salt":
                    options.liveSalt = value;
                    i++;
                    break;
                default:
                    System.err.println("usage: StandInServer [--port N] [--socket-port N] [--tls-dir DIR] [--api-salt S] [--live-salt S] [--latest-version CODE]");
                    System.exit(2);
            }
        }
        StandInServer server = start(options);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in server: HTTP " + server.httpBase() + "  room sockets wss://" + server.socketAddress());
        System.out.println("point the app's domains at " + server.httpBase()
                + "; trust store for the sockets: " + server.tls.trustStore + " (password " + LoopbackTls.PASSWORD + ")");
        System.out.println("SMS codes are printed here as [sms] lines. Ctrl-C stops.");
        new CountDownLatch(1).await();
    }
}
