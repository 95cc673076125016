package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the certificate of the backend's live-room socket hosts. The app opens a room
 * socket as wss:// whenever the handed-out address has a port, so the stand-in socket server
 * speaks TLS with a self-signed certificate for this machine's loopback address, made once by
 * the JDK's keytool and kept in a folder. A client trusts it through the trust store beside it
 * ({@link #trustStore}); tests use {@link #clientContext()}.
 */
public final class LoopbackTls {
    public static final String PASSWORD = "standin";
    private static final String ALIAS = "loopback";

    public final Path keyStore;
    public final Path trustStore;
    private final KeyStore keys;

    private LoopbackTls(Path keyStore, Path trustStore, KeyStore keys) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.keys = keys;
    }

    /** Loads the certificate kept in dir, making it (and its trust store) first when missing. */
    public static synchronized LoopbackTls open(Path dir) throws IOException, GeneralSecurityException {
        Files.createDirectories(dir);
        Path keyStore = dir.resolve("loopback-key.p12");
        Path trustStore = dir.resolve("loopback-trust.p12");
        if (!Files.exists(keyStore)) {
            makeKeyStore(keyStore);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        if (!Files.exists(trustStore)) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(ALIAS, keys.getCertificate(ALIAS));
            Path tmp = Files.createTempFile(dir, "trust", ".p12");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            Files.move(tmp, trustStore);
        }
        return new LoopbackTls(keyStore, trustStore, keys);
    }

    private static void makeKeyStore(Path keyStore) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        String san = "dns:localhost,ip:" + loopback.getHostAddress();
        Path tmp = keyStore.resolveSibling(keyStore.getFileName() + ".tmp");
        Files.deleteIfExists(tmp);
        Process keytool = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=" + san,
                "-storetype", "PKCS12", "-keystore", tmp.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        try {
            String out = new String(keytool.getInputStream().readAllBytes());
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        Files.move(tmp, keyStore);
    }

    /**
     * The server side: this certificate and its key, on the TLS of the JVM's first provider. An
     * engine is made at once, so the provider's classes are set up while that provider still comes
     * first (Robolectric puts its own in front for each test, and the JDK's TLS can't set itself
     * up behind it).
     */
    public SSLContext serverContext() throws GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        context.createSSLEngine();
        return context;
    }

    /** A client side that trusts this certificate only. */
    public SSLContext clientContext() throws GeneralSecurityException {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try {
            trust.load(null, null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        Certificate certificate = keys.getCertificate(ALIAS);
        trust.setCertificateEntry(ALIAS, certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** host[:port] of the loopback address, in the form a URL takes. */
    static String loopbackHost() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        String host = loopback.getHostAddress();
        return loopback instanceof Inet6Address ? "[" + host + "]" : host;
    }
}
