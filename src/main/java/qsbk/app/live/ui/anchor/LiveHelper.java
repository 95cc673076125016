/*
 * Keeps app-wide static state for live rooms: an ordered list of lives the viewer can switch
 * between, a cursor into it, the page to request next, the activity now showing a live, and the
 * red envelope ids already grabbed. getLive and its next/prev wrappers read entries around the
 * cursor and call loadSwitchLivesIfNeed. That method requests another page when the cursor nears
 * either end and reschedules a one-minute refresh. setLivingActivity registers the activity and
 * starts loading, and clearSwitchLives resets the list only once no activity is registered.
 */
package qsbk.app.live.ui.anchor;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * 直播相关辅助类
 */

public class LiveHelper {
    private static final int REFRESH_INTERVAL_MS = 1000 * 60;
    private static final String SWITCH_LIVE_LIST_COUNT = "20";
    /**
     * 切换直播列表
     */
    private static LinkedList<CommonVideo> mSwitchLives;
    /**
     * Index in mSwitchLives of the live being shown; loadSwitchLives shifts it when it prepends
     * entries, so it keeps pointing at the same live.
     */
    private static int mSwitchIndex = 0;
    /**
     * Page number sent with the next request; it advances after every successful response, even an
     * empty one, and clearSwitchLives sets it back to 1.
     */
    private static int mSwitchPage = 1;
    /**
     * Runs one minute after the last loadSwitchLivesIfNeed call, and that call posts it again, so
     * the refresh repeats while an activity is registered and stops once none is.
     */
    private static Runnable mRefreshLiveRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("LiveHelper: refresh switch live data " + hasLivingActivity());
            if (hasLivingActivity())
                loadSwitchLivesIfNeed();
        }
    };

    private static LiveBaseActivity mLivingActivity;
    private static long mLastLoadTime;
    /**
     * Filled by setRobedRedEnvelopes and created on first use, so null means no id has been
     * recorded.
     */
    private static List<Long> mRobedRedEnvelopes;

    /**
     * The list, cursor and page are reset only when no activity is registered, so a live still on
     * screen keeps its neighbours; the pending refresh is cancelled in every case.
     */
    public static void clearSwitchLives() {
        if (mLivingActivity == null) {
            if (mSwitchLives != null)
                mSwitchLives.clear();
            mSwitchIndex = 0;
            mSwitchPage = 1;
        }
        AppHelper.getInstance().getHandler().removeCallbacks(mRefreshLiveRunnable);
    }

    /**
     * Starts a load if one is needed, then reads from the list as it is now, because entries from
     * that request appear only when its onSuccess runs. An out-of-range target returns null and
     * leaves the cursor alone; for example, cursor 0 with offset -1 gives null.
     */
    public static CommonVideo getLive(int offset, boolean moveIndex) {
        loadSwitchLivesIfNeed();
        if (mSwitchLives != null && mSwitchIndex + offset >= 0 && (mSwitchIndex + offset < mSwitchLives.size())) {
            CommonVideo res = mSwitchLives.get(mSwitchIndex + offset);
            if (moveIndex) mSwitchIndex += offset;
            return res;
        } else {
            return null;
        }
    }

    public static LiveBaseActivity getLivingActivity() {
        return mLivingActivity;
    }

    /**
     * 获取下一条直播数据
     *
     * @param moveIndex 是否移动index
     * @return 获取下一条直播数据
     */
    public static CommonVideo getNextLive(boolean moveIndex) {
        return LiveHelper.getLive(1, moveIndex);
    }

    /**
     * 获取上一条直播数据
     *
     * @param moveIndex 是否移动index
     * @return 获取上一条直播数据
     */
    public static CommonVideo getPrevLive(boolean moveIndex) {
        return LiveHelper.getLive(-1, moveIndex);
    }

    public static boolean hasLivingActivity() {
        return mLivingActivity != null;
    }

    public static boolean isRobedRedEnvelopes(long redEnvelopeId) {
        return mRobedRedEnvelopes != null && mRobedRedEnvelopes.contains(redEnvelopeId);
    }

    public static void loadSwitchLives() {
        if (mSwitchLives == null) {
            mSwitchLives = new LinkedList<>();
        }
        // True when nothing is cached yet; passed to the request as its last argument.
        final boolean isFirst = mSwitchLives.isEmpty();
        RequestManager.getInstance().get(ApiUrls.ONLINE_ANCHOR_LIST,
                new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("page", String.valueOf(mSwitchPage));
                        params.put("count", SWITCH_LIVE_LIST_COUNT);
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        List<CommonVideo> newList = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                        });
                        if (newList != null && newList.size() > 0) {
                            // If the cached entries are older than one minute, they are dropped so
                            // this page replaces them. mSwitchIndex is reset to 0 here.
                            if (!mSwitchLives.isEmpty() && System.currentTimeMillis() - mLastLoadTime > 1000 * 60) {
                                Logger.d("LiveHelper: load switch live data over 1 minute, then clear data and reload");
                                mSwitchLives.clear();
                                mSwitchIndex = 0;
                            }
                            // New entries go after the list when the cursor is in its back half,
                            // otherwise before it. For example, with 10 entries and cursor 3, the
                            // test 3 >= 5 is false, so each new live is prepended and the cursor
                            // is bumped so it stays on the same live.
                            int oSize = mSwitchLives.size();
                            boolean isAddLast = mSwitchIndex >= (oSize / 2);
                            for (CommonVideo video : newList) {
                                boolean isHave = false;
                                // With an empty cache, a feed is dropped only when its author
                                // origin and origin id match the live now on screen. Otherwise it
                                // is checked against every cached entry, including ones added
                                // earlier in this loop.
                                if (oSize == 0) {
                                    if (mLivingActivity != null && mLivingActivity.mLive != null && mLivingActivity.mLive.author != null) {
                                        if (mLivingActivity.mLive.author.getOriginId() == video.author.getOriginId()
                                                && mLivingActivity.mLive.author.getOrigin() == video.author.getOrigin()) {
                                            isHave = true;
                                        }
                                    }
                                } else {
                                    for (CommonVideo sVideo : mSwitchLives) {
                                        if (sVideo.author.getOriginId() == video.author.getOriginId() && sVideo.author.getOrigin() == video.author.getOrigin()) {
                                            isHave = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isHave) {
                                    if (isAddLast) mSwitchLives.addLast(video);
                                    else {
                                        mSwitchLives.addFirst(video);
                                        mSwitchIndex++;
                                    }
                                }
                            }

                            // On a first fill the current live is placed in the middle so there
                            // are entries in both directions: 20 appended feeds give cursor 10,
                            // and the current live becomes entry 10 of 21.
                            if (oSize == 0 && mSwitchIndex == 0 && mLivingActivity != null && mLivingActivity.mLive != null) {
                                mSwitchIndex = mSwitchLives.size() / 2;
                                mSwitchLives.add(mSwitchIndex, mLivingActivity.mLive);
                            }
                        }
                        mSwitchPage++;
                        mLastLoadTime = System.currentTimeMillis();
                    }
                }, "next_lives", isFirst);
    }


    /**
     * 载入切换直播列表
     */
    public static void loadSwitchLivesIfNeed() {
        // Loads when fewer than two entries exist, when the cursor is 0 or 1, or when the cursor
        // is within two of the end. With 21 entries, cursor 19 loads because 19 + 2 >= 21, while
        // cursor 10 does not.
        if (mSwitchLives == null || mSwitchLives.size() <= 1) {
            loadSwitchLives();
        } else if (mSwitchIndex > 1) {
            if (mSwitchIndex + 2 >= mSwitchLives.size()) {
                loadSwitchLives();
            }
        } else {
            loadSwitchLives();
        }
        // Removing before posting keeps at most one refresh pending.
        AppHelper.getInstance().getHandler().removeCallbacks(mRefreshLiveRunnable);
        AppHelper.getInstance().getHandler().postDelayed(mRefreshLiveRunnable, REFRESH_INTERVAL_MS);
    }

    public static void setLivingActivity(LiveBaseActivity liveBaseActivity) {
        // A different, non-null activity stops the registered one first. The new one is stored
        // only if none is registered or the registered one is not resumed. Passing null in that
        // case also lets clearSwitchLives reset the list.
        if (mLivingActivity != null && liveBaseActivity != null && mLivingActivity != liveBaseActivity) {
            stopLivingActivity();
        }

        if (mLivingActivity == null) {
            mLivingActivity = liveBaseActivity;
            loadSwitchLivesIfNeed();
        } else if (!mLivingActivity.isOnResume) {
            mLivingActivity = liveBaseActivity;
            clearSwitchLives();
        }
    }

    /**
     * Adds each id only once; afterwards isRobedRedEnvelopes returns true for it.
     */
    public static void setRobedRedEnvelopes(long redEnvelopeId) {
        if (mRobedRedEnvelopes == null) mRobedRedEnvelopes = new ArrayList<>();
        if (!mRobedRedEnvelopes.contains(redEnvelopeId)) {
            mRobedRedEnvelopes.add(redEnvelopeId);
        }
    }

    public static void stopLivingActivity() {
        if (mLivingActivity != null) {
            mLivingActivity.setStopLive();
        }
    }

}
