package qsbk.app.remix;

import android.content.Context;

import qsbk.app.core.net.okhttp.OkHttpDns;
import qsbk.app.core.request.ApiUrls;

/**
 * The app's start-up configuration: the domains it starts with (the saved ones, which the
 * network settings screen or the domain config may have switched) join the DNS white list next to
 * the production ones.
 */
public class AppConfig {

    public static void init(Context context) {
        OkHttpDns.addDomainWhite(ApiUrls.getApiDomain());
        OkHttpDns.addDomainWhite(ApiUrls.getLiveDomain());
        OkHttpDns.addDomainWhite(ApiUrls.getPayDomain());
        OkHttpDns.addDomainWhite(ApiUrls.getStaticDomain());
    }
}
