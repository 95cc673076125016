/*
 * Shows a paged list of recommended videos, requested with the device location when one is
 * available. onLoad is the gate for every load: if location services are off it asks the user once
 * through a dialog, and otherwise it either loads at once or first asks for a location fix.
 * onLocation receives that fix, falls back to a saved or sentinel location on failure, and then
 * continues into onLoadData. mIndex is the page cursor shared by paging, the request parameters
 * and the detail screen. Clicking an item hands the whole list to the detail screen through
 * AppController's temporary cache.
 */
package qsbk.app.remix.ui.feed;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.bytedance.applog.q3.a_2;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationCallback;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.location.LocationManager2;
import qsbk.app.core.location.LocationProvider;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;

public class RecommendVideoFragment extends BaseDiscoverFragment implements EmptyPlaceholderView.OnEmptyClickListener, LocationCallback {
    /**
     * 1-based page number. Refresh resets it to 1 and each load-more adds 1.
     */
    private int mIndex = 1;
    private LocationProvider mLocationManager;
    private LocationInfo mLocation;
    /**
     * Failure counter for location requests. It is reset to 0 as soon as the fallback location is
     * applied.
     */
    private int mFetchLocationFailedCount;
    /**
     * Sentinel written into latitude and longitude when no location could be found. Requests and
     * intents omit lat/lon while it is set, and onLoad asks for a fix again.
     */
    private int NON_LOCATION = -10000;
    /**
     * While true, a load with location services off shows the settings prompt. Cancel clears it so
     * later loads go ahead without location, and confirm sets it again.
     */
    private boolean allGPS = true;

    /**
     * Built lazily on the first prompt and then reused, so the click listeners are attached only
     * once.
     */
    DialogBuilder simpleDialog;

    private boolean isLocationServiceEnabled() {
        return LocationManager2.instance().isLocationServiceEnabled(getContext());
    }

    /**
     * Skips this class's location gate and runs the base class load directly. Every path that has
     * finished resolving the location ends here.
     */
    private void onLoadData() {
        super.onLoad();
    }

