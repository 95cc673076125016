/*
 * About screen, reachable through the route "/me/about", that shows a version and build string,
 * copies that string on long press, and opens community, privacy and user policy pages. onCreate
 * makes the window background transparent and attaches Slidr swipe-back. initView wires the
 * listeners, including a hidden multi-finger tap gesture on the icon that opens
 * NetworkConfigActivity. onResume rebuilds the version text each time the screen returns to the
 * foreground.
 */
package qsbk.app.remix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.ui.NetworkConfigActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;

@Route(path = "/me/about")
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvVersion;
    private ImageView ivIcon;

    /**
     * Gesture state shared across touch events: releases counted in the current run, time of the
     * latest release, and time the run began.
     */
    private int iconClickTimes = 0;
    private long iconLastClickTime = 0, iconStartClickTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_about;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.setting_about));
        tvVersion = (TextView) $(R.id.tv_version);
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the full displayed text, including the wording from setting_version;
                // returning true stops a click from following the long press.
                AppHelper.copyToClipboard(getActivity(), tvVersion.getText().toString());
                return true;
            }
        });
        findViewById(R.id.icon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iconTouch(v, event);
                // Consuming every event, ACTION_DOWN included, keeps the later pointer events of
                // the same gesture coming to this view.
                return true;
            }
        });

        findViewById(R.id.rl_community_protocol).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
        findViewById(R.id.rl_user_protocol).setOnClickListener(this);
    }

    private void iconTouch(View v, MotionEvent event) {
        final long timeMillions = System.currentTimeMillis();
        // Only events with two or more pointers count, and among them only ACTION_POINTER_UP,
        // which fires when a finger other than the last one lifts.
        if (event.getPointerCount() >= 2) {
            final int action = MotionEventCompat.getActionMasked(event);
            if (action == MotionEvent.ACTION_POINTER_UP) {
                // Trace: iconLastClickTime starts at 0, so the first release resets the count to
                // 0. Releases at 0, 300, 600 and 900 ms then give 0, 1, 2 and 3, and the fourth
                // opens the config screen. A gap over 500 ms, or more than 5000 ms since the run
                // began, starts over.
                if (++iconClickTimes == 1) {
                    iconStartClickTime = timeMillions;
                }
                if (timeMillions - iconLastClickTime > 500 || timeMillions - iconStartClickTime > 5000) {
                    iconClickTimes = 0;
                }
                if (iconClickTimes >= 3) {
                    iconClickTimes = 0;
                    // The count is reset before the launch so the next gesture starts from zero.
                    startActivity(new Intent(this, NetworkConfigActivity.class));
                }
                iconLastClickTime = timeMillions;
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Text layout: "name(Build code)", a newline, the build time directly followed by the
        // device id, then the user id, protocol letter, channel and environment, each joined with
        // "_".
        String appVersiion = DeviceUtils.getAppVersionName()
                        + "(Build " + DeviceUtils.getAPPVersionCode() + ")";
        String buildTime = DeviceUtils.getBuildTime();
        String channel = DeviceUtils.getChannel();
        StringBuffer buildVersion = new StringBuffer();
        buildVersion.append(appVersiion)
                        .append("\n")
                        .append(buildTime)
                        .append(DeviceUtils.getDeviceId())
                        .append("_")
                        .append(AccountManager.getInstance().getUserId());
        String protocal = PreferenceStore.instance().getString("live_play_protocol", "hdl");
        // An unset preference defaults to "hdl" and gives "H"; any other stored value gives "R".
        protocal = "hdl".equalsIgnoreCase(protocal) ? "H" : "R";
        buildVersion.append("_")
                        .append(protocal)
                        .append("_")
                        .append(channel);
        buildVersion.append("_")
                        .append(ApiUrls.getEnv());
        // The assembled string fills the placeholder in the setting_version resource.
        tvVersion.setText(getString(R.string.setting_version, buildVersion.toString()));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        a_2.onClick(view);
        VdsAgent.onClick(SettingAboutActivity.this, view);
        int id = view.getId();
        if (id == R.id.rl_community_protocol) {
            AppNavigator.toLiveSpecification(getActivity());
        } else if (id == R.id.rl_privacy_policy) {
            // Both policy pages get the app's package name as a "package" query parameter and an
            // empty second argument.
            AppNavigator.toOpenLocalWeb(getActivity(), ApiUrls.PRIVACY_POLICY + "?package=" + getPackageName(), "");
        } else if (id == R.id.rl_user_protocol) {
            AppNavigator.toOpenLocalWeb(getActivity(), ApiUrls.USER_POLICY + "?package=" + getPackageName(), "");
        }
    }
}
