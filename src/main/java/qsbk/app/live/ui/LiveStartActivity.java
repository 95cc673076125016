/*
 * Runs the screen where a user sets up a live broadcast: a cover image, a title of up to 64
 * characters, an optional share target, and a location fix. initView finds the views and share
 * tips that initData then uses, so initView must run first. Tapping start may first upload a
 * locally cropped cover, then calls toStart. toStart checks resume state, audio permission,
 * location, title and cover, then posts for a push address and hands the result to the live
 * screen. The isClick flag marks a start that is waiting on location, and the location callbacks
 * resume or abandon it.
 */
package qsbk.app.live.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.adapter.ShareAdapter;
import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationCallback;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.location.LocationManager2;
import qsbk.app.core.location.LocationProvider;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.MenuItem;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PicGetHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.AvatarEditBottomSheet;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;

/**
 * Acts as its own click listener, share-item listener and location callback, so all of these
 * events arrive on the methods below.
 */
public class LiveStartActivity extends BaseActivity implements ShareAdapter.OnShareItemClickListener, View.OnClickListener, LocationCallback {
    public static final String TAG = LiveStartActivity.class.getSimpleName();

    /**
     * 120000 ms, which is two minutes, passed to LocationCache when initData seeds mLocation.
     */
    public static final long INNER = 120000L;

    /**
     * Used both when asking for RECORD_AUDIO and when matching the answer in
     * onRequestPermissionsResult.
     */
    protected static final int REQUEST_FOR_AUDIO_RECORD = 1111;

    public User mUser;

    protected KeyboardUtils mKeyboardUtils;
    protected PicGetHelper mPicGetHelper;
    protected List<View> mShareTips = new ArrayList<>();
    protected ShareAdapter mShareAdapter;
    protected ArrayList<MenuItem> mShareItems;
    protected MenuItem mSelectedItem;
    protected LocationProvider mLocationManager;

    protected SimpleDraweeView ivCover;
    protected EditText etContent;
    protected TextView changeCover;
    protected View rlStartLive;
    protected GridView mGridView;
    protected TextView tvLocation;
    protected View btnStartLive;
    protected AvatarEditBottomSheet mUserPicSelectDialog;
    /**
     * Path of the cropped local cover. When set, it wins over cover in toShowPic, and while
     * hasLoaded is false it forces an upload before starting.
     */
    protected String mSettedAvatarLocalPath = null;
    /**
     * Cover URL suggested by the server in requestCover; it is enough to pass toStart's cover
     * check without any upload.
     */
    protected String cover;
    protected String content;
    /**
     * Marks a start that is waiting for location: refreshLocationUI resumes it once a valid fix
     * exists, and onLocation shows the settings dialog for it after repeated failures.
     */
    protected boolean isClick = false;
    protected Share mShare;
    /**
     * Becomes true once the local cover upload succeeds and is reset by each new crop, so a newly
     * picked image is uploaded again.
     */
    protected volatile boolean hasLoaded = false;

    /**
     * Counts failed fixes in a row and goes back to 0 when it reaches 2, so every second failure
     * falls back to the saved location.
     */
    protected int mFetchLocationFailedCount;
    protected LocationInfo mLocation;
    /**
     * Filled from the push response. While both this and mLiveStreamId are non-empty, toStart
     * skips the request and goes straight to toStartLive.
     */
    public String mLivePushUrl;
    public String mLiveStreamId;
    public CommonVideo mLive;

