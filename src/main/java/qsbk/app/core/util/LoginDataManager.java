/*
 * Keeps the device's list of saved login entries as one JSON FeedList stored in CacheManager under
 * "logindata". Each change reads and parses the whole JSON, edits the list in memory, then
 * serialises and writes it all back, and nothing locks that sequence across calls. On first
 * creation, a value left under the same key in PreferenceStore is copied into the cache and
 * removed from preferences.
 */
package qsbk.app.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.FeedList;
import qsbk.app.core.model.User;

public class LoginDataManager {
    public static final String KEY = "logindata";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built object.
     */
    private static volatile LoginDataManager INSTANCE;
    private final CacheManager mCache;

    private LoginDataManager(Context context) {
        mCache = CacheManager.get(context);
        // Moves the value from preferences to the cache once; the key is removed afterwards, so
        // later startups skip this.
        if (PreferenceStore.instance().contains(KEY)) {
            updateAccountData(PreferenceStore.instance().getString(KEY, null));
            PreferenceStore.instance().removeKey(KEY);
        }
    }

    public static LoginDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginDataManager(AppHelper.getInstance().getAppContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * New entries go to index 0, so the list runs newest first; an entry whose user lacks a name
     * or avatar URL is not added, but the list is still written back.
     */
    public void addNewLoginDataIfNotExists(FeedItem2 newLoginData) {
        FeedList loginDataList = AppHelper.fromJson(getAccountData(), FeedList.class);
        List<FeedItem2> list = loginDataList != null ? loginDataList.feeds : null;
        if (list == null) {
            if (loginDataList == null) {
                loginDataList = new FeedList();
            }
            // Builds an empty list when the stored JSON is missing or has no feeds, so the write
            // below still saves a valid FeedList.
            loginDataList.feeds = list = new ArrayList<>();
        }
        if (!list.contains(newLoginData) && !TextUtils.isEmpty(newLoginData.user.name) && !TextUtils.isEmpty(newLoginData.user.headurl)) {
            list.add(0, newLoginData);
        }
        updateAccountData(loginDataList);
    }

    public void deleteLoginData(FeedItem2 newLoginData) {
        FeedList loginDataList = AppHelper.fromJson(getAccountData(), FeedList.class);
        if (loginDataList == null) {
            return;
        }
        List<FeedItem2> list = loginDataList.feeds;
        // The cache is only rewritten when the stored list has at least one entry.
        if (list != null && list.size() > 0) {
            list.remove(newLoginData);
            updateAccountData(loginDataList);
        }
    }

    public String getAccountData() {
        return mCache.getAsString(KEY);
    }

    public FeedList getLoginDataList() {
        return AppHelper.fromJson(getAccountData(), FeedList.class);
    }

    /**
     * Java selects this overload for any non-String argument, such as a FeedList, and stores its
     * JSON; a String argument uses the overload below and is stored as is.
     */
    public void updateAccountData(Object object) {
        updateAccountData(AppHelper.toJson(object));
    }

    public void updateLoginData(User user) {
        if (user == null) {
            return;
        }
        FeedList loginDataList = AppHelper.fromJson(getAccountData(), FeedList.class);
        if (loginDataList == null) {
            return;
        }
        List<FeedItem2> list = loginDataList.feeds;
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            FeedItem2 mine = list.get(i);
            if (mine == null || mine.user == null) {
                continue;
            }
            User feedUser = mine.user;
            // An entry matches when both origin id and origin are equal; only the first match is
            // replaced, because of the break.
            if (feedUser.getOriginId() == user.getOriginId() && feedUser.getOrigin() == user.getOrigin()) {
                mine.user = user;
                break;
            }
        }
        // Writes back even when no entry matched, re-serialising the parsed list unchanged.
        updateAccountData(loginDataList);
    }

    public void updateToken(User user, String token) {
        if (user == null) {
            return;
        }
        FeedList loginDataList = AppHelper.fromJson(getAccountData(), FeedList.class);
        if (loginDataList == null) {
            return;
        }
        List<FeedItem2> list = loginDataList.feeds;
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            FeedItem2 mine = list.get(i);
            if (mine == null || mine.user == null) {
                continue;
            }
            User feedUser = mine.user;
            if (feedUser.getOriginId() == user.getOriginId() && feedUser.getOrigin() == user.getOrigin()) {
                // Only the token changes; the stored user object stays as it was.
                mine.token = token;
                break;
            }
        }
        updateAccountData(loginDataList);
    }

    public void updateAccountData(String value) {
        mCache.put(KEY, value);
    }
}
