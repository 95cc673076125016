/*
 * Shows a transparent, dialog-style screen listing the permissions needed before going live or
 * taking a video call, and enables the start button only once every required one is granted.
 * Callers use show(), which passes the options as extras. onCreate reads them, initView binds the
 * views, and each time the window gains focus setPermissionView rebuilds the list. That pass
 * collects missing runtime permissions in mPermissions and requests them once per instance, while
 * tapping a row opens the matching settings page. Tapping start returns RESULT_OK to a caller that
 * used startActivityForResult.
 */
package qsbk.app.live.widget.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.live.R;
import qsbk.app.live.util.AutoStartHelper;
import qsbk.app.live.util.OverlayPermission;

/**
 * 权限设置回来后，没有动态刷新列表，在onWindowFocusChanged中处理
 */

@Route(path = "/live/permission")
public class LivePermissionDialog extends BaseActivity implements View.OnClickListener {

    private TextView tvTips;
    private TextView tvCamera;
    private TextView tvMicrophone;
    private TextView tvStorage;
    private TextView tvLocation;
    private TextView tvOverlay;
    private TextView tvAutoStart;
    private TextView tvStartLive;
    private SimpleDraweeView ivAvatar;

    private String title;
    private boolean isNeedLocation = true;
    private boolean isNeedVideoCall = false;
    private boolean isNeedCamera = true;

    /**
     * Refilled on every setPermissionView pass with the runtime permissions still denied, in check
     * order.
     */
    private ArrayList<String> mPermissions = new ArrayList<>();
    /**
     * Makes the system prompt appear at most once per instance, even though the list is rebuilt on
     * every focus gain.
     */
    private boolean mPermissionsRequested = false;

    /**
     * Returns true if granted; otherwise records the permission in mPermissions for the later
     * request and returns false.
     */
    private boolean checkPermission(String permission) {
        if (PermissionUtils.checkPermission(getActivity(), permission)) {
            return true;
        }

        mPermissions.add(permission);
        return false;
    }

    /**
     * A granted row shows the shared affirm icon and a denied row shows its own icon; hidden rows
     * are made visible again.
     */
    private void setPermissionStatus(TextView textView, boolean selected, int drawableId) {
        textView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
        textView.setSelected(selected);

        int id;
        if (selected) {
            id = R.drawable.live_permission_dialog_affirm;
        } else {
            id = drawableId;
        }
        Drawable drawable = ContextCompat.getDrawable(getActivity(), id);
        // setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    private void setPermissionView() {
        // The views are bound in initView, so a focus change before that leaves nothing to
        // refresh.
        if (tvCamera == null) {
            return;
        }

        mPermissions.clear();

        // set starts true and is ANDed with each shown row, so it ends true only if every
        // displayed permission is granted.
        boolean set = true;
        boolean cameraSet = false;
        if (isNeedCamera) {
            cameraSet = checkPermission(Manifest.permission.CAMERA);
            setPermissionStatus(tvCamera, cameraSet, R.drawable.live_permission_dialog_camera);
            set = set && cameraSet;
        } else {
            tvCamera.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCamera, View.GONE);
        }

        boolean microphoneSet = checkPermission(Manifest.permission.RECORD_AUDIO);
        setPermissionStatus(tvMicrophone, microphoneSet, R.drawable.live_permission_dialog_mic);
        set = set && microphoneSet;

        boolean storageSet = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setPermissionStatus(tvStorage, storageSet, R.drawable.live_permission_dialog_storage);
        set = set && storageSet;

