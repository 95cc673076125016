/*
 * Runs the launch screen. A privacy dialog comes first and stops the launch until the user agrees.
 * After that the code checks storage and phone-state permissions, and init runs once both are
 * granted or the user declines the settings prompt. init starts stats, staggers config requests,
 * and either shows a randomly chosen in-window splash ad with a six-second skippable countdown or
 * waits three seconds. Every path ends in toNext, which routes to login, the adolescent list or
 * the main screen and finishes this activity. hasClicked, hasPause and mInitialized carry state
 * across lifecycle callbacks, so returning from app settings or from an ad target picks the flow
 * back up.
 */
package qsbk.app.remix.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;
import com.qiushibaike.statsdk.StatsConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.BottomCropScaleType;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.util.DomainConfigManager;
import qsbk.app.live.util.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.nav.DelayedInitializer;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.login.UserProtocolDialog;

/**
 * 功能：开屏动画页面（包括权限申请、启动统计等）
 */
@Route(path = "/home/splash")
public class SplashActivity extends BaseActivity {
  /**
   * Request code for the combined storage and phone-state request; onRequestPermissionsResult acts
   * only on this code.
   */
  public static final int REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 1100;
  public static final int REQUEST_CODE_LOGIN = 1001;
  /**
   * Wait in milliseconds before toNext when no ad is shown.
   */
  private static final long DELAY = 3000;
  /**
   * Read from the "start_page_stat" preference (default true); when true, init sends the
   * start-page event and forces an upload.
   */
  private boolean mStartPageStat;