    /**
     * Builds the share targets and preselects the one saved in preferences. Item i is paired with
     * tip view i in mShareTips, so both lists must keep the same order. When isSpecialApp is true
     * the fifth item is left out and the fifth tip is never used.
     */
    protected void buildShareItems() {
        mShareItems = new ArrayList<>();

        // -1 is what onShareItemClicked stores when nothing is chosen, and it matches no item.
        int default_platform = PreferenceStore.instance().getInt("live_audio_default_share_platform", -1);

        mShareItems.add(new MenuItem(R.drawable.live_start_share_item_wechat_timeline, getString(R.string.share_friend_circle), 2, default_platform == 2));
        mShareItems.add(new MenuItem(R.drawable.live_start_share_item_wechat, getString(R.string.share_wechat_friend), 1, default_platform == 1));
        mShareItems.add(new MenuItem(R.drawable.live_start_share_item_qq, getString(R.string.share_qq_friend), 4, default_platform == 4));
        mShareItems.add(new MenuItem(R.drawable.live_start_share_item_qzone, getString(R.string.share_qq_zone), 5, default_platform == 5));
        if (!AppHelper.getInstance().isSpecialApp()) {
            mShareItems.add(new MenuItem(R.drawable.live_start_share_item_sina, getString(R.string.share_sina_weibo),
                    3, default_platform == 3));
        }
        // Shows the tip of the first preselected item only; each item compares against a different
        // code, so at most one matches.
        for (int i = 0; i < mShareItems.size(); i++) {
            MenuItem item = mShareItems.get(i);
            if (item.selected) {
                mSelectedItem = item;
                View tip = mShareTips.get(i);
                tip.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tip, View.VISIBLE);
                break;
            }
        }

    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * With location services off, this opens the app's detail settings; otherwise it refreshes the
     * label, which starts locating when there is no valid fix.
     */
    protected void doLocation() {
        boolean enable = isLocationServiceEnabled();
        if (!enable) {
            SettingsJumper.jumpAppDetailSettings(getActivity());
        } else {
            refreshLocationUI(enable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_activity;
    }


    @Override
    protected void initData() {
        mUser = getCurrentUser();
        if (mUser == null) {
            finish();
        }
        // Titles are capped at 64 characters; MaxLengthFilter is given the comment_too_long
        // string.
        InputFilter filter[] = {
            new MaxLengthFilter(64, R.string.comment_too_long)
        };
        etContent.setFilters(filter);
        buildShareItems();

        mShareAdapter = new ShareAdapter(this, mShareItems, false, this);

        mGridView.setAdapter(mShareAdapter);

        // May yield null, in which case refreshLocationUI, called from onResume, shows the
        // locating text and starts a fix.
        mLocation = LocationCache.getInstance().getLocation(INNER);

        // Asynchronous; it may fill in the cover and title after the user has already started
        // typing.
        requestCover();
    }

    @Override
    protected void initView() {
        mKeyboardUtils = KeyboardUtils.build();
        // Lifts the start panel by the keyboard height minus the hidden navigation height so that
        // it stays above the keyboard. This is skipped on SDK 18 and lower.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int softKeyBoardHeight, boolean softKeyBoardShow) {
                if (rlStartLive.getVisibility() == View.VISIBLE) {
                    if (DeviceUtils.getSystemSDKInt() <= 18) {
                        return;
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlStartLive
                            .getLayoutParams();
                    layoutParams.bottomMargin = softKeyBoardHeight - mKeyboardUtils.getNavigationHideHeight();
                    rlStartLive.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onNavigationBarChanged(int navigationBarHeight) {
            }
        });
        // Must follow the order of buildShareItems: the circle tip, then the other four, with the
        // last tip used only when the fifth item exists.
        mShareTips.add(findViewById(R.id.tips_share_to_friend_circle));
        mShareTips.add(findViewById(R.id.tips_share_to_wechat));
        mShareTips.add(findViewById(R.id.tips_share_to_qq));
        mShareTips.add(findViewById(R.id.tips_share_to_qzone));
        mShareTips.add(findViewById(R.id.tips_share_to_sina_weibo));

        mGridView = (GridView) findViewById(R.id.live_grid);
        rlStartLive = findViewById(R.id.layout_start_live);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);
        changeCover = (TextView) findViewById(R.id.change_cover);
        changeCover.setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.et_title);
        etContent.requestFocus();
        tvLocation = (TextView) findViewById(R.id.tv_location);
        btnStartLive = findViewById(R.id.ll_start);
        btnStartLive.setOnClickListener(this);

        etContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the EditText itself.
                return false;
            }
        });

        AppHelper.addSupportForTransparentStatusBar(rlStartLive);
        findViewById(R.id.btn_close_live).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);
        // 6709: result of the crop screen
        if (requestCode == 6709 && data != null) {
            Uri uri = Crop.getOutput(data);
            String pthPath = uri.getPath();
            if (!TextUtils.isEmpty(pthPath)) {
                mSettedAvatarLocalPath = pthPath;
                hasLoaded = false;
                ivCover.setImageURI(UriUtil.getUriForFile(new File(mSettedAvatarLocalPath)));
            }
        }
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
    }

    protected boolean isLocationServiceEnabled() {
        return LocationManager2.instance().isLocationServiceEnabled(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Analytics hooks run before any click is handled.
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.ll_start) {
            KeyboardUtils.hideSoftInput(this);
            // A local cover that has not been uploaded yet is uploaded first, and toStart runs
            // only from the success callback. This path does not set isClick, so a location
            // failure here does not raise the dialog.
            if (!TextUtils.isEmpty(mSettedAvatarLocalPath) && !hasLoaded) {
                mPicGetHelper.submitPicture(ApiUrls.LIVE_COVER_UPLOAD, mSettedAvatarLocalPath, getString(R.string.live_cover_uploading), new PicGetHelper.PicSubmitCallback() {
                    @Override
                    public void onSuccess(String imgUrl) {
                        hasLoaded = true;
                        toStart();
                    }
                });
            } else {
                isClick = true;
                toStart();
            }
        } else if (v.getId() == R.id.btn_close_live) {
            finish();
        } else if (v.getId() == R.id.tv_location) {
            doLocation();
        } else if (v.getId() == R.id.iv_cover) {
            // With no cover at all, tapping the image opens the picker; otherwise it opens a
            // preview.
            if (TextUtils.isEmpty(cover) && TextUtils.isEmpty(mSettedAvatarLocalPath)) {
                toSelectPic();
            } else {
                toShowPic();
            }
        } else if (v.getId() == R.id.change_cover) {
            toSelectPic();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }

    @Override
    public void onLocation(int type, double latitude, double longitude, String province, String district, String city) {
        Logger.d("location type:" + type);
        Logger.d("location latitude:" + latitude);
        Logger.d("location longtitude:" + longitude);
        Logger.d("location district:" + district);
        Logger.d("location city:" + city);
        // these result codes count as a successful fix
        if (type == 61 || type == 65 || type == 66 || type == 68 || type == 161 || type == 0) {
            if (mLocation == null) {
                mLocation = new LocationInfo();
            }
            mLocation.latitude = latitude;
            mLocation.longitude = longitude;
            mLocation.province = province;
            mLocation.city = city;
            mLocation.code = type;
            mLocation.district = district;
            mLocationManager.remove(this);
            LocationCache.getInstance().setLocation(mLocation);
            if (type == 161 || type == 0) {
                LocationManager2.saveLastLocationToLocal(mLocation);
            }
            // Shows the city and, if isClick is set, resumes the pending start.
            refreshLocationUI();

        } else {
            mFetchLocationFailedCount++;
            if (mFetchLocationFailedCount >= 2) {
                mFetchLocationFailedCount = 0;
                LocationInfo location = LocationManager2.getLastSavedLocation(true);
                if (location != null) {
                    mLocation = location;
                    refreshLocationUI();
                } else {
                    if (isClick) {
                        showLocationDialog();
                    }
                }

            } else {
                int ret = mLocationManager.getLocation(this);
                Logger.d("ret:" + ret);
                // When getLocation returns 6, a second request is also scheduled for 2000 ms
                // later.
                if (ret == 6) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mLocationManager.getLocation(LiveStartActivity.this);
                        }
                    }, 2000);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_FOR_AUDIO_RECORD) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isOnResume = true;
                    toStart();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        askRecorderPermission();
                    } else {
                        PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO_RECORD);
                    }
                }
            }
        }
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaving for a logged-out user closes the screen; otherwise each resume refreshes the
        // location label.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            finish();
        } else {
            refreshLocationUI();
        }
    }

    /**
     * Reads the current service state, refreshes with it, and returns it to the caller.
     */
    protected boolean refreshLocationUI() {
        boolean enable = isLocationServiceEnabled();
        refreshLocationUI(enable);
        return enable;
    }

    /**
     * With services off, nothing changes. With a valid fix, the city is shown and a pending start
     * is cleared before toStart is called, so the flag is not left set. Without a fix, the pending
     * start is dropped, the label reads locating, and a new fix is requested.
     */
    protected boolean refreshLocationUI(boolean enable) {
        if (enable) {
            if (mLocation != null && mLocation.isValid()) {
                tvLocation.setText(mLocation.city);
                if (isClick) {
                    isClick = false;
                    toStart();
                }
            } else {
                isClick = false;
                tvLocation.setText(R.string.live_locating);
                startLocation();
            }
        }
        return enable;
    }

    @Override
    public void onShareItemClicked(int position) {
        for (int i = 0; i < mShareItems.size(); i++) {
            View v = mShareTips.get(i);
            v.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(v, View.GONE);

            MenuItem item = mShareItems.get(i);
            if (i == position) {
                item.selected = !item.selected;
                if (item.selected) {
                    v.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(v, View.VISIBLE);
                }
            } else {
                item.selected = false;
            }
        }
        mShareAdapter.notifyDataSetChanged();

        MenuItem item = mShareItems.get(position);
        if (item.selected) {
            mSelectedItem = item;
            PreferenceStore.instance().putInt("live_audio_default_share_platform", item.resultCode);
        } else {
            mSelectedItem = null;
            PreferenceStore.instance().putInt("live_audio_default_share_platform", -1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private User getCurrentUser() {
        return AppHelper.getInstance().getUserInfoProvider().getUser();
    }


    /**
     * GET with contact_type 1. A non-empty cover_url becomes the cover, and a non-empty caption
     * fills the title with the cursor placed at its end; empty fields leave the screen as it is.
     */
    protected void requestCover() {
        RequestManager.getInstance().get(ApiUrls.LIVE_COVER_DATA,
                new JsonResponseCallback() {

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("contact_type", "1");
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        String url = response.getSimpleDataStr("cover_url");
                        String title = response.getSimpleDataStr("caption");
                        if (!TextUtils.isEmpty(url)) {
                            cover = url;
                            ivCover.setImageURI(cover);
                        }
                        if (!TextUtils.isEmpty(title)) {
                            etContent.setText(title);
                            etContent.setSelection(etContent.getText().toString().length());
                        }
                    }
                });
    }

    /**
     * Explains the missing audio permission. The positive action opens system settings, and if
     * that launch throws, a toast tells the user to turn the permission on.
     */
    private void askRecorderPermission() {
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    LiveStartActivity.this.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.Short(LiveStartActivity.this.getString(R.string.video_record_turn_on_recorder_permission));
                }
            }

        };
        dialogBuilder.message(getString(R.string.video_record_recorder_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppHelper.showDialogFragment(this, dialogBuilder);
    }

    /**
     * Gets the location manager lazily on first use. The answer arrives in onLocation, which
     * removes this callback after a fix.
     */
    protected void startLocation() {
        if (mLocationManager == null) {
            mLocationManager = LocationManager2.instance().getLastLocationManager();
        }
        mLocationManager.getLocation(LiveStartActivity.this);
    }

    private void showLocationDialog() {
        // Clearing isClick first drops the pending start, so the dialog appears once per tap.
        isClick = false;
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    // With GPS off, this opens the location source settings; in every other case,
                    // including any exception, it opens the app's detail settings.
                    if (!LocationManager2.instance().isGpsLocationEnabled(LiveStartActivity.this.getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LiveStartActivity.this.getActivity().startActivity(intent);
                    } else if (!LocationManager2.instance().checkAppPermissionLocation(LiveStartActivity.this.getActivity())) {
                        SettingsJumper.jumpAppDetailSettings(LiveStartActivity.this.getActivity());
                    } else {
                        SettingsJumper.jumpAppDetailSettings(LiveStartActivity.this.getActivity());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SettingsJumper.jumpAppDetailSettings(LiveStartActivity.this.getActivity());
                }
            }

        };
        dialogBuilder.message(getString(R.string.live_push_location_tips))
                .negativeAction(getString(R.string.setting_cancel))
                .positiveAction(getString(R.string.live_to_open));
        AppHelper.showDialogFragment(this, dialogBuilder);
    }

    protected void toSelectPic() {
        // Does nothing while finishing; one dialog is created and then reused for later picks.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new AvatarEditBottomSheet(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
        VdsAgent.showDialog(mUserPicSelectDialog);
    }

    private void toShowPic() {
        final ArrayList<Gallery> galleries = new ArrayList<>();
        Gallery galleryInfo = new Gallery();
        galleryInfo.gallery_url = !TextUtils.isEmpty(mSettedAvatarLocalPath) ? "file://" + mSettedAvatarLocalPath : !TextUtils.isEmpty(cover) ? cover : "";
        // 1: local image not yet uploaded, 0: uploaded cover, 2: no image
        galleryInfo.status = !TextUtils.isEmpty(mSettedAvatarLocalPath) ? 1 : !TextUtils.isEmpty(cover) ? 0 : 2;
        galleries.add(galleryInfo);
        AppHelper.getInstance().getUserInfoProvider().toPreviewImage(this, galleries, -1, -1);
    }

    /**
     * Checks run in order: resumed and not finishing, audio permission, valid location, non-empty
     * trimmed title, any cover. Each failed check either asks for what is missing or shows a toast
     * and stops. Example: with location services on but no fix, it shows the locating toast and
     * calls startLocation; onLocation later resumes the start if isClick is set.
     */
    public void toStart() {
        if (!isOnResume || isFinishing()) return;
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO_RECORD);
            return;
        }
        if (mLocation == null || !mLocation.isValid()) {
            boolean locServiceEnabled = isLocationServiceEnabled();
            if (!locServiceEnabled) {
                showLocationDialog();
            } else {
                ToastUtils.Short(R.string.live_locating);
                startLocation();
            }

        } else {
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                ToastUtils.Short(R.string.live_notice_title_not_empty);
                return;
            }
            if (TextUtils.isEmpty(cover) && TextUtils.isEmpty(mSettedAvatarLocalPath)) {
                ToastUtils.Short(R.string.live_push_choose_cover);
                return;
            }
            if (TextUtils.isEmpty(mLivePushUrl) || TextUtils.isEmpty(mLiveStreamId)) {
                // The disabled button guards against duplicate posts; onFinished enables it again
                // whether the request succeeded or failed.
                if (btnStartLive.isEnabled()) {
                    btnStartLive.setEnabled(false);
                    RequestManager.getInstance().post(ApiUrls.NEW_LIVE_PUSH,
                            new RequestCallback() {
                                @Override
                                public Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();

                                    params.put("content", etContent.getText().toString().trim());
                                    // Coordinates, city and district are sent only when the fix is
                                    // still valid when the request is built.
                                    if (mLocation != null && mLocation.isValid()) {
                                        params.put("lat", mLocation.latitude + "");
                                        params.put("lon", mLocation.longitude + "");
                                        params.put("city", mLocation.city);
                                        params.put("district", mLocation.district);
                                    }
                                    params.put("contact_type", "1");

                                    // Uses the stored live_push_source, or "2" when none is
                                    // stored.
                                    String source = PreferenceStore.instance().getString("live_push_source", "2");
                                    params.put("live_source", source);
                                    return params;
                                }

                                @Override
                                public void onFinished() {
                                    btnStartLive.setEnabled(true);
                                }

                                @Override
                                public void onSuccess(JSONObject jo) {

                                    // optString yields an empty string for missing keys. If no
                                    // CommonVideo parses, both values are cleared so that the next
                                    // tap posts again.
                                    mLivePushUrl = jo.optString("rtmp_publish_url");
                                    mLiveStreamId = jo.optString("stream_id");

                                    mLive = new BaseResponse(jo).getResponse(new TypeToken<CommonVideo>() {
                                    });

                                    if (mLive == null) {
                                        mLivePushUrl = null;
                                        mLiveStreamId = null;
                                        return;
                                    }
                                    // The push address and stream id are copied onto mLive because
                                    // toStartLive passes only mLive on.
                                    mLive.room_type = 1;
                                    mLive.stream_id = mLiveStreamId;
                                    mLive.rtmp_live_url = mLivePushUrl;
                                    mShare = mLive.share;
                                    // Sharing is started before the live screen opens, and only
                                    // when a target is selected.
                                    if (mSelectedItem != null) {
                                        shareLive();
                                    }
                                    toStartLive();
                                }
                            });
                }
            } else {
                toStartLive();
            }
        }
    }


    /**
     * Opens the live screen with mLive and closes this one; on the direct path mLive is the object
     * kept from the earlier successful response.
     */
    public void toStartLive() {
        AppHelper.getInstance().getUserInfoProvider().toLive(this, mLive);
        finish();

    }


    /**
     * Passes the selected target's resultCode along with mLive; without a selection it does
     * nothing.
     */
    protected void shareLive() {
        if (mSelectedItem == null) return;
        AppHelper.getInstance().getUserInfoProvider().toShare(getActivity(), mLive, mSelectedItem.resultCode);
    }
}
