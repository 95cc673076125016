/*
 * Fetches recommended hosts from the server, saves the server's popup interval, and opens a
 * chooser screen with up to three of them, leaving out the current user and the host of the given
 * meeting. needShow and showChooseAnthorDialog share two preference keys: the dialog records when
 * it last opened, and needShow compares the time since then with the saved interval.
 * loadUserRecommendAnthor does not call needShow itself, so any gating on the interval is left to
 * the caller.
 */
package qsbk.app.live.helper;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.ui.share.ChooseAnthorActivity;

public class UserRecommendHelper {
    public static final String USER_RECOMMEND = "_user_recommend_show_";
    /**
     * Preference key for the minimum gap between chooser openings, stored in milliseconds.
     */
    public static final String USER_RECOMMEND_TIME_INTERVL = "_user_recommend_interval_";
    public static final String USER_RECOMMEND_LASTTIME = "_user_recommend_last_time_";

    public static void loadUserRecommendAnthor(final OneVsOne mMeetingInfo) {
        RequestManager.getInstance().get(ApiUrls.USER_RECOMMEND_ANTHOR, new JsonResponseCallback() {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Source", "android_" + DeviceUtils.getSystemVersion());
                return headers;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<RecommendUser> mDatas = response.getListResponse("recommend_list", new TypeToken<List<RecommendUser>>(){});
                // popup_ts arrives in seconds and is scaled to milliseconds so it can be compared
                // with System.currentTimeMillis; for example 3600 is stored as 3600000, one hour.
                // The interval is saved even when the list comes back empty.
                long interval = response.getSimpleDataLong("popup_ts") * 1000;
                PreferenceStore.instance().putLong(USER_RECOMMEND_TIME_INTERVL, interval);

                if (mDatas.size() > 0) {
                    showChooseAnthorDialog(mDatas, mMeetingInfo);
                }
            }
        }, "getURecommend", true);
    }

    /**
     * With neither key stored, both read as 0, so this returns true at any time. With lastTime
     * 1000000 and interval 3600000, it returns true only once the clock passes 4600000, because
     * the test is strictly greater.
     */
    public static boolean needShow() {
        long lastTime = PreferenceStore.instance().getLong(USER_RECOMMEND_LASTTIME, 0);
        long interval = PreferenceStore.instance().getLong(USER_RECOMMEND_TIME_INTERVL, 0);
        if (System.currentTimeMillis() - lastTime > interval) {
            return true;
        }
        return false;
    }

    /**
     * Keeps server order and takes at most the first three entries that are neither the current
     * user nor the meeting's host, matched on both origin and origin id. mMeetingInfo and its
     * author must be non-null.
     */
    public static void showChooseAnthorDialog(List<RecommendUser> mDatas, OneVsOne mMeetingInfo) {
        ArrayList<RecommendUser> mRecommendUsers = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            RecommendUser mUserInfo = mDatas.get(i);
            if (!mUserInfo.author.isMe() && mRecommendUsers.size() < 3
                    && !((mUserInfo.author.getOrigin() == mMeetingInfo.author.getOrigin()) && (mUserInfo.author.getOriginId() == mMeetingInfo.author.getOriginId()))) {
                mRecommendUsers.add(mUserInfo);
            }
        }
        if (mRecommendUsers.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(AppHelper.getInstance().getAppContext(), ChooseAnthorActivity.class);
            intent.putExtra("user", mRecommendUsers);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppHelper.getInstance().getAppContext().startActivity(intent);
            // The last-shown time is written only when the screen was actually launched, so a
            // fully filtered list does not restart the interval.
            PreferenceStore.instance().putLong(USER_RECOMMEND_LASTTIME, System.currentTimeMillis());
        }

    }
}
