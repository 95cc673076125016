/*
 * Runs the settings screen, tying switches, rows and labels to local preferences, to server-side
 * profile flags and to other screens. initView looks up the views and makes this activity the one
 * click listener; initData then restores switch states, starts a background cache-size scan and
 * calls loadData, which fetches auth, phone-binding, noble and one-on-one state for a logged-in
 * user. initData uses fields assigned in initView, so it only works after initView has run.
 * Server-backed switches change position before their request and are flipped back in onFailed.
 * Results from the login, account-switch and phone-binding screens return through
 * onActivityResult, which reloads or patches what is shown.
 */
package qsbk.app.remix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;
import com.r0adkll.slidr.Slidr;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.ZipUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.live.util.OverlayPermission;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.adolescent.AdolescentModeActivity;
import qsbk.app.remix.ui.login.AccountManageActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import qsbk.app.remix.ui.noble.NobleMysteryManIdDialog;
import qsbk.app.remix.ui.user.BlacklistActivity;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;

@Route(path = "/me/setting")
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the debug logs written by calculateSize and onActivityResult.
     */
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Request code for the account manager screen; onActivityResult handles it the same way as the
     * login code 1001, reloading data or closing this screen.
     */
    private int REQUEST_ACCOUNT_SWITCH = 1200;
    /**
     * Request code for the phone-binding screen; on RESULT_OK the returned "content" extra is
     * shown as the bound number.
     */
    private int REQUEST_MOBILE_BIND = 1201;
    /**
     * Snapshot of the current user, taken in initView and again in each onResume; onClick reads
     * its code to choose between the auth flow and the auth-success screen.
     */
    private User mUser;
    private TextView mCheckUpdate;
    private TextView mClearCache;
    private TextView mSaveTrafficMode;
    private SwitchButton mSwbCustomAdRcmd;
    private TextView mLogout;
    private RelativeLayout rl_logout;
    private FrameLayout fl_save_traffic;
    private RelativeLayout rl_blacklist;
    private TextView tvBlacklist;
    private ImageView iv_new_update;
    private SwitchButton swbSaveTrafficMode;
    private TextView tv_auth;
    private RelativeLayout rl_auth;
    private TextView tvAccountManage;
    private RelativeLayout rlAccountManage;
    private TextView tv_mobile;
    private RelativeLayout rlMobileBind;
    private ImageView new_video_tips;
    private SwitchButton swbMysteryMan;
    private SwitchButton swbBeautyMode;
    private TextView tvMysteryManId;
    /**
     * Shows the cache total in megabytes; filled by the background scan in initData and set to "0
     * M" as soon as clearing starts.
     */
    private TextView tvClearCache;
    private SwitchButton swbRankInvisible;
    private RelativeLayout rl_about;
    /**
     * On means the user accepts one-on-one invites, which the server stores inverted as disturb_on
     * "0".
     */
    private SwitchButton swbOVOAcceptInvite;
    private SwitchButton swbLiveOverlay;
    private TextView tvGrade;
    private RelativeLayout rl_grade;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Records a handled exception tagged with the user id and forces a stats report, then zips the
     * log directory into log.zip under the cache root and posts it as a multipart form with
     * userId, appId and the zip as "data".
     */
    private void doUploadLog() {
        String userId = AppHelper.getInstance().getUserInfoProvider().getUserIdStr();
        CrashReport.postCatchedException(new Exception("Upload Log " + userId));
        StatsAgent.forceReport(getApplicationContext());
        String logPath = CachePaths.getLogPath();
        File logFile = new File(logPath);
        // The upload only happens when the log path exists and lists at least one entry; list()
        // returns null for a path that is not a directory, which also ends in the not-found toast.
        if (logFile.exists() && logFile.list() != null && logFile.list().length > 0) {
            // The zip has a fixed name and is rewritten on every upload; the same file is counted
            // in the cache size and deleted by clear-cache.
            String zipPath = CachePaths.getRootPath() + "/log.zip";
            ZipUtils.zipFile(logPath, zipPath);
            File zipFile = new File(zipPath);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("appId", "YOUR_APP_ID");
            // A null media type sends the zip bytes with no Content-Type for this part.
            builder.addFormDataPart("data", zipFile.getName(), RequestBody.create(null, zipFile));
            OkHttpClient client = OkHttpNetwork.getOkHttpClient();
            Request request = new Request.Builder()
                    .url("https://log-upload.example")
                    .post(builder.build())
                    .build();
            Call call = client.newCall(request);
            // The request is enqueued, so these callbacks run on the HTTP client's worker thread
            // and show messages only through toast().
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String error = e.getMessage();
                    Logger.d("log_upload", "onFailure:" + error);
					toast(getString(R.string.setting_log_upload_failed)+error);
                }
                @Override
                public void onResponse(Call call, Response response){
                    String result = response.message();
                    Logger.d("log_upload", "onResponse:" + result);
                    if (response.isSuccessful()){
                        // The success toast needs both a successful status and a reason phrase
                        // containing "ok" in any case; a successful response with any other phrase
                        // shows no toast.
                        if (!TextUtils.isEmpty(result) && result.toLowerCase().contains("ok"))
                            toast(getString(R.string.setting_log_upload_success));
                    }else 
					toast(getString(R.string.setting_log_upload_failed)+result);
                    // Closing the response frees its connection; the body is never read.
                    response.close();
                }
            });
        }else toast(getString(R.string.setting_log_file_not_found));
    }

    /**
     * Wraps the long toast in a Runnable handed to postDelayed, so the upload callbacks, which run
     * off the main thread, queue it instead of showing it themselves.
     */
    private void toast(String msg){
        postDelayed(new Runnable(){
                public void run(){
                    ToastUtils.Long(msg);
                }
            });
    }

    /**
     * Restores every switch and attaches its listener; switches backed by the server start with a
     * default and are corrected once loadData's requests return.
     */
    @Override
    protected void initData() {
        // The directory walk runs on a new thread because it touches every cached file; the total
        // goes back to the UI through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {//其中（size/1024）为将字节（B）转变为千字节（kB）
                // Sums the same six targets that clear-cache deletes: the app cache dir, the
                // video, music and image caches, and the leftover log.zip and Remix.apk, so the
                // figure matches what clearing frees.
                long size = calculateSize(getCacheDir().getAbsolutePath()) + calculateSize(StoragePaths.getVideoRoot()) + calculateSize(StoragePaths.getMusicRoot()) + calculateSize(StoragePaths.getImageCacheDir()) + calculateSize(CachePaths.getRootPath() + "/log.zip") + calculateSize(CachePaths.getRootPath() + "/Remix.apk");
                SettingActivity.this.mHandler.post(new Runnable() {
                    public void run() {
                        // Bytes become megabytes by dividing by 1024 twice: 5,242,880 bytes gives
                        // 5.0, passed to formatDigit with 2 digits and shown with a " M" suffix.
                        tvClearCache.setText(AppNavigator.formatDigit(size / 1024F / 1024, 2) + " M");
                    }
                });
            }
        }).start();
        // 初始化个性化广告推荐
        mSwbCustomAdRcmd.init(PreferenceStore.instance().getBoolean("custom_ad_rcmd", true));
        // The personalised-ad switch is local only: default true, and each toggle just writes the
        // preference.
        mSwbCustomAdRcmd.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override public void on() {
                PreferenceStore.instance().putBoolean("custom_ad_rcmd", true);
            }
            @Override public void off() {
                PreferenceStore.instance().putBoolean("custom_ad_rcmd", false);
            }
        });
        // 初始化省流量模式
        swbSaveTrafficMode.init(PreferenceStore.instance().getBoolean("save_traffic_mode", true));
        // Traffic-saving defaults to on; each toggle writes the preference and shows the matching
        // hint.
        swbSaveTrafficMode.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override public void on() {
                PreferenceStore.instance().putBoolean("save_traffic_mode", true);
				ToastUtils.Short(getString(R.string.setting_saving_mode_hint));
            }
            @Override public void off() {
                PreferenceStore.instance().putBoolean("save_traffic_mode", false);
				ToastUtils.Short(getString(R.string.setting_autoplay));
            }
        });
        // 一对一邀请开关
        swbOVOAcceptInvite = findViewById(R.id.iv_ovo_accept_invite);
        // Starts on; the real state comes from onGetOneVsOneProp once loadData runs for a
        // logged-in user.
        swbOVOAcceptInvite.init(true);
        swbOVOAcceptInvite.setTriggerListener(new SwitchButton.OnTriggerListener() {
            // Posts the new disturb_on value and shows the saving dialog from start to finish of
            // the request; on failure the switch is put back, since its position already changed
            // before this listener ran.
            private void onRequestOneVsOneSwitch(final String status) {
                RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_USER_SWITCH_OP, new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("disturb_on", status);
                        return params;
                    }
                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }
                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        swbOVOAcceptInvite.trigger(!swbOVOAcceptInvite.isOn());
                    }
                });
            }
            @Override
            public void on() {
                // Accepting invites is sent as disturb_on "0", and refusing as "1".
                onRequestOneVsOneSwitch("0");
            }
            @Override
            public void off() {
                onRequestOneVsOneSwitch("1");
            }
        });
        // 直播间悬浮窗
        swbLiveOverlay = findViewById(R.id.iv_live_overlay);
        // The overlay preference defaults to true when it has never been written.
        swbLiveOverlay.init(PreferenceStore.instance().getBoolean("live_overlay_switch", true));
        swbLiveOverlay.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override
            public void on() {
                // Without overlay permission the preference is not saved; the user is sent to the
                // permission screen instead, and onResume later saves the preference or turns the
                // switch off.
                if (OverlayPermission.checkPermission(getActivity())) {
                    PreferenceStore.instance().putBoolean("live_overlay_switch", true);
                    ToastUtils.Short(getString(R.string.setting_yes) + getString(R.string.setting_live_overlay));
                } else
                    OverlayPermission.jumpManageOverlayPermission(getActivity());
            }
            @Override
            public void off() {
                PreferenceStore.instance().putBoolean("live_overlay_switch", false);
                ToastUtils.Short(getString(R.string.setting_no) + getString(R.string.setting_live_overlay));
                // Turning the overlay off also closes any overlay window now on screen.
                LiveOverlayWindowManager.getInstance().dismiss();
            }
        });

        // 排行榜隐身
        swbRankInvisible = findViewById(R.id.iv_rank_invisible);
        // Starts off; onGetNobleProp sets the stored state for a logged-in user.
        swbRankInvisible.init(false);
        swbRankInvisible.setTriggerListener(new SwitchButton.OnTriggerListener() {
            // Both on() and off() land here; getParams reads isOn() when the request is built, so
            // the posted invisible_st is the switch's new position, "1" for on and "0" for off.
            private void onUpdateNobleProp() {
                if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                    RequestManager.getInstance().post(ApiUrls.LIVE_NOBLE_PROP, new JsonResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            ToastUtils.Short(swbRankInvisible.isOn() ? R.string.setting_rank_invisible_opened : R.string.setting_rank_invisible_closed);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                            swbRankInvisible.trigger(!swbRankInvisible.isOn());
                        }

                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("invisible_st", swbRankInvisible.isOn() ? "1" : "0");
                            return params;
                        }
                    });
                } else {
                    // Request code 1001 makes onActivityResult reload all server state after
                    // login.
                    AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
                }
            }

            @Override
            public void on() {
                onUpdateNobleProp();
            }

            @Override
            public void off() {
                onUpdateNobleProp();
            }
        });
        // 神秘人
        swbMysteryMan = findViewById(R.id.iv_mystery_man);
        // Starts off; onGetNobleProp sets the stored state for a logged-in user.
        swbMysteryMan.init(false);
        swbMysteryMan.setTriggerListener(new SwitchButton.OnTriggerListener() {
            // Same flow as rank invisibility, but it posts mysteryer_st and the success toast
            // shows the server's hint_text.
            private void onUpdateNobleProp() {
                if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                    RequestManager.getInstance().post(ApiUrls.LIVE_NOBLE_PROP, new JsonResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            ToastUtils.Short(data.optString("hint_text"));
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                            swbMysteryMan.trigger(!swbMysteryMan.isOn());
                        }

                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("mysteryer_st", swbMysteryMan.isOn() ? "1" : "0");
                            return params;
                        }
                    });
                } else {
                    AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
                }
            }

            @Override
            public void on() {
                onUpdateNobleProp();
            }

            @Override
            public void off() {
                onUpdateNobleProp();
            }
        });
        // 美颜
        swbBeautyMode.init(PreferenceStore.instance().getBoolean("live_push_beauty_mode", true));
        swbBeautyMode.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override public void on() {
                PreferenceStore.instance().putBoolean("live_push_beauty_mode", true);
                ToastUtils.Short(R.string.live_beauty_open_tips);
            }
            @Override public void off() {
                PreferenceStore.instance().putBoolean("live_push_beauty_mode", false);
                ToastUtils.Short(R.string.live_beauty_close_tips);
            }
        });
        // The new-update dot shows while the "update" preference is true, its default, and the app
        // is not flagged as in review.
        if (PreferenceStore.instance().getBoolean("update", true) && !ReviewChecker.isInReview) {
            iv_new_update.setVisibility(View.VISIBLE);
        }
        // Does nothing for a logged-out user, so the server-backed switches keep their defaults.
        loadData();
    }

    /**
     * Looks up views and registers this activity as click listener; the text view and its row are
     * both registered for several items, and onClick puts both ids in one case so either tap does
     * the same.
     */
    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.setting));
        mCheckUpdate = (TextView) findViewById(R.id.tv_check_update);
        tvClearCache = (TextView) findViewById(R.id.tv_cache);
        mClearCache = (TextView) findViewById(R.id.tv_clear_cache);
        mSaveTrafficMode = findViewById(R.id.tv_save_traffic_mode);
        mSwbCustomAdRcmd = findViewById(R.id.swb_custom_ad_rcmd);
        swbSaveTrafficMode = findViewById(R.id.iv_save_traffic_mode);
        swbBeautyMode = findViewById(R.id.iv_beauty_mode);
        mLogout = (TextView) findViewById(R.id.tv_logout);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        tvBlacklist = findViewById(R.id.tv_blacklist);
        rl_blacklist = (RelativeLayout) findViewById(R.id.rl_blacklist);
        tvGrade = findViewById(R.id.tv_grade);
        rl_grade = (RelativeLayout) findViewById(R.id.rl_grade);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        fl_save_traffic = (FrameLayout) findViewById(R.id.fl_save_traffic);
        iv_new_update = (ImageView) $(R.id.iv_new_update);
        tvAccountManage = (TextView) $(R.id.tv_account_manage);
        rlAccountManage = (RelativeLayout) $(R.id.rl_account_manager);
        rl_auth = (RelativeLayout) $(R.id.rl_auth);
        tv_auth = (TextView) $(R.id.tv_auth);
        rlMobileBind = (RelativeLayout) $(R.id.rl_mobile_bind);
        new_video_tips = (ImageView) $(R.id.new_video_tips);
        tvMysteryManId = findViewById(R.id.tv_mystery_man_id);
        mCheckUpdate.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        tvBlacklist.setOnClickListener(this);
        tvGrade.setOnClickListener(this);
        rl_grade.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        fl_save_traffic.setOnClickListener(this);
        rl_blacklist.setOnClickListener(this);
        rl_auth.setOnClickListener(this);
        tvAccountManage.setOnClickListener(this);
        rlAccountManage.setOnClickListener(this);
        // On the Google channel the check-update row is hidden, though its click listener is still
        // set further down.
        if (AppNavigator.isGoogleChannel()) {
            View checkUpdateView = findViewById(R.id.rl_check_update);
            checkUpdateView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(checkUpdateView, View.GONE);
        }
        mUser = AccountManager.getInstance().getUser();
        rlMobileBind.setOnClickListener(this);
        tv_mobile = findViewById(R.id.tv_mobile);
        findViewById(R.id.tv_log_upload).setOnClickListener(this);
        findViewById(R.id.rl_log_upload).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        findViewById(R.id.rl_check_update).setOnClickListener(this);
        //少年模式入口
        findViewById(R.id.rl_adolescent_mode).setOnClickListener(this);
        findViewById(R.id.rl_mystery_man_id).setOnClickListener(this);
        findViewById(R.id.rl_live_overlay).setOnClickListener(this);
    }

    /**
     * Requests auth info, then either opens the auth flow when toauth is true (the auth row tap)
     * or just refreshes the label; the callback returns early once the screen is gone or
     * finishing, since the request can finish after it closes.
     */
    private void loadAuthInfo(final boolean toauth) {
        AppNavigator.requestAuthInfo(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (toauth)
                    AppNavigator.toAuth(getActivity());
                else
                    updateAuthInfoUI();
            }
        });
    }

    /**
     * Starts four separate requests; none depends on another's result, so their order does not
     * matter.
     */
    private void loadData() {
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            loadAuthInfo(false);
            requestMobileBindInfo();
            onGetNobleProp();
            onGetOneVsOneProp();
        }
    }

    /**
     * A flag of 1 means on and any other or missing value means off; the noble value is also
     * stored on the cached user, and showSetMysteryManId checks the user's noble level.
     */
    private void onGetNobleProp() {
        RequestManager.getInstance().get(ApiUrls.LIVE_NOBLE_PROP, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                boolean isInvisible = data.optInt("invisible_st", 0) == 1;
                swbRankInvisible.trigger(isInvisible);
                boolean isMysteryMan = data.optInt("mysteryer_st", 0) == 1;
                swbMysteryMan.trigger(isMysteryMan);
                tvMysteryManId.setText(data.optString("mysteryer_id"));
                User user = AccountManager.getInstance().getUser();
                if (user != null) {
                    user.nl = data.optInt("noble");
                }
            }
        }, "noble_prop", true);
    }

    /**
     * disturb_on 0 means invites are accepted, so the switch is on; a missing field also reads as
     * 0 and turns it on.
     */
    private void onGetOneVsOneProp() {
        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_USER_SWITCH, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int disturb_on = data.optInt("disturb_on", 0);
                swbOVOAcceptInvite.trigger(disturb_on == 0);
            }
        }, "ovo_prop", true);
    }

    /**
     * Code 0 with a non-empty phone shows the bound number at 12sp, makes the row unclickable and
     * sets click_phone_bind so the tip dot hides; code 0 with an empty phone leaves the label
     * alone; any other code shows not-bound at 15sp.
     */
    private void requestMobileBindInfo() {
        RequestManager.getInstance().get(ApiUrls.MOBILE_PHONE_BIND_STATUS, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                switch (response.getSimpleDataInt("code")) {
                    case 0:
                        String phoneNumber = response.getSimpleDataStr("phone");
                        if (TextUtils.isEmpty(phoneNumber))
                            return;
                        tv_mobile.setText(getString(R.string.mobile_has_bind, phoneNumber));
                        tv_mobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        rlMobileBind.setClickable(false);
                        // onResume reads this preference to decide whether the tip dot shows.
                        PreferenceStore.instance().putBoolean("click_phone_bind", true);
                        new_video_tips.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                    default:
                        tv_mobile.setText(R.string.mobile_not_bind);
                        tv_mobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        break;
                }
            }
        });
    }

    /**
     * Only users with a noble level of 6 or more may set the id; the dialog starts with the
     * current label text, and on dismiss the label takes whatever id the dialog holds.
     */
    private void showSetMysteryManId() {
        User user = AccountManager.getInstance().getUser();
        if (user != null && user.getNobleLevel() >= 6) {
            final NobleMysteryManIdDialog setDialog = new NobleMysteryManIdDialog(this, tvMysteryManId.getText().toString());
            setDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tvMysteryManId.setText(setDialog.getMysteryManId());
                }
            });
            setDialog.show();
            VdsAgent.showDialog(setDialog);
        } else {
            ToastUtils.Short(R.string.noble_mystery_man_id_set_error);
        }
    }

    /**
     * Code 1011 only refreshes the auth label; login (1001) and account switch reload everything
     * if a user is still logged in, and otherwise close this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "hotpatch: Null Pointer");
        if (requestCode == 1011)
            loadAuthInfo(false);
        else if (requestCode == REQUEST_ACCOUNT_SWITCH || requestCode == 1001) {
            if (AccountManager.getInstance().isLogin()) {
                loadData();
            } else {
                //账号都注销没了，退出设置
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_MOBILE_BIND && resultCode == RESULT_OK && data != null) {
            String newContent = data.getStringExtra("content");
            tv_mobile.setText(getString(R.string.mobile_has_bind, newContent));
            tv_mobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            rlMobileBind.setClickable(false);
        }
    }

    /**
     * Routes each registered view to its action; most actions need a login and send the user to
     * the login screen otherwise.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_logout:
            case R.id.rl_logout:
                // The logout row doubles as a login button when nobody is logged in; onResume sets
                // its label to match.
                if (AppNavigator.isLogin()) {
                    toLogout();
                } else {
                    AppNavigator.toLogin(this, 1001);
                }
                break;
            case R.id.tv_log_upload:
            case R.id.rl_log_upload:
                doUploadLog();
                break;
            case R.id.rl_clear_cache:
            case R.id.tv_clear_cache:
                // The label drops to "0 M" at once, while deletion runs on a worker thread and the
                // success toast is posted back to the main thread.
                tvClearCache.setText("0 M");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteDir(getCacheDir().getAbsolutePath());
                        FileUtils.deleteDir(StoragePaths.getVideoRoot());
                        FileUtils.deleteDir(StoragePaths.getMusicRoot());
                        FileUtils.deleteDir(StoragePaths.getImageCacheDir());
                        FileUtils.deleteFileIfExist(CachePaths.getRootPath() + "/log.zip");
                        FileUtils.deleteFileIfExist(CachePaths.getRootPath() + "/Remix.apk");
                        // The decoded-image caches are cleared too, not just the files on disk.
                        Fresco.getImagePipeline().clearCaches();
                        SettingActivity.this.mHandler.post(new Runnable() {
                            public void run() {
                                ToastUtils.Short(R.string.setting_clear_cache_success);
                            }
                        });
                    }
                }).start();
                break;
            case R.id.rl_check_update:
            case R.id.tv_check_update:
                doCheckUpdate();
                break;
            case R.id.rl_blacklist:
            case R.id.tv_blacklist:
                if (AppNavigator.isLogin()) {
                    startActivity(new Intent(this, BlacklistActivity.class));
                } else {
                    AppNavigator.toLogin(this);
                }
                break;
            case R.id.rl_auth:
                if (AppNavigator.isLogin()) {
                    // A code of 2 means verified, matching updateAuthInfoUI, and opens the success
                    // screen; any other code fetches fresh auth info before opening the auth flow.
                    if (mUser.code != 2) {
                        loadAuthInfo(true);
                    } else {
                        startActivity(new Intent(this, AuthSuccessActivity.class));
                    }
                } else {
                    AppNavigator.toLogin(this);
                }
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.rl_adolescent_mode:
                if (AppNavigator.isLogin()) {
                    AdolescentModeActivity.launch(getActivity());
                } else
                    AppNavigator.toLogin(this);
                break;
            case R.id.rl_grade:
            case R.id.tv_grade:
                PreferenceStore.instance().putInt("openTimes", 100);
                AppNavigator.doGrade(this);
                break;
            case R.id.tv_account_manage:
            case R.id.rl_account_manager:
                if (AppNavigator.isLogin())
                    startActivityForResult(new Intent(this, AccountManageActivity.class), REQUEST_ACCOUNT_SWITCH);
                else AppNavigator.toLogin(this);
                break;
            case R.id.rl_mobile_bind:
                if (AppNavigator.isLogin()) {
                    startActivityForResult(new Intent(this, MobileBindActivity.class), REQUEST_MOBILE_BIND);
                } else {
                    AppNavigator.toLogin(this);
                }
                break;
            case R.id.rl_mystery_man_id:
                if (AppNavigator.isLogin()) {
                    showSetMysteryManId();
                } else {
                    AppNavigator.toLogin(this);
                }
                break;
        }
    }

    /**
     * Returns the total byte length of the files at path, going into subdirectories recursively;
     * an empty path, unmounted external storage (even for the internal cache dir), a missing path
     * or an unreadable listing gives 0. A folder holding a 100-byte file and a subfolder with a
     * 50-byte file gives 150.
     */
    protected long calculateSize(String path) {
        long size = 0L;
        if (!TextUtils.isEmpty(path) && DirUtils.isSDCardMounted()) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            if (child != null && child.exists()) {
                                if (child.isDirectory()) {
                                    size += calculateSize(child.getAbsolutePath());
                                } else {
                                    size += child.length();
                                    Logger.d(TAG, "path:" + child.getAbsolutePath());
                                }
                            }
                        }
                    }
                } else {
                    size += file.length();
                    Logger.d(TAG, "path:" + file.getAbsolutePath());
                }
            }
        }
        return size;
    }

    private void doCheckUpdate() {
        AppNavigator.checkVersionUpdate(this, false);
    }

    /**
     * Clears the login locally, then opens the login screen with code 1001, so onActivityResult
     * either reloads for the new account or closes this screen.
     */
    private void doLogout() {
        AppNavigator.doLogout();
        AppNavigator.toLogin(this, 1001);
    }

    /**
     * Asks for confirmation, using a different hint and button label while a video upload is in
     * progress. On confirm it shows a saving dialog, posts the logout request and does the local
     * logout in onFinished rather than onSuccess.
     */
    private void toLogout() {
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                showSavingDialog(R.string.setting_logout_processing);
                RequestManager.getInstance().post(ApiUrls.LOGOUT, new JsonResponseCallback() {
                    public void onFinished() {
                        hideSavingDialog();
                        doLogout();
                    }
                }, "logout", true);
            }
        };
        String hint = getString(R.string.setting_logout_hint);
        String positiveText = getString(R.string.setting_confirm);
        if (AppNavigator.hasVideoUploading(SettingActivity.this)) {
            hint = getString(R.string.setting_logout_hint_with_video_uploading);
            positiveText = getString(R.string.setting_logout_confirm);
        }
        builder.message(hint).positiveAction(positiveText).negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the swipe-back gesture attached below show the
        // screen beneath.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        //左滑返回
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }

    /**
     * Refreshes the login-dependent label, the user snapshot, the auth label and the phone tip
     * each time the screen returns. It also reconciles the overlay switch after the permission
     * screen: still no permission turns it off, and newly granted permission saves the preference
     * on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLogout.setText(getString(AppNavigator.isLogin() ? R.string.setting_logout : R.string.setting_login_now));
        mUser = AccountManager.getInstance().getUser();
        updateAuthInfoUI();
        boolean isPhoneBind = PreferenceStore.instance().getBoolean("click_phone_bind", false);
        new_video_tips.setVisibility(isPhoneBind ? View.INVISIBLE : View.VISIBLE);
        if (swbLiveOverlay.isOn()) {
            if (!OverlayPermission.checkPermission(this)) {
                swbLiveOverlay.trigger(false);
            } else if (!PreferenceStore.instance().getBoolean("live_overlay_switch", true)){
                PreferenceStore.instance().putBoolean("live_overlay_switch", true);
                ToastUtils.Short(getString(R.string.setting_yes) + getString(R.string.setting_live_overlay));
            }
        }
    }

    /**
     * Maps the user's code to the auth label: 2 is verified, 1 is not verified, otherwise manual 3
     * is under review and anything else failed; a logged-out user is shown as not verified.
     */
    private void updateAuthInfoUI() {
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            User user = AccountManager.getInstance().getUser();
            if (user.code == 2)
                tv_auth.setText(R.string.auth_verify_success);
            else if (user.code == 1)
                tv_auth.setText(R.string.auth_not_verified);
            else if (user.manual == 3)
                tv_auth.setText(R.string.auth_verify_checking);
            else tv_auth.setText(R.string.auth_verify_failed);
        } else {
            tv_auth.setText(R.string.auth_not_verified);
        }
    }
}
