/*
 * Shows whether adolescent mode is on and starts the password flow that turns it on or off.
 * initData renders the stored mode through onUpdate. The button opens
 * AdolescentModePasswordActivity in set or close mode, depending on the icon's selected state. A
 * RESULT_OK coming back re-reads the mode from AccountManager and raises mModeHasChanged. finish
 * then uses that flag to decide which screen comes next.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;

/**
 * 青少年模式开关
 */
public class AdolescentModeActivity extends BaseActivity {

    /**
     * Its selected state mirrors the mode drawn by the last onUpdate, and the submit click reads
     * it to choose which password flow to start.
     */
    private View icon;
    private TextView tvStatus;
    private TextView tvUserId;
    private TextView btnSubmit;
    /**
     * Set only after the password screen returns RESULT_OK; finish reads it, so leaving without a
     * change opens nothing new.
     */
    private boolean mModeHasChanged;
    /**
     * Tags the password request so that onActivityResult ignores results from any other request.
     */
    private final int REQUEST_CODE_SET = 1000;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AdolescentModeActivity.class));
    }

    /**
     * Writes the given mode back to AccountManager, then redraws icon, status text, user ID and
     * button from that one value, so the screen and the stored mode cannot disagree.
     */
    private void onUpdate(boolean adolescentMode) {
        AccountManager.getInstance().setAdolescentMode(adolescentMode);
        icon.setSelected(adolescentMode);
        tvStatus.setText(adolescentMode ? R.string.adolescent_mode_status_enabled : R.string.adolescent_mode_status_disabled);
        User user = AccountManager.getInstance().getUser();
        // With no logged-in user the ID text is empty, and the line is shown only while the mode
        // is on.
        tvUserId.setText(user != null ? String.format("ID: %s", user.nick_id) : "");
        int userIdVisibility = adolescentMode ? View.VISIBLE : View.GONE;
        tvUserId.setVisibility(userIdVisibility);
        VdsAgent.onSetViewVisibility(tvUserId, userIdVisibility);
        btnSubmit.setText(adolescentMode ? R.string.adolescent_mode_close : R.string.adolescent_mode_open);
        btnSubmit.setBackgroundResource(adolescentMode ? R.drawable.bg_simpledialog_btn_red : R.drawable.bg_simple_dialog_positive_btn);
    }

    /**
     * The next screen is started only after super.finish. Mode on leads to the adolescent video
     * list, which clears the task. Mode off while this is the task's root leads to the main
     * screen, so closing does not leave the app with nothing showing.
     */
    @Override
    public void finish() {
        super.finish();
        if (mModeHasChanged) {
            if (AccountManager.getInstance().isAdolescentMode()) {
                AdolescentVideoListActivity.launch(this);
            } else if (isTaskRoot()) {
                AppHelper.getInstance().getUserInfoProvider().toMain(this);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_mode;
    }

    @Override
    protected void initData() {
        // Marks the reminder as seen, under the same key that AdolescentModeRemindDialog.dismiss
        // writes.
        PreferenceStore.instance().putBoolean("adolescent_mode_remind", true);
        onUpdate(AccountManager.getInstance().isAdolescentMode());
    }

    @Override
    protected void initView() {
        setUp();
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);
        icon = findViewById(R.id.icon);
        tvStatus = findViewById(R.id.title);
        tvUserId = findViewById(R.id.negative);
        btnSubmit = findViewById(R.id.positive);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // For example, with the mode off the icon is unselected and the set flow starts;
                // with the mode on the close flow starts.
                int type = AdolescentModePasswordActivity.TYPE_PASSWORD_SET;
                if (icon.isSelected()) {
                    type = AdolescentModePasswordActivity.TYPE_PASSWORD_CLOSE;
                }
                AdolescentModePasswordActivity.launch(getActivity(), type, REQUEST_CODE_SET);
            }
        });
        tvUserId.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Copies the whole shown text, including the "ID: " prefix.
                AppHelper.copyToClipboard(getActivity(), tvUserId.getText().toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or another request code leaves the screen and the flag as they were.
        if (requestCode == REQUEST_CODE_SET && resultCode == RESULT_OK) {
            onUpdate(AccountManager.getInstance().isAdolescentMode());
            mModeHasChanged = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window lets the screen below show through while Slidr's swipe-to-close
        // drags this one away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }
}
