package qsbk.app.core.net.okhttp;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

import qsbk.app.core.request.ApiUrls;

/**
 * DNS of the app's OkHttp clients. Hosts of the app's own domains (the white list) keep their last
 * good addresses, which answer when a later lookup of that host fails; other hosts go to the system
 * resolver only.
 */
public class OkHttpDns implements Dns {
    private static final OkHttpDns INSTANCE = new OkHttpDns();
    private static final Set<String> sWhiteHosts = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<InetAddress>> sLastGood = new ConcurrentHashMap<>();

    public static OkHttpDns getInstance() {
        return INSTANCE;
    }

    /** White-lists the production domains; switched domains are added as they are applied. */
    public static void init(Context context) {
        addDomainWhite(ApiUrls.API_DOMAIN);
        addDomainWhite(ApiUrls.LIVE_DOMAIN);
    }

    /** Accepts a bare host or a url ("https://host:port/path"). */
    public static void addDomainWhite(String domain) {
        String host = hostOf(domain);
        if (host != null && !host.isEmpty()) {
            sWhiteHosts.add(host);
        }
    }

    static String hostOf(String domain) {
        if (domain == null) {
            return null;
        }
        String host = domain.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        for (char end : new char[]{'/', '?', '#', ':'}) {
            int i = host.indexOf(end);
            if (i >= 0) {
                host = host.substring(0, i);
            }
        }
        return host.toLowerCase();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!sWhiteHosts.contains(hostname.toLowerCase())) {
            return Dns.SYSTEM.lookup(hostname);
        }
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            sLastGood.put(hostname.toLowerCase(), addresses);
            return addresses;
        } catch (UnknownHostException e) {
            List<InetAddress> last = sLastGood.get(hostname.toLowerCase());
            if (last != null) {
                return last;
            }
            throw e;
        }
    }
}
