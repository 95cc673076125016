package standin.server;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the backend's check of the app's request signature and sign-in headers. The app's
 * RequestManager adds "ts" and "sign" = md5 of every parameter (query and form body, "sign" left
 * out) sorted by key as "k=v" joined by "&", followed by a salt shared with the server: the live
 * salt for a host with a "live" label and for the room sockets, else the api salt. The signed-in
 * user travels in the headers Uid, Origin and Token.
 */
final class UrlSigner {
    /** The salts the app's RequestManager signs with: secrets the server is set up with too. */
    static final String DEFAULT_API_SALT = "YOUR_API_SALT";
    static final String DEFAULT_LIVE_SALT = "YOUR_LIVE_SALT";

    final String apiSalt;
    final String liveSalt;

    UrlSigner(String apiSalt, String liveSalt) {
        this.apiSalt = apiSalt;
        this.liveSalt = liveSalt;
    }

    /** The salt the app signs with for a request to host (a Host header, port allowed). */
    String saltForHost(String host) {
        if (host != null) {
            int colon = host.lastIndexOf(':');
            String name = colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
            for (String label : name.toLowerCase().split("\\.")) {
                if (label.equals("live")) {
                    return liveSalt;
                }
            }
        }
        return apiSalt;
    }

    /** True when params carry the sign that salt gives them. */
    boolean verify(Map<String, String> params, String salt) {
        String sign = params.get("sign");
        if (sign == null || !params.containsKey("ts")) {
            return false;
        }
        return sign.equalsIgnoreCase(sign(params, salt));
    }

    /** The sign of params (any "sign" among them left out) with salt. */
    static String sign(Map<String, String> params, String salt) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (plain.length() > 0) {
                plain.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
        }
        plain.append(salt);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign-in token of a request, if its Uid header names the same user as the token's session. */
    static String token(Headers headers) {
        return headers.getFirst("Token");
    }
}
