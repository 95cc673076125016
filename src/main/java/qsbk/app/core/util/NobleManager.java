/*
 * Keeps one shared instance that fetches the noble configuration and noble status from the live
 * API and serves lookups from the cached results. updateNobleInfo loads the configuration, starts
 * a bitmap load for the medal image of each level not yet held, and swaps the cache when the raw
 * text changed. The config getters read that cache and return null until a load has succeeded.
 * updateNobleStatus replaces the status map and copies an active entry's key into the current
 * user's nl field. Medal drawables arrive asynchronously, so a medal can be missing for a while
 * after a config fetch.
 */
package qsbk.app.core.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.model.Badge;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.model.VipInfo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.NobleResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;

/**
 * 贵族以及勋章
 */
public class NobleManager {
    /**
     * Replaced as a whole by each status fetch whose response parses to a non-null map; null
     * before the first one.
     */
    private Map<Long, VipInfo> mNobleStatus;
    private NobleResponse mNobleCache;
    /**
     * Raw JSON of the last accepted configuration; a new response replaces mNobleCache only when
     * its text differs from this.
     */
    private String mNobleRawCache;
    private static NobleManager mInstance;
    /**
     * Concurrent because image-loader callbacks write entries while callers may read them; a level
     * whose medal failed to load stays absent and is requested again on the next config fetch.
     */
    private Map<Long, Drawable> mNobleMedalDrawables = new ConcurrentHashMap<>();

    private NobleManager() {
    }

    /**
     * Synchronized so that two threads calling this first at the same time still create only one
     * instance.
     */
    public static synchronized NobleManager instance() {
        if (mInstance == null) {
            mInstance = new NobleManager();
        }
        return mInstance;
    }

    /**
     * 获取贵族信息
     * @param level - 贵族等级
     * @return 贵族信息
     */
    public NobleData getNobleData(long level) {
        if (mNobleCache != null && mNobleCache.noble_map != null) {
            return mNobleCache.noble_map.get(level);
        }
        return null;
    }

    /**
     * 获取高亮显示列表
     */
    public List<Long> getNobleLight(long noble) {
        if (mNobleCache != null && mNobleCache.noble_light != null) {
            return mNobleCache.noble_light.get(noble);
        }
        return null;
    }

    /**
     * 贵族配置表
     * @return 贵族配置表
     */
    public Map<Long, NobleData> getNobleMap() {
        if (mNobleCache != null && mNobleCache.noble_map != null) {
            return mNobleCache.noble_map;
        }
        return null;
    }

    /**
     * Returns null until the medal bitmap for that level has arrived from the image provider.
     */
    public Drawable getNobleMedal(long level) {
        return mNobleMedalDrawables.get(level);
    }

    /**
     * 获取贵族名称
     *
     * @param noble - 贵族等级
     * @return 贵族名称
     */
    public String getNobleName(long noble) {
        NobleData data = getNobleData(noble);
        return data != null ? data.name : null;
    }

    /**
     * 获取贵族特权
     * @return 贵族特权
     */
    public List<Badge> getNoblePrivileges() {
        if (mNobleCache != null && mNobleCache.noble_privilege != null) {
            return mNobleCache.noble_privilege;
        }
        return null;
    }

    /**
     * 获取贵族状态
     *
     * @return 贵族状态
     */
    public Map<Long, VipInfo> getNobleStatus() {
        return mNobleStatus;
    }

    /**
     * 更新贵族信息
     */
    public void updateNobleInfo() {
        updateNobleInfo(null);
    }

    /**
     * 更新用户贵族状态
     */
    public void updateNobleStatus() {
        updateNobleStatus(null);
    }

    /**
     * 获取贵族状态
     * @return 贵族状态
     */
    public VipInfo getNobleStatus(long user_id) {
        if (mNobleStatus != null) {
            return mNobleStatus.get(user_id);
        }
        return null;
    }

    /**
     * The caller's onSuccess runs only when the response parses to a non-null NobleResponse; if it
     * parses to null, neither callback method runs.
     */
    public void updateNobleInfo(final JsonResponseCallback callback) {
        RequestManager.getInstance().get(ApiUrls.LIVE_NOBLE_CONFIG, new JsonResponseCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                NobleResponse file = response.getResponse(new TypeToken<NobleResponse>() {
                });
                if (file != null) {
                    for (final NobleData nobleData : file.noble_map.values()) {
                        // Levels that already have a drawable are skipped, so repeated refreshes
                        // do not request the same medal again.
                        if (mNobleMedalDrawables.get(nobleData.level) == null) {
                            AppHelper.getInstance().getImageProvider().getCacheBitmap(AppHelper.getInstance().getAppContext(), nobleData.medal, new ImageLoader.BitmapCallback() {
                                @Override
                                public void call(Bitmap path) {
                                    // Runs later on the image provider's callback, possibly after
                                    // this method has returned.
                                    mNobleMedalDrawables.put(nobleData.level, new BitmapDrawable(AppHelper.getInstance().getAppContext().getResources(), path));
                                }

                                @Override
                                public void fail() {

                                }
                            });
                        }
                    }
                    // The cache is replaced only when the raw JSON differs from the last stored
                    // text; the caller hears of the success either way.
                    if (!TextUtils.equals(response.response, mNobleRawCache)) {
                        mNobleRawCache = response.response;
                        mNobleCache = file;
                    }
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }
        }, "noble_config", callback == null);
    }

    public void updateNobleStatus(final JsonResponseCallback callback) {
        RequestManager.getInstance().get(ApiUrls.LIVE_NOBLE_STATUS, new JsonResponseCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The response body is read as a map whose keys become Long values.
                Map<Long, VipInfo> noble_map = response.getResponse(new TypeToken<Map<Long, VipInfo>>(){});
                if (noble_map != null) {
                    mNobleStatus = noble_map;
                    // If several entries are active, each one overwrites nl in turn, so the last
                    // active key in the map's iteration order is the one kept.
                    for (long id : (Set<Long>) noble_map.keySet()) {
                        VipInfo vipInfo = noble_map.get(id);
                        if (vipInfo != null && vipInfo.active) {
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            // The user is written back only when nl actually changes. For example,
                            // with {3: active, 5: inactive} and nl 0, nl becomes 3 and setUser
                            // runs once; a second identical response makes no write.
                            if (user != null && user.nl != id) {
                                user.nl = id;
                                AppHelper.getInstance().getUserInfoProvider().setUser(user);
                            }
                        }
                    }
                }
                // Unlike the config fetch, the caller hears of success here even when the body
                // parsed to null and the status map was left unchanged.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
