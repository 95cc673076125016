/*
 * Works out which domain-configuration URL to use, fetches it, and applies the returned domain
 * object to ApiUrls and to the OkHttpDns whitelist. refreshDomain first tries a URL decrypted from
 * a stat custom property and falls back to the URL cached in preferences, which defaults to
 * DEFAULT_URL. It stores a new URL only after a fetch from it succeeds. updateDomain sets the api,
 * live, pay and static domains, whitelists the resulting values, then fills extension domains by
 * key suffix. Nothing runs in the test environment.
 */
package qsbk.app.live.util;

import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.utils.UrlSafeBase64;
import com.tencent.stat.StatConfig;

import org.json.JSONObject;

import java.util.Set;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AesCipher;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.Logger;
import qsbk.app.core.net.okhttp.OkHttpDns;

public class DomainConfigManager {


    /**
     * Read only as the default for the cached preference, so setDefaultUrl has an effect only
     * while no URL has been cached.
     */
    private static String DEFAULT_URL = ApiUrls.DOMAIN_CONF;

    public static void setDefaultUrl(String url) {
        DEFAULT_URL = url;
    }

    private static String addProtocolIfNeed(String url) {
        if (!ApiUrls.isValidUrl(url) && !url.startsWith("wss://")) {
            url = "https://" + url;
        }
        return url;
    }

    /**
     * A null object changes nothing. An absent or empty field keeps that domain's current value.
     */
    private static void updateDomain(JSONObject domainObj) {
        if (domainObj == null) {
            return;
        }
        String api = domainObj.optString("api");
        if (!TextUtils.isEmpty(api)) {
            ApiUrls.setApiDomain(addProtocolIfNeed(api));
        }
        String live = domainObj.optString("live");
        if (!TextUtils.isEmpty(live)) {
            ApiUrls.setLiveDomain(addProtocolIfNeed(live));
        }
        String pay = domainObj.optString("pay");
        if (!TextUtils.isEmpty(pay)) {
            ApiUrls.setPayDomain(addProtocolIfNeed(pay));
        }
        String staticDomain = domainObj.optString("static");
        if (!TextUtils.isEmpty(staticDomain)) {
            ApiUrls.setStaticDomain(addProtocolIfNeed(staticDomain));
        }

        //更新支持的域名列表
        String apiDomain = ApiUrls.getApiDomain();
        String liveDomain = ApiUrls.getLiveDomain();
        String payDomain = ApiUrls.getPayDomain();
        String staticDomainV2 = ApiUrls.getStaticDomain();
        OkHttpDns.addDomainWhite(apiDomain);
        OkHttpDns.addDomainWhite(liveDomain);
        OkHttpDns.addDomainWhite(payDomain);
        OkHttpDns.addDomainWhite(staticDomainV2);

        // Each extension key is matched against the response by the text after its first
        // underscore. For example, key a_im reads field im, while a key with no underscore, or one
        // starting with an underscore (index 0), is looked up whole. Found values are cached and
        // whitelisted without addProtocolIfNeed.
        Set<String> keySet = ApiUrls.getExtensionDomain().keySet();
        for (String key : keySet) {
            int i = key.indexOf("_");
            String houZhui = key;
            if (i > 0) {
                houZhui = houZhui.substring(i + 1);
            }
            String d = domainObj.optString(houZhui);
            if (!TextUtils.isEmpty(d)) {
                ApiUrls.setExtensionDomainCache(key, d);
                OkHttpDns.addDomainWhite(d);
            }
        }
    }

    private static final String AES_KEY = "YOUR_AES_KEY";
    private static final String IV = "YOUR_AES_IV";
    private static final String TAG = "devlog";


    public static void refreshDomain() {
        if (ApiUrls.isInTestEnvironment()) {
            return;
        }

        // The previously working URL, or DEFAULT_URL if none has been saved yet.
        final String cacheUrl = PreferenceStore.instance().getString("domain_conf", DEFAULT_URL);
        Logger.e(TAG, "decode cache url " + cacheUrl);

        String newUrl = null;
        try {
            // The stat event is sent with the raw property before decoding, so it is reported even
            // when the property is empty.
            String key = StatConfig.getCustomProperty("key");
            com.qiushibaike.statsdk.StatsAgent.onEvent(AppHelper.getInstance().getAppContext(),
                    "mta_domain_conf",
                    key,
                    AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                    "", "");
            Log.e(TAG, "decode key " + key);
            if (!TextUtils.isEmpty(key)) {
                // The property is URL-safe Base64, decrypted with the class's AES key and IV, and
                // turned into text with the platform default charset. Any failure is caught here
                // and newUrl stays null.
                byte[] bytes = UrlSafeBase64.decode(key);
                byte[] url = AesCipher.decrypt(AES_KEY.getBytes(), bytes, IV);
                newUrl = new String(url);
                Logger.e(TAG, "decode url " + newUrl);
            }
        } catch (Throwable e) {
            Log.e(TAG, "decode error " + e);
            com.qiushibaike.statsdk.StatsAgent.onEvent(AppHelper.getInstance().getAppContext(),
                    "mta_domain_conf_error",
                    e.getMessage(),
                    AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                    "", "");
        }

        // Falls back to the cached URL when no property was present or decryption failed or
        // produced an empty string.
        if (TextUtils.isEmpty(newUrl)) {
            newUrl = cacheUrl;
        }
        if (!TextUtils.isEmpty(newUrl)) {

            final String finalNewUrl = newUrl;
            String url = newUrl;
            // Rewrites the URL with request parameters and a salt chosen for its subdomain before
            // it is requested.
            url = RequestManager.convertParams(url, null, 0, RequestManager.getSaltBySubdomain(url));

            RequestManager.getInstance().get(url, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject domain = response.optJSONObject("domain");
                    updateDomain(domain);
                    // Persisting only inside onSuccess means a decrypted URL that fails to load is
                    // never cached, and the write is skipped when the URL is unchanged.
                    if (!TextUtils.equals(finalNewUrl, cacheUrl)) {
                        PreferenceStore.instance().putString("domain_conf", finalNewUrl);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // A failure is only reported; the current domains stay in effect.
                    com.qiushibaike.statsdk.StatsAgent.onEvent(AppHelper.getInstance().getAppContext(),
                            "mta_domain_conf_failed",
                            errorCode + ":" + errorMessage,
                            AppHelper.getInstance().getUserInfoProvider().getUserIdStr(),
                            "", "");
                }
            }, "domain_conf_" + System.currentTimeMillis(), true);
        }
    }
}
