/*
 * Home screen while adolescent mode is on. It hosts an AdolescentVideoListFragment and is started
 * in a fresh task that clears the others, so normal screens cannot be reached with back. The title
 * opens the mode screen. The action button opens the password screen in close mode, and a
 * RESULT_OK with the mode now off sends the user to the main screen.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.PushNotifier;

/**
 * 青少年模式
 */
@Route(path = "/user/adolescent")
public class AdolescentVideoListActivity extends BaseActivity {

    /**
     * Tags the close request; only its results are handled in onActivityResult.
     */
    private final int REQUEST_CODE_CLOSE = 1000;

    public static void launch(Context context) {
        // Clears pending notifications before the restricted screen opens.
        PushNotifier.instance().cancelAllNotification();
        Intent intent = new Intent(context, AdolescentVideoListActivity.class);
        // NEW_TASK allows a non-activity context, and CLEAR_TASK removes every activity already in
        // that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_video_list;
    }

    @Override
    protected void initData() {
        // A fragment restored from saved state is kept as it is.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AdolescentVideoListFragment fragment = new AdolescentVideoListFragment();
        FragmentTransaction addedTransaction = transaction.add(R.id.container, fragment);
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.container, fragment, addedTransaction);
        // Allows the commit even if state has already been saved, instead of throwing.
        addedTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // This screen closes before the mode screen opens; AdolescentModeActivity.finish
                // starts it again when the mode was changed and is still on.
                finish();
                AdolescentModeActivity.launch(getActivity());
            }
        });
        findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AdolescentModePasswordActivity.launch(getActivity(), AdolescentModePasswordActivity.TYPE_PASSWORD_CLOSE, REQUEST_CODE_CLOSE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOSE && resultCode == RESULT_OK) {
            // Checks the stored mode rather than relying on the result code alone.
            if (!AccountManager.getInstance().isAdolescentMode()) {
                finish();
                AppHelper.getInstance().getUserInfoProvider().toMain(this);
            }
        }
    }
}