    @Override
    protected void onLoad() {
        // The refresh spinner is stopped first because no request starts while the prompt is
        // showing.
        if (!isLocationServiceEnabled() && allGPS) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (simpleDialog == null) {
                simpleDialog = new DialogBuilder(getContext(), R.style.SimpleDialog);
                simpleDialog.title(getString(R.string.recommend_location_hint))
                        .positiveAction(getString(R.string.setting_confirm))
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                a_2.onClick(v);
                                VdsAgent.onClick(this, v);
                                allGPS = true;
                                simpleDialog.dismiss();
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // The settings screen is opened with request code 1010, and
                                    // onActivityResult force-refreshes when that code comes back.
                                    startActivityForResult(intent, 1010);
                                } catch (Exception ex) {
                                    //捕获接上面语句执行异常
                                    Intent intent = new Intent();
                                    // Fallback if the location settings screen cannot be started:
                                    // the general settings screen is opened as a new task instead.
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        })
                        .negativeAction(getString(R.string.setting_cancel))
                        .negativeActionClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                a_2.onClick(v);
                                VdsAgent.onClick(this, v);
                                simpleDialog.dismiss();
                                // allGPS is cleared before onLoadData, so this load and later ones
                                // run without location and without the prompt.
                                allGPS = false;
                                onLoadData();
                            }
                        });
            }
            Dialog dialog = simpleDialog;
            dialog.show();
            VdsAgent.showDialog(dialog);
        } else {
            // Asks for a fix when no location is known yet, or when the last attempt ended in the
            // sentinel. The load then resumes from onLocation.
            if (mLocation == null || mLocation.latitude == NON_LOCATION) {
                startLocation();
            } else {
                onLoadData();
            }
        }
    }

    private void startLocation() {
        // The provider is fetched once and kept, so onLocation can unregister this callback from
        // the same instance.
        if (mLocationManager == null) {
            mLocationManager = LocationManager2.instance().getLastLocationManager();
        }
        mLocationManager.getLocation(this);
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        // lat/lon are sent only for a real location. For example, a fix at 39.9, 116.4 on the
        // second page gives lat=39.9, lon=116.4, page=2, count=10, recommend=0.
        if (mLocation != null && mLocation.latitude != NON_LOCATION) {
            params.put("lat", "" + mLocation.latitude);
            params.put("lon", "" + mLocation.longitude);
        }
        params.put("page", "" + mIndex);
        params.put("count", "10");
        params.put("recommend", "0");
        return params;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.VIDEO_RECOMMEND;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.recommend);
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();

        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void initData() {
        // Marks this list's discover type before the base class initialises its data.
        discoverType = "feed_nearby";
        super.initData();

        // Outside MainActivity the bottom margin of the refresh layout is set to 0.
        if (!(getActivity() instanceof MainActivity)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
            params.bottomMargin = 0;
        }

    }

    @Override
    protected void setLoadMoreRequestParams() {
        mIndex++;
    }

    @Override
    protected void setRefreshRequestParams() {
        mIndex = 1;
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // Page 1 means a refresh, so old items are dropped before the new ones are added.
        if (mIndex == 1) {
            mItems.clear();
        }
        List<Video> feeds = response.getListResponse("feeds", new TypeToken<List<Video>>() {
        });
        hasMore = feeds != null && feeds.size() > 0;
        if (hasMore) {
            for (int i = 0; i < feeds.size(); i++) {
                Video feed = feeds.get(i);
                // Items already in the list, as judged by Video.equals, are skipped. Each new item
                // is flagged as a recommended video before it is added.
                if (!mItems.contains(feed)) {
                    feed.recommend_video = true;
                    mItems.add(feed);
                }
            }
        } else if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLocation(int type, double latitude, double longtitude, String province, String district, String city) {
        Logger.d("location.json type:" + type);
        Logger.d("location.json latitude:" + latitude);
        Logger.d("location.json longtitude:" + longtitude);
        Logger.d("location.json district:" + district);
        Logger.d("location.json city:" + city);

        // 61, 65, 66, 68, 161 and 0 are the location codes treated as a successful fix
        if (type != 61 && type != 65 &&
                type != 66 && type != 68 &&
                type != 161 && type != 0) {
            // On a failed fix the saved last location is used if one exists. Otherwise the
            // sentinel is stored, and loading continues either way.
            mFetchLocationFailedCount++;
            if (mFetchLocationFailedCount >= 1) {
                mFetchLocationFailedCount = 0;
                LocationInfo lastLocation = LocationManager2.getLastSavedLocation(true);
                if (lastLocation != null) {
                    mLocation = lastLocation;
                } else {
                    mLocation = new LocationInfo();
                    mLocation.latitude = NON_LOCATION;
                    mLocation.longitude = NON_LOCATION;
                }
                onLoadData();
            } else {
                int ret = mLocationManager.getLocation(this);
                Logger.d("ret:" + ret);
                if (ret == 6) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.getLocation(RecommendVideoFragment.this);
                        }
                    }, 1000);
                } else {
                    mLocation = new LocationInfo();
                    mLocation.latitude = NON_LOCATION;
                    mLocation.longitude = NON_LOCATION;
                    onLoadData();
                }
            }
        } else {
            // On success the existing LocationInfo is reused when there is one, or a new one is
            // created. The callback is then removed so later fixes do not trigger another load.
            if (mLocation == null) {
                mLocation = new LocationInfo();
            }
            mLocation.latitude = latitude;
            mLocation.longitude = longtitude;
            mLocation.province = province;
            mLocation.city = city;
            mLocation.code = type;
            mLocation.district = district;
            mLocationManager.remove(this);

            LocationCache.getInstance().setLocation(mLocation);
            // Every successful fix goes into the in-memory cache, but only codes 161 and 0 are
            // also saved locally for the fallback above.
            if (type == 161 || type == 0) {
                LocationManager2.saveLastLocationToLocal(mLocation);
            }
            onLoadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1004 is the detail screen's request code. Result 1005 carries the deleted video
        // under "deleteArticle".
        if (requestCode == 1004) {//来自详情页
            if (resultCode == 1005) {
                if (data != null) {
                    Video article = (Video) data.getSerializableExtra("deleteArticle");
                    if (article != null) {
                        // The deleted video is found with indexOf, so Video.equals decides the
                        // match. The range notification after the removal rebinds every following
                        // row, whose positions have shifted.
                        int index = mItems.indexOf(article);
                        if (index != -1) {
                            mItems.remove(index);
                            mAdapter.notifyItemRemoved(index);
                            mAdapter.notifyItemRangeChanged(index, mItems.size() - index);
                        }
                    }
                }
            }
        } else if (requestCode == 1010) {
            forceRefresh();
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Rapid repeat taps are ignored.
        if (AppNavigator.isFastDoubleClick()) return;

        // The detail screen reads the list from this shared cache rather than from the intent.
        AppController.getInstance().setTempCachedFeeds(mItems);

        Video video = (Video) mItems.get(position);
        // The user field is "0" when no token is stored. Otherwise it is the user id.
        StatsAgent.onEvent(getActivity(),
                "video_click_source",
                TextUtils.isEmpty(AppHelper.getInstance().getUserInfoProvider().getToken()) ? "0" : "" + AppHelper.getInstance().getUserInfoProvider().getUserId(), "" + video.id,
                "recommendlist",
                "" + position);

        Intent intent = new Intent();
        intent.setClass(getActivity(), RecommendDetailActivity.class);
        intent.putExtra("url", ApiUrls.VIDEO_RECOMMEND);
        intent.putExtra("pos", position);
        // The detail screen receives the same url, the current page and lat/lon as this list, so
        // it can keep paging from where this list stopped.
        intent.putExtra("page", mIndex);

        if (mLocation != null && mLocation.latitude != NON_LOCATION) {
            intent.putExtra("lat", Double.toString(mLocation.latitude));
            intent.putExtra("lon", Double.toString(mLocation.longitude));
        }

        // Started through the activity with request code 1004.
        getActivity().startActivityForResult(intent, 1004);
    }
}
