package qsbk.app.core.net.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The app's shared OkHttp clients, both resolving through {@link OkHttpDns}. */
public class OkHttpNetwork {
    private static OkHttpClient sClient;
    private static OkHttpClient sResDownloadClient;

    /** For api calls, page probes and uploads. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .dns(OkHttpDns.getInstance())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /** For gift and effect resource downloads: the same connections, with longer read/write timeouts. */
    public static synchronized OkHttpClient getResDownloadOkHttpClient() {
        if (sResDownloadClient == null) {
            sResDownloadClient = getOkHttpClient().newBuilder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sResDownloadClient;
    }
}
