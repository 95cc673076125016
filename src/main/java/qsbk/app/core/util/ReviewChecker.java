/*
 * Keeps a review flag that is stored per app version code, defaults to true, and hides features
 * such as the one-vs-one option. init can clear the flag locally by app id or by build age.
 * checkReviewStateIfNeed asks the server for the state, stores it, and passes it to the callback.
 * It does so at most once every five minutes, except that splash checks always run. When the
 * server value differs from the local one, it shows a blocking dialog that leads to the main
 * screen. Failed requests retry every five seconds while the activity is alive.
 */
package qsbk.app.core.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogBuilder;

public class ReviewChecker {
    private static final String TAG = "ReviewChecker";
    /**
     * Time in ms of the last successful check. It is set only in onSuccess, so failed requests
     * never start the throttle.
     */
    public static long lastCheckTime;
    /**
     * Minimum gap between non-splash checks, 300000 ms.
     */
    private static long INTERVAL_CHECK_TIME = 5 * 60 * 1000;
    /**
     * Cached locations older than one day (86400000 ms) are not sent with the request.
     */
    private static long LOCATION_EXPIRE_TIME = 24 * 60 * 60 * 1000;

    //默认审核状态为真
    public static boolean isInReview = PreferenceStore.instance().getBoolean("review_ver_" + DeviceUtils.getAPPVersionCode(), true);



    /**
     * Set from the server's show1v1 field. It stays false until a response arrives.
     */
    private static boolean showOneVsOne;

    static {
        Logger.d(TAG, "init local state " + isInReview);
    }

    public interface ReviewCallback {
        void reviewStatus(boolean isInReview);
    }

    /**
     * True only while in review and the server has not reported show1v1 as 1.
     */
    public static boolean hideOVOInReview() {
        return isInReview && !showOneVsOne;
    }


    /**
     * 根据不同应用的 appid，初始化提审状态
     */
    public static void init(String appId, String[] reviewIds) {
        // A reviewIds entry equal to appId clears the review state, and the search stops there. An
        // empty appId or a null array skips this step.
        if (!TextUtils.isEmpty(appId) && reviewIds != null) {
            for (String packageName : reviewIds) {
                if (appId.equals(packageName)) {
                    setReviewState(false);
                    break;
                }
            }
        }
        if (isInReview) {
            // Only for the special app. Underscores are removed from the build time and the digits
            // are parsed as yyyyMMddHHmm.
            if(AppHelper.getInstance().isSpecialApp()){
                String buildTimeStr = DeviceUtils.getBuildTime();
                if (!TextUtils.isEmpty(buildTimeStr)) {
                    buildTimeStr = buildTimeStr.replace("_", "");
                    if (TextUtils.isDigitsOnly(buildTimeStr)) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                            Date buildTime = formatter.parse(buildTimeStr);
                            Calendar calendar2 = Calendar.getInstance();
                            calendar2.setTime(buildTime);
                            Calendar calendar3 = Calendar.getInstance();
                            // calendar3 is now minus 15 days. If that moment is after the build
                            // time, the build is more than 15 days old and review state is
                            // cleared.
                            calendar3.add(Calendar.DAY_OF_YEAR, -15);
                            if (calendar3.after(calendar2)){
                                setReviewState(false);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

    }



    /**
     * 审核地址
     */
    private static String mReviewCheckRequestUrl = ApiUrls.REVIEW_CHECK;

    public static void setReviewCheckRequestUrl(String url) {
        mReviewCheckRequestUrl = url;
    }

    /**
     * Updates the in-memory flag and the preference under the current version's key, which is the
     * value read at the next class load.
     */
    public static void setReviewState(boolean state) {
        Logger.d(TAG, "update review state " + state);
        isInReview = state;
        PreferenceStore.instance().putBoolean("review_ver_" + DeviceUtils.getAPPVersionCode(), state);
    }

    /**
     * Splash checks never show the dialog. Otherwise the dialog is full screen and cannot be
     * dismissed by cancel or outside touches. Its OK button calls toMain on the user info provider
     * and then dismisses the dialog.
     */
    private static void showReviewStateUpdateDialog(final BaseActivity activity, boolean fromSplash) {
        if (fromSplash) {
            return;
        }
        final DialogBuilder dialog = new DialogBuilder(activity, R.style.SimpleDialog_Fullscreen);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key, including back.
                return true;
            }
        });
        Dialog shownDialog = dialog
                .title(activity.getString(R.string.review_tips))
                .positiveAction("OK")
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        com.bytedance.applog.q3.a_2.onClick(view);
                        VdsAgent.onClick(this, view);
                        AppHelper.getInstance().getUserInfoProvider().toMain(activity);
                        dialog.dismiss();
                    }
                })
                .cancelable(false);
        shownDialog.show();
        VdsAgent.showDialog(shownDialog);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void checkReviewStateIfNeed(final BaseActivity activity, final ReviewCallback callback) {
        checkReviewStateIfNeed(activity, callback, false);
    }

    /**
     * Returns at once when the activity is null or finishing.
     */
    public static void checkReviewStateIfNeed(final BaseActivity activity, final ReviewCallback callback, final boolean fromSplash) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Logger.d(TAG, "checkReviewStateIfNeed splash " + fromSplash + " activity " + activity.getClass().getSimpleName());
        // Splash checks skip the throttle. Example: if the last success was 240000 ms ago, that is
        // not more than 300000, so a non-splash call sends nothing.
        if (fromSplash || System.currentTimeMillis() - lastCheckTime > INTERVAL_CHECK_TIME) {
            RequestManager.getInstance().get(mReviewCheckRequestUrl, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("version_code", "" + DeviceUtils.getAPPVersionCode());
                    // Coordinates are added only when the cache holds a location younger than one
                    // day.
                    LocationInfo info = LocationCache.getInstance().getLocation(LOCATION_EXPIRE_TIME);
                    if (info != null) {
                        params.put("longitude", String.valueOf(info.longitude));
                        params.put("latitude", String.valueOf(info.latitude));
                    }
                    return params;
                }

                @Override
                public void onFailed(int code, String message) {
                    // Retries after 5000 ms with the same arguments. It keeps retrying until a
                    // request succeeds or the activity is finishing.
                    if (!activity.isFinishing()) {
                        //请求失败,重试获取更新状态
                        activity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkReviewStateIfNeed(activity, callback, fromSplash);
                            }
                        }, 5000L);
                    }
                }

                @Override
                public void onSuccess(JSONObject j) {
                    // A missing show1v1 field means off; a missing review field means in review.
                    showOneVsOne = j.optInt("show1v1", 0) == 1;
                    boolean netReview = j.optInt("review", 1) == 1;
                    Logger.d(TAG, "local state " + isInReview + " vs net state " + netReview);
                    // Compared before setReviewState, so the dialog reflects a change from the
                    // previously stored value.
                    if (netReview != isInReview) {
                        //网络状态与本地存储不一致需要刷新本地状态
                        showReviewStateUpdateDialog(activity, fromSplash);
                    }
                    // The value is stored unless this is a splash check whose activity has
                    // finished.
                    if (!fromSplash || !activity.isFinishing()) {
                        setReviewState(netReview);
                    }
                    if (null != callback) {
                        callback.reviewStatus(netReview);
                    }
                    // The five-minute window is counted from this successful response.
                    lastCheckTime = System.currentTimeMillis();
                }
            }, "checkReviewState", true);
        }
    }

}
