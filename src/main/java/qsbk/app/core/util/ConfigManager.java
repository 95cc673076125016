package qsbk.app.core.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.BannerInfo;
import qsbk.app.core.model.CardInfo;
import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.ItemDetail;
import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.ThemeStyle;
import qsbk.app.core.model.TypeDescriptor;
import qsbk.app.core.net.response.ConfigResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;

/**
 * The live config the server hands out ({@link ApiUrls#LIVE_CONFIG}), kept on disk so the last
 * copy serves until a newer one arrives.
 *
 * <p>Keys of the reply, besides those of {@link ConfigResponse}:
 * gift_categories / audio_gift_categories (gift box tabs of video and voice rooms), video_gift and
 * one_gift (gifts of the video feed and of one-to-one calls), scene (level themes by name),
 * barrage (paid barrage kinds, BannerInfo with type, price p and hint), barrage_decor (card styles
 * by barrage kind), template (resource URL templates by name), widget (room widgets by kind:
 * text_dec, pattern_dec), decoration (room decorations by name), red_envelopes, enter_config
 * (entrance effects by level), enter_marquee_min_level, super_user_min_level, jiaming_spec,
 * qba_percent, exit_live_room_text, first_charge, first_charge_guide, first_charge_banner,
 * giftbox_banner, giftbox_bg, send_gift_count, wechat_pay_max and bitrate ({a|b: {w, h, l:[…]}}).
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String CACHE_KEY = "live_config";
    /** A cached config younger than this is not fetched again unless forced. */
    private static final long UPDATE_INTERVAL = 30 * 60 * 1000L;

    private static ConfigManager sInstance;

    /** Gifts of the video feed. */
    public volatile List<GiftData> mVideoGiftData;
    /** Gifts of one-to-one calls. */
    public volatile List<GiftData> mOneGiftData;

    private volatile ConfigResponse mConfig;
    private volatile JSONObject mRaw;
    private List<GiftCategory> mGiftCategories;
    private List<GiftCategory> mAudioGiftCategories;
    private Map<String, ThemeStyle> mSceneDataMap;
    private List<BannerInfo> mBarrageList;
    private Map<String, BannerInfo> mBarrageMap;
    private Map<String, CardInfo> mBarrageDecor;
    private Map<String, String> mTemplate;
    private Map<String, List<LiveWidgetData>> mWidgets;
    private RedEnvelopesConfig mRedEnvelopesConfig;
    private GiftBanner mGiftBoxBanner;
    private List<TypeDescriptor> mSendGiftCount;
    /** Free gifts the user holds, by gift id; kept for the process. */
    private final Map<Long, Integer> mGiftCounts = new HashMap<>();

    private ConfigUpdateCallback mUpdateConfigCallback;
    private boolean mUpdating;
    private long mLastUpdateTime;

    private ConfigManager() {
        String cached = cache().getAsString(CACHE_KEY);
        if (!TextUtils.isEmpty(cached)) {
            try {
                apply(new JSONObject(cached));
            } catch (Exception e) {
                Logger.e(TAG, "cached config is broken", e);
                cache().put(CACHE_KEY, null);
            }
        }
    }

    public static synchronized ConfigManager instance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    private static CacheManager cache() {
        return CacheManager.get(AppHelper.getInstance().getAppContext());
    }

    /** Told once when the update running (or next started) ends. */
    public abstract static class ConfigUpdateCallback {
        public abstract void onSuccess();

        public void onFailed(int err) {
        }
    }

    /** Only one callback is kept; null clears it. */
    public void setUpdateConfigCallback(ConfigUpdateCallback callback) {
        mUpdateConfigCallback = callback;
    }

    public void updateConfigInfo() {
        updateConfigInfo(false);
    }

    /**
     * Fetches the config. Without force, a config fetched in the last 30 minutes is kept. Only one
     * fetch runs at a time.
     */
    public void updateConfigInfo(boolean force) {
        if (!force && mConfig != null && System.currentTimeMillis() - mLastUpdateTime < UPDATE_INTERVAL) {
            notifySuccess();
            return;
        }
        if (mUpdating) {
            return;
        }
        mUpdating = true;
        RequestManager.getInstance().get(ApiUrls.LIVE_CONFIG, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    apply(response);
                    cache().put(CACHE_KEY, response.toString());
                    mLastUpdateTime = System.currentTimeMillis();
                } catch (Exception e) {
                    Logger.e(TAG, "bad config", e);
                    notifyFailed(-1);
                    return;
                }
                notifySuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.e(TAG, "config update failed " + code + " " + msg);
                notifyFailed(code);
            }

            @Override
            public void onFinished() {
                mUpdating = false;
            }
        }, "update_config", true);
    }

    /** Drops the stored config and fetches it again. */
    public void deleteConfigAndUpdate() {
        cache().put(CACHE_KEY, null);
        mLastUpdateTime = 0;
        updateConfigInfo(true);
    }

    private void notifySuccess() {
        ConfigUpdateCallback callback = mUpdateConfigCallback;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyFailed(int code) {
        ConfigUpdateCallback callback = mUpdateConfigCallback;
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    private static <T> T read(JSONObject json, String key, TypeToken<T> type) {
        String value = json.optString(key, null);
        return TextUtils.isEmpty(value) ? null : AppHelper.<T>fromJson(value, type);
    }

    private synchronized void apply(JSONObject json) {
        mConfig = AppHelper.fromJson(json.toString(), ConfigResponse.class);
        mVideoGiftData = read(json, "video_gift", new TypeToken<List<GiftData>>() {});
        mOneGiftData = read(json, "one_gift", new TypeToken<List<GiftData>>() {});
        mGiftCategories = read(json, "gift_categories", new TypeToken<List<GiftCategory>>() {});
        mAudioGiftCategories = read(json, "audio_gift_categories", new TypeToken<List<GiftCategory>>() {});
        mSceneDataMap = read(json, "scene", new TypeToken<Map<String, ThemeStyle>>() {});
        mBarrageList = read(json, "barrage", new TypeToken<List<BannerInfo>>() {});
        Map<String, BannerInfo> barrageMap = new LinkedHashMap<>();
        if (mBarrageList != null) {
            for (BannerInfo barrage : mBarrageList) {
                if (barrage != null && barrage.type != null) {
                    barrageMap.put(barrage.type, barrage);
                }
            }
        }
        mBarrageMap = barrageMap;
        mBarrageDecor = read(json, "barrage_decor", new TypeToken<Map<String, CardInfo>>() {});
        mTemplate = read(json, "template", new TypeToken<Map<String, String>>() {});
        mWidgets = read(json, "widget", new TypeToken<Map<String, List<LiveWidgetData>>>() {});
        mRedEnvelopesConfig = read(json, "red_envelopes", new TypeToken<RedEnvelopesConfig>() {});
        mGiftBoxBanner = read(json, "giftbox_banner", new TypeToken<GiftBanner>() {});
        mSendGiftCount = read(json, "send_gift_count", new TypeToken<List<TypeDescriptor>>() {});
        mRaw = json;
    }

    private JSONObject raw() {
        JSONObject raw = mRaw;
        return raw != null ? raw : new JSONObject();
    }

    public ConfigResponse getConfig() {
        return mConfig;
    }

    // ---- gifts ----

    /** The gift with that id from any of the config's gift lists, or null. */
    public GiftData getGiftDataById(long giftId) {
        ConfigResponse config = mConfig;
        if (config != null && config.all_gift_data != null) {
            GiftData gift = config.all_gift_data.get(giftId);
            if (gift != null) {
                return gift;
            }
        }
        GiftData gift = findGift(config != null ? config.anime_effect : null, giftId);
        if (gift == null) {
            gift = findGift(config != null ? config.express_effect : null, giftId);
        }
        if (gift == null) {
            gift = findGift(mVideoGiftData, giftId);
        }
        if (gift == null) {
            gift = findGift(mOneGiftData, giftId);
        }
        return gift;
    }

    private static GiftData findGift(Collection<GiftData> gifts, long giftId) {
        if (gifts != null) {
            for (GiftData gift : gifts) {
                if (gift != null && gift.getId() == giftId) {
                    return gift;
                }
            }
        }
        return null;
    }

    /** The gift's icon URL, or null for an unknown gift. */
    public String getGiftUrlById(long giftId) {
        GiftData gift = getGiftDataById(giftId);
        return gift != null ? gift.ig : null;
    }

    public synchronized int getGiftCountById(long giftId) {
        Integer count = mGiftCounts.get(giftId);
        return count != null ? count : 0;
    }

    public synchronized void setGiftCountById(long giftId, int count) {
        mGiftCounts.put(giftId, Math.max(0, count));
    }

    public List<GiftCategory> getGiftCategories() {
        return mGiftCategories;
    }

    public List<GiftCategory> getAudioGiftCategories() {
        return mAudioGiftCategories;
    }

    /** Expressions of voice rooms. */
    public List<GiftData> getExpressList() {
        ConfigResponse config = mConfig;
        return config != null ? config.express_effect : null;
    }

    public List<TypeDescriptor> getSendGiftCount() {
        return mSendGiftCount;
    }

    public GiftBanner getGiftBoxBanner() {
        return mGiftBoxBanner;
    }

    public String getGiftBoxBackground() {
        return raw().optString("giftbox_bg", null);
    }

    // ---- first charge, pay ----

    /** Whether the signed-in user still has the first-charge offer. */
    public boolean isFirstCharge() {
        return raw().optBoolean("first_charge", false);
    }

    public String getFirstChargeGuide() {
        return raw().optString("first_charge_guide", null);
    }

    public String getFirstChargeBanner() {
        return raw().optString("first_charge_banner", null);
    }

    /** The largest price WeChat Pay is offered for. */
    public long getWechatPayMax() {
        return raw().optLong("wechat_pay_max", Long.MAX_VALUE);
    }

    // ---- resources ----

    /** Level themes by name. */
    public Map<String, ThemeStyle> getSceneDataMap() {
        return mSceneDataMap;
    }

    /** Market items by id. */
    public Map<Long, ItemDetail> getMarketDataMap() {
        ConfigResponse config = mConfig;
        return config != null ? config.scene_ani : null;
    }

    /** URL templates by name. */
    public Map<String, String> getTemplate() {
        return mTemplate;
    }

    // ---- barrage ----

    public List<BannerInfo> getBarrageList() {
        List<BannerInfo> list = mBarrageList;
        return list != null ? list : new ArrayList<BannerInfo>();
    }

    /** Barrage kinds by type. */
    public Map<String, BannerInfo> getBarrageMap() {
        return mBarrageMap;
    }

    /** Price of one barrage of the kind; 0 for an unknown kind. */
    public long getBarragePrice(String type) {
        Map<String, BannerInfo> map = mBarrageMap;
        BannerInfo barrage = map != null ? map.get(type) : null;
        return barrage != null ? barrage.p : 0;
    }

    /** Sets the input hint shown for a barrage kind. */
    public void updateBarrageMap(String type, String hint) {
        Map<String, BannerInfo> map = mBarrageMap;
        BannerInfo barrage = map != null ? map.get(type) : null;
        if (barrage != null) {
            barrage.hint = hint;
        }
    }

    public CardInfo getBarrageDecorData(String type) {
        Map<String, CardInfo> decor = mBarrageDecor;
        return decor != null && type != null ? decor.get(type) : null;
    }

    // ---- room ----

    /** Room widgets of a kind ("text_dec" or "pattern_dec"); an empty list when none. */
    public List<LiveWidgetData> getLiveWidgetList(String type) {
        Map<String, List<LiveWidgetData>> widgets = mWidgets;
        List<LiveWidgetData> list = widgets != null ? widgets.get(type) : null;
        return list != null ? new ArrayList<>(list) : new ArrayList<LiveWidgetData>();
    }

    /** The decoration of a room by name, or null. */
    public JSONObject getLiveDecoration(String name) {
        JSONObject decorations = raw().optJSONObject("decoration");
        return decorations != null && name != null ? decorations.optJSONObject(name) : null;
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        return mRedEnvelopesConfig;
    }

    /** The entrance effect of a user level, or null when the level has none. */
    public JSONObject getEnterConfigByLevel(int level) {
        JSONObject enter = raw().optJSONObject("enter_config");
        return enter != null ? enter.optJSONObject(String.valueOf(level)) : null;
    }

    /** Users above this level enter with a full effect instead of the marquee. */
    public int getEnterMarqueeMinLevel() {
        return raw().optInt("enter_marquee_min_level", Integer.MAX_VALUE);
    }

    public int getSuperUserMinLevel() {
        return raw().optInt("super_user_min_level", Integer.MAX_VALUE);
    }

    public boolean isJiaMingSpecOn() {
        return raw().optBoolean("jiaming_spec", false);
    }

    /** Percent of room sessions whose play statistics are reported. */
    public int getQbaPercent() {
        return raw().optInt("qba_percent", 0);
    }

    public String getExitLiveRoomText() {
        return raw().optString("exit_live_room_text", null);
    }

    // ---- push bitrate ----

    private JSONObject bitrate(String type) {
        JSONObject bitrate = raw().optJSONObject("bitrate");
        return bitrate != null && type != null ? bitrate.optJSONObject(type) : null;
    }

    public int getBitrateWidth(String type, int defaultWidth) {
        JSONObject config = bitrate(type);
        return config != null ? config.optInt("w", defaultWidth) : defaultWidth;
    }

    public int getBitrateHeight(String type, int defaultHeight) {
        JSONObject config = bitrate(type);
        return config != null ? config.optInt("h", defaultHeight) : defaultHeight;
    }

    /** The bitrate steps of the quality, or null. */
    public int[] getBitrateLevel(String type) {
        JSONObject config = bitrate(type);
        JSONArray levels = config != null ? config.optJSONArray("l") : null;
        if (levels == null) {
            return null;
        }
        int[] result = new int[levels.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = levels.optInt(i);
        }
        return result;
    }
}