  private CountDownTimer timer;
  private TextView tvIgnore;
  /**
   * Set by tapping skip or the ad. It blocks a second ad tap, and onResume calls toNext while it
   * is set, so coming back from an ad target moves on.
   */
  private boolean hasClicked = false;
  /**
   * Set by onStop and by a fully granted permission result; with mInitialized still false,
   * onResume then reruns checkPermission.
   */
  private boolean hasPause = false;
  /**
   * Set at the top of init so onResume does not start initialization twice.
   */
  private boolean mInitialized = false;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_splash;
  }

  /**
   * From the "start_page_index" preference (default 1); value 1 sends logged-out users to login in
   * toNext, and the value is sent as text with the stats event.
   */
  private int mStartPageIndex = 0;

  /**
   * True only when a permission request had to be made; initStatSDK returns early otherwise.
   */
  private boolean mInitialInstallApp = false;

  /**
   * With both permissions already held, init runs at once; otherwise the request goes out and the
   * flow resumes from onRequestPermissionsResult or onResume.
   */
  private void checkPermission() {
    if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        && PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
      init();
    } else {
      mInitialInstallApp = true;
      PreferenceStore.instance().getBoolean("launch_request_permission_guide_clicked", false);
      requestPermission();
    }
  }

  /**
   * The flag is set first so a later onResume cannot re-enter; stats start before config, and
   * loadSplashAd decides when the screen is left.
   */
  private void init() {
    mInitialized = true;
    initStatSDK();
    initConfig();
    loadSplashAd();
    if (mStartPageStat) {
      // Event values are the device id, the start index as a string (e.g. "1") and the channel.
      StatsAgent.onEvent(getApplicationContext(), "remix_start_page",
          DeviceUtils.getDeviceId(),
          "" + mStartPageIndex,
          DeviceUtils.getChannel(), "");
      StatsAgent.forceReport(getApplicationContext());
    }
  }

  /**
   * Refreshes the domain and review state immediately, then staggers network work: the launch-tab
   * config and launch report after 120 ms, and the general and gift config after 500 ms.
   */
  private void initConfig() {

    DomainConfigManager.refreshDomain();

    ReviewChecker.checkReviewStateIfNeed(this, null,
        true);

    postDelayed(new Runnable() {
      @Override
      public void run() {
        loadAppLaunchConfig();
        reportLaunch();
      }
    }, 120);

    postDelayed(new Runnable() {
      @Override
      public void run() {
        AppHelper.getInstance().loadConfigWithoutGift();
        AppHelper.getInstance().loadGiftConfig();
      }
    }, 500);

  }

  private void initStatSDK() {
    // Skipped when both permissions were already held at startup, because mInitialInstallApp stays
    // false on that path.
    if (!mInitialInstallApp) return;
    StatsAgent.init("remix001", getApplicationContext());
    StatsConfig.getInstance().setExtra(DeviceUtils.getDeviceId(true));
  }

  @Override
  protected void initData() {
    mStartPageStat = PreferenceStore.instance().getBoolean("start_page_stat", true);
    mStartPageIndex = PreferenceStore.instance().getInt("start_page_index", 1);
  }

  @Override
  protected void initView() {
    // 应用已在运行时，由桌面图标或链接进入
    if (!isTaskRoot()) {
      Intent intent = getIntent();
      String action = intent.getAction();
      Uri data = intent.getData();
      // When the app is already running and this start came from the launcher or carries a data
      // URI, no splash is shown: guide state is updated, any URI is routed, and the activity
      // finishes.
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(Intent.ACTION_MAIN, action)
          || data != null) {
        updateGuideState();
        // 按链接路由跳转
        if (data != null) {
          ARouter.getInstance().build(data).navigation();
        }
        finish();
        return;
      }
    }
    // Until the privacy preference is set, the dialog is shown first, and the permission check is
    // started from its dismiss listener.
    if(!PreferenceStore.instance().getBoolean("user_privacy_policy", false)) {
      showUserPrivacyPolicyDialog();
    } else {
      checkPermission();
    }
    View oppoSpecView = findViewById(R.id.tv_oppo_spec);
    // The notice view is shown only when the channel string contains the tested substring.
    int oppoSpecVisibility = DeviceUtils.getChannel().contains("oppo") ? View.VISIBLE : View.GONE;
    oppoSpecView.setVisibility(oppoSpecVisibility);
    VdsAgent.onSetViewVisibility(oppoSpecView, oppoSpecVisibility);
  }

  private void showUserPrivacyPolicyDialog() {
    UserProtocolDialog userProtocolDialog = new UserProtocolDialog(SplashActivity.this);
    userProtocolDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Dismissing without the agreement checkbox preference set finishes the activity; after
        // agreement, delayed SDK init runs before the permission check.
        if(!PreferenceStore.instance().getBoolean("login_user_protocol_checkbox", false)) {
          finish();
        }
        else {
          //同意后初始化sdk
          DelayedInitializer.init(getApplication());
          checkPermission();
        }
      }
    });
    userProtocolDialog.setCanceledOnTouchOutside(false);
    userProtocolDialog.show();
  }
  private void updateGuideState() {
    GuideManager.setState(this, AppHelper.getUserId());
  }

  private void loadAppLaunchConfig() {
    // Only success is handled; missing keys become 0 or "" via optInt/optString and still
    // overwrite the stored launch-tab values.
    RequestManager.getInstance().get(ApiUrls.APP_LAUNCH_TAB, new JsonResponseCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        int idx = jsonObject.optInt("idx");
        int audioListShow = jsonObject.optInt("audio_list_show");
        String order = jsonObject.optString("order");
        String tabBg = jsonObject.optString("tabBg");
        PreferenceStore.instance().putInt("launch_tab_index", idx);
        PreferenceStore.instance().putInt("launch_audio_list_show", audioListShow);
        PreferenceStore.instance().putString("launch_tab_order", order);
        PreferenceStore.instance().putString("launch_tab_bg", tabBg);
      }
    }, "APP_LAUNCH_TAB", true);
  }

  /**
   * Ad candidates come from the cached JSON array in the "openScreen" preference; an empty or
   * unparsable value leaves the list empty.
   */
  private void loadSplashAd() {
    tvIgnore = $(R.id.tv_ignore);
    JSONArray jsonArray = null;
    String dataString = PreferenceStore.instance().getString("openScreen", "");
    if(!TextUtils.isEmpty(dataString)){
      try{
        jsonArray = new JSONArray(dataString);
      }catch (Throwable e){e.printStackTrace();}
    }
    final List<JSONObject> items = new ArrayList<>();
    if(jsonArray != null && jsonArray.length() > 0){
      for(int i=0;i<jsonArray.length();i++){
        JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
        // An entry is kept when invalidScreen returns true, which means the current time lies
        // inside its online/offline window.
        boolean isValid = invalidScreen(jsonObject.optString("online_time"), jsonObject.optString("offline_time"));
        if(isValid){
          items.add(jsonObject);
        }
      }
    }
    // In adolescent mode, or when no entry is in its window, the skip label is hidden and toNext
    // runs after DELAY.
    if(!AccountManager.getInstance().isAdolescentMode() && items.size() > 0) {
      // Uniform pick; with three entries, nextInt(3) yields index 0, 1 or 2.
      final JSONObject screen = items.get(new Random().nextInt(items.size()));
      final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.iv_screen);

      simpleDraweeView.setImageURI(screen.optString("url"));
      simpleDraweeView.getHierarchy().setActualImageScaleType(BottomCropScaleType.INSTANCE);
      tvIgnore.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(tvIgnore, View.VISIBLE);
      // A six-second countdown with one-second ticks; integer division truncates, so 5400 ms
      // remaining shows 5.
      timer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long l) {
          tvIgnore.setText(getString(R.string.screen_ignore) + " " + l / 1000);
        }

        @Override
        public void onFinish() {
          tvIgnore.setText(getString(R.string.screen_ignore) + " 0");
          // The timer advances unless the user has tapped and the activity is no longer resumed;
          // in that case onResume's hasClicked branch advances on return.
          if (!hasClicked || isOnResume) {
            toNext();
          }
        }
      };
      timer.start();
      tvIgnore.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          com.bytedance.applog.q3.a_2.onClick(v);
          VdsAgent.onClick(this, v);
          hasClicked = true;
          // Cancelling stops onFinish from calling toNext a second time.
          timer.cancel();
          toNext();
        }
      });

      // Redirect fields are read once; missing values become "" or 0.
      final String type = screen.optString("redirect_type");
      final long redirect_id = screen.optLong("redirect_id");
      final int redirect_source = screen.optInt("redirect_source");

      simpleDraweeView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          com.bytedance.applog.q3.a_2.onClick(v);
          VdsAgent.onClick(this, v);
          // Only the first tap on the ad acts.
          if (hasClicked) {
            return;
          } else {
            hasClicked = true;
          }

          // "user" opens the profile, "web" opens redirect_url, and "live" or "audio" first asks
          // the server about the creator; any other type only sets hasClicked, and the timer still
          // moves on.
          if (type.equals("user")) {
            redirectToUserPage(screen);
          } else if (type.equals("web")) {
            redirectToWeb(screen);
          } else if (type.equals("live") || type.equals("audio")) {
            RequestManager.getInstance().get(ApiUrls.GET_LIVE, new RequestCallback() {

              @Override
              public Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("creator_id", Long.toString(redirect_id));
                param.put("creator_source", Long.toString(redirect_source));
                if (type.equals("audio")) {
                  // contact_type 1 is added only for audio rooms.
                  param.put("contact_type", "1");
                }
                return param;

              }

              @Override
              public void onFailed(int statusCode, String msg) {
                // A failed lookup falls back to the profile page, but only while the activity is
                // resumed.
                if (isOnResume) {
                  redirectToUserPage(screen);
                }
              }

              @Override
              public void onSuccess(JSONObject result) {
                if (isOnResume) {
                  // Status 0 sends the user to the profile; any other status opens the room.
                  if (result.optInt("status") == 0) {
                    redirectToUserPage(screen);
                  } else {
                    redirectToLiveRoom(redirect_id, redirect_source, type);
                  }
                }
              }
            }, "get_live", true);
          }
        }
      });
      //点击跳转
    } else {
      tvIgnore.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(tvIgnore, View.GONE);
      toNext(DELAY);
    }
  }

  /**
   * Posts toNext to run after the given delay.
   */
  private void toNext(long delay) {
    postDelayed(new Runnable() {
      @Override
      public void run() {
        toNext();
      }
    }, delay);
  }

  private void redirectToLiveRoom(long id, int source, String type) {
    if (type.equals("audio")) {
      // Audio rooms pass the extra "audio" argument; live rooms use the shorter overload.
      AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(id), source, "audio");
    } else {
      AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(id), source);
    }
  }

  private void redirectToUserPage(JSONObject screen) {
    // Builds a User whose id is platform_id and whose origin fields come from redirect_source and
    // redirect_id.
    User user = new User();
    user.id = screen.optLong("platform_id");
    user.origin = screen.optInt("redirect_source");
    user.origin_id = screen.optLong("redirect_id");
    AppHelper.getInstance().getUserInfoProvider().toUserPage(this, user);
  }

  private void redirectToWeb(JSONObject screen) {
    WebActivity.launch(getActivity(), screen.optString("redirect_url"));
  }

  private void reportLaunch() {
    RequestManager.getInstance().get(ApiUrls.APP_LAUCH_REPORT, new JsonResponseCallback() {

      @Override
      public void onFailed(int statusCode, String responseString) {
        // Only failures with status code 0 are retried, once a second, with no count limit; other
        // failures are dropped.
        if (statusCode == 0) {
          postDelayed(new Runnable() {
            @Override
            public void run() {
              reportLaunch();
            }
          }, 1000);
        }
      }
    }, "APP_LAUNCH_REPORT", true);
  }

  /**
   * Builds a launcher-style MAIN intent in a new task, so initView treats it like a launcher
   * start.
   */
  public static void launch(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, SplashActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void requestPermission() {
    // 运行时申请存储和电话状态权限

    PermissionUtils.requestPermissions(getActivity(),
        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
        REQUEST_FOR_WRITE_EXTERNAL_STORAGE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Each permission is re-checked directly instead of reading grantResults, and each outcome is
    // logged as agree or cancel.
    if (Build.VERSION.SDK_INT >= 23 && requestCode == REQUEST_FOR_WRITE_EXTERNAL_STORAGE) {
      boolean storageGranted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
      AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("androidStorageGrandRequest", "userAction", (storageGranted) ? "agree" : "cancel");
      boolean phoneStateGranted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
      AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("androidPhoneGrandRequest", "userAction", (phoneStateGranted) ? "agree" : "cancel");
      // When both are granted, hasPause lets the following onResume call checkPermission and then
      // init. Otherwise a prompt appears: cancel runs init without the permissions, while the
      // settings button opens app details and the onStop/onResume pair re-checks on return.
      hasPause = storageGranted && phoneStateGranted;
      if (!hasPause) {
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
          @Override
          public void onNegativeActionClicked(DialogFragment fragment) {
            super.onNegativeActionClicked(fragment);
            AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("androidGrandCancelGuide", "userAction", "cancel");
            SplashActivity.this.init();
          }

          @Override
          public void onPositiveActionClicked(DialogFragment fragment) {
            super.onPositiveActionClicked(fragment);
            AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("androidGrandCancelGuide", "userAction", "click");
            SettingsJumper.jumpAppDetailSettings(SplashActivity.this.getActivity());
          }
        };
        builder.message(getString(R.string.app_permission_request_tips, getString(R.string.app_name)))
            .negativeAction(getString(R.string.setting_cancel))
            .positiveAction(getString(R.string.permission_to_setting));
        AppHelper.showDialogFragment(getActivity(), builder);
        AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("androidGrandCancelGuide", "userAction", "show");
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and home key events are consumed, so back cannot leave the splash.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_HOME:
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void toNext() {
    // Logged-out users with start index 1 go to login, and onActivityResult continues the flow.
    if (!AppNavigator.isLogin() && mStartPageIndex == 1) {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("from", LoginActivity.FROM_SPLASH);
      startActivityForResult(intent, REQUEST_CODE_LOGIN);
      return;
    }
    updateGuideState();

    if (AccountManager.getInstance().isAdolescentMode()) {
      AdolescentVideoListActivity.launch(this);
    } else {
      Intent intent = new Intent(this, MainActivity.class);
      // An incoming data URI is forwarded to the main screen so it can route it.
      if (getIntent() != null && getIntent().getData() != null) {
        intent.setData(getIntent().getData());
      }
      startActivity(intent);
    }
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful login moves on; finish runs in every case, so a cancelled login closes the
    // splash.
    if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
      toNext();
    }
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After an ad tap, returning moves on; otherwise, after a pause before init, permissions are
    // checked again.
    if (hasClicked) {
      toNext();
    } else if(hasPause && !mInitialized){
      checkPermission();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    hasPause = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so it is already true while setup runs; finish clears it.
    AppNavigator.isTopSplashActivity = true;
    super.onCreate(savedInstanceState);
  }

  @Override
  public void finish() {
    super.finish();
    AppNavigator.isTopSplashActivity = false;
    overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    //重新打开app的时候，刷新域名
    DomainConfigManager.refreshDomain();
  }

  /**
   * Returns true only when both strings parse and the current time lies inside the inclusive
   * window, using the device's default time zone. Missing fields arrive as "" from optString, fail
   * to parse, and give false.
   */
  public static boolean invalidScreen(String startDate, String endDate){
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    boolean isValid = false;
    try{
      Date dateStart = df.parse(startDate);
      Date dateEnd = df.parse(endDate);
      long time = System.currentTimeMillis();
      if(time <= dateEnd.getTime() && time >= dateStart.getTime()){
        isValid = true;
      }
    }catch (ParseException e){e.printStackTrace();}
    return isValid;
  }
}