        boolean locationSet = false;
        if (isNeedLocation) {
            // Short-circuit OR: if coarse is granted, fine is never checked or queued. If coarse
            // is denied but fine granted, coarse is still queued and locationSet is true.
            locationSet = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            setPermissionStatus(tvLocation, locationSet, R.drawable.live_permission_dialog_location);

            set = set && locationSet;
        } else {
            tvLocation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvLocation, View.GONE);
        }

        if (isNeedVideoCall) {
            // Overlay and auto-start are not runtime permissions, so they never enter mPermissions
            // and can only be changed from their settings pages.
            boolean overlaySet = OverlayPermission.checkPermission(getActivity());
            boolean autoStartSet = AutoStartHelper.isEnabled(); //已开启

            setPermissionStatus(tvOverlay, overlaySet, R.drawable.live_permission_dialog_location);
            setPermissionStatus(tvAutoStart, autoStartSet, R.drawable.live_permission_dialog_location);
            set = set && overlaySet && autoStartSet;
        } else {
            tvOverlay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvOverlay, View.GONE);
            tvAutoStart.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAutoStart, View.GONE);
        }

        // Checks run in this order. For example, camera granted and microphone denied disables the
        // button at the second branch. With a video call and everything granted except auto-start,
        // only the last branch fails, because set is false.
        if (isNeedCamera && !cameraSet) {
            tvStartLive.setEnabled(false);
        } else if (!microphoneSet || !storageSet) {
            tvStartLive.setEnabled(false);
        } else if (isNeedLocation && !locationSet) {
            tvStartLive.setEnabled(false);
        } else if (isNeedVideoCall && !set) {
            tvStartLive.setEnabled(false);
        } else {
            tvStartLive.setEnabled(true);
        }

        tvStartLive.setOnClickListener(this);

        // The title fills the tip's format argument and is appended to the button text. Without a
        // title, an empty string is formatted in and the leftover whitespace is trimmed.
        if (!TextUtils.isEmpty(title)) {
            tvTips.setText(getString(R.string.live_permission_dialog_title, title));
            tvStartLive.setText(getString(R.string.live_one_vs_one_disturb_enable) + title);
        } else {
            tvTips.setText(getString(R.string.live_permission_dialog_title, "").trim());
            tvStartLive.setText(getString(R.string.live_start));
        }

        // Copies the queued permissions into an array for the request; nothing is requested when
        // all are granted or a request was already made.
        int size = mPermissions.size();
        if (size > 0 && !mPermissionsRequested) {
            mPermissionsRequested = true;
            String[] permissions = new String[size];
            for (int i = 0; i < size; i++) {
                permissions[i] = mPermissions.get(i);
            }
            PermissionUtils.requestPermissions(getActivity(), permissions);
        }
    }

    /**
     * Defaults: empty title, location required, no video call, camera required.
     */
    public static void show(Context context, int requestCode) {
        show(context, "", true, requestCode);
    }

    public static void show(Context context, String title, boolean isNeedLocation, int requestCode) {
        show(context, title, isNeedLocation, false, requestCode);
    }

    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall, int requestCode) {
        show(context, title, isNeedLocation, isNeedVideoCall, true, requestCode);
    }

    /**
     * Only an Activity context can receive the result and the fade transition; any other context
     * just starts the screen.
     */
    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall, boolean isNeedCamera, int requestCode) {
        Intent intent = new Intent(context, LivePermissionDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("isNeedLocation", isNeedLocation);
        intent.putExtra("isNeedVideoCall", isNeedVideoCall);
        intent.putExtra("isNeedCamera", isNeedCamera);
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Applies the same fade on exit as show() uses on entry.
        super.finish();

        overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_permission;
    }

    @Override
    protected void initData() {
        // Each permission row is clickable; onClick decides which settings page opens.
        tvCamera.setOnClickListener(this);
        tvMicrophone.setOnClickListener(this);
        tvStorage.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvOverlay.setOnClickListener(this);
        tvAutoStart.setOnClickListener(this);

        // The avatar is only set when a user is available.
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        if (user != null) {
            ivAvatar.setImageURI(user.headurl);
        }
    }

    @Override
    protected void initView() {
        tvTips = $(R.id.tv_tips);
        tvCamera = $(R.id.tv_permission_camera);
        tvMicrophone = $(R.id.tv_permission_microphone);
        tvStorage = $(R.id.tv_permission_storage);
        tvLocation = $(R.id.tv_permission_location);
        tvOverlay = $(R.id.tv_permission_overlay);
        tvAutoStart = $(R.id.tv_permission_auto_start);
        tvStartLive = $(R.id.tv_start_live);
        ivAvatar = $(R.id.iv_avatar);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Start confirms with RESULT_OK; the button can only be tapped when setPermissionView
        // enabled it.
        if (id == R.id.tv_start_live) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.tv_permission_camera || id == R.id.tv_permission_microphone
        || id == R.id.tv_permission_storage || id == R.id.tv_permission_location) {
            // The four runtime-permission rows all open the app's details settings page, where
            // permissions can be granted after the one-time prompt.
            SettingsJumper.jumpAppDetailSettings(getActivity());
        } else if (id == R.id.tv_permission_overlay) {
            OverlayPermission.jumpManageOverlayPermission(getActivity());
        } else if (id == R.id.tv_permission_auto_start) {
            AutoStartHelper.jumpAutoStartPage(getActivity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the flags already hold the caller's values
        // during base setup. A missing boolean extra reads as false, but with no intent the field
        // defaults of true stay in place.
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            isNeedLocation = intent.getBooleanExtra("isNeedLocation", false);
            isNeedVideoCall = intent.getBooleanExtra("isNeedVideoCall", false);
            isNeedCamera = intent.getBooleanExtra("isNeedCamera", false);
        }
        super.onCreate(savedInstanceState);

        // The transparent window background makes the activity look like a dialog over the
        // previous screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only focus gains matter; losing focus to a prompt or settings page needs no refresh.
        if (hasFocus) {
            // The list is rebuilt each time the window regains focus, for example after returning
            // from settings or a permission prompt. Missing runtime permissions are requested
            // only once; later they can be granted through settings from onClick.
            setPermissionView();
        }
    }
}
