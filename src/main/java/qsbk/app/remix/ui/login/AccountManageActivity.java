/*
 * Lists the accounts stored on this device and lets the user add, edit or switch between them.
 * initData loads the list from LoginDataManager. refreshAccountList reloads it on every resume and
 * after the add-account login returns. switchAccount posts the chosen account's token to the
 * switch endpoint; on success it replaces the current user, token and signature in AccountManager
 * and then reloads the list. While the screen exists, a local force-logout broadcast removes the
 * current user's entry. The screen closes when no one is logged in, when the login dialog returns,
 * or when adding an account fails while the list is empty.
 */
package qsbk.app.remix.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.FeedList;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.util.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.ui.adapter.AccountManageAdapter;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_INFO_COMPLETE = 1000;
    /**
     * Any result that comes back for this request code finishes the screen in onActivityResult.
     */
    private static final int REQUEST_CODE_TO_LOGIN_DIALOG = 10001;
    private RecyclerView mRecyclerView;
    private AccountManageAdapter adapter;
    private TextView tvAddAccount;
    private TextView tvEdit;
    /**
     * Holds the current user. It is set in initData and replaced after a successful switch, and
     * the force-logout receiver reads it to rebuild the entry it must delete.
     */
    private User mUser;
    /**
     * Backs the adapter. Code changes it and then calls notifyDataSetChanged, so the adapter shows
     * the change.
     */
    private List<FeedItem2> loginDataList = new ArrayList<>();

    /**
     * Registered in initData for the local action qsbk.app.FORCE_LOGOUT and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // 只有当前用户被强制退出登录, 这里需要从登录列表中将其移除
            FeedItem2 loginData = new FeedItem2(mUser, AccountManager.getInstance().getToken(), 0);
            LoginDataManager.getInstance().deleteLoginData(loginData);
            loginDataList.remove(loginData);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getResources().getString(R.string.account_manage));
        mRecyclerView = $(R.id.recyclerview);
        tvAddAccount = $(R.id.tv_add_account);
        tvEdit = $(R.id.tv_action);
        // Edit mode starts off, so the action shows the edit label.
        tvEdit.setText(R.string.user_count_edit);
        tvEdit.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvEdit, View.VISIBLE);
    }

    /**
     * Reloads the stored accounts into the existing list, turns edit mode off and resets the
     * label. If the FeedList or its feeds are null, the list stays empty. The adapter null check
     * covers calls made before initData created it.
     */
    private void refreshAccountList() {
        FeedList data = LoginDataManager.getInstance().getLoginDataList();
        List<FeedItem2> list = null;
        if (data != null) {
            list = data.feeds;
        }
        loginDataList.clear();
        if (list != null) {
            loginDataList.addAll(list);
        }
        if (adapter != null) {
            adapter.setEditing(false);
            tvEdit.setText(R.string.user_count_edit);
            adapter.notifyDataSetChanged();
        }
    }

    private void toLoginDialog(String message){
        // Opens the dialog only while the app is in the foreground. In the background nothing
        // happens and this screen stays open.
        if(!AppHelper.getInstance().isAppRunInBackground()){
            Intent intent = new Intent(this, DialogToLoginActivity.class);
            intent.putExtra("message", message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent,REQUEST_CODE_TO_LOGIN_DIALOG);
        }
    }

    /**
     * Called from onCreate right after super.onCreate. It makes the window background transparent
     * and attaches the Slidr slide gesture with the app's shared config.
     */
    protected void init(){
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }

    @Override
    protected void initData() {
        // Uses the stored feed list when one exists; otherwise it keeps the empty list the field
        // was created with.
        FeedList data = LoginDataManager.getInstance().getLoginDataList();
        if (data != null && data.feeds != null) {
            loginDataList = data.feeds;
        }
        adapter = new AccountManageAdapter(this, loginDataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        tvAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the login route marked as coming from account management. Its result
                // returns here as request code 1001.
                ARouter.getInstance().build("/user/login")
                        .withInt("from",LoginActivity.FROM_ACCOUNT_MANAGER)
                        .navigation(AccountManageActivity.this.getActivity(),1001);
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (adapter == null) {
                    return;
                }
                // The label shows what the next tap does: "done" while editing and "edit"
                // otherwise. It is chosen from the old state, before the flag is flipped.
                if (!adapter.getEditing()) {
                    tvEdit.setText(R.string.crop__done);
                } else {
                    tvEdit.setText(R.string.user_count_edit);
                }
                adapter.setEditing(!adapter.getEditing());
                adapter.notifyDataSetChanged();
            }
        });
        // Cached before the receiver is registered, because onReceive reads mUser.
        mUser = AccountManager.getInstance().getUser();
        IntentFilter filter = new IntentFilter();
        filter.addAction("qsbk.app.FORCE_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
    }

    public void switchAccount(final FeedItem2 loginData) {
        // On failure this form never logs the current account out.
        switchAccount(loginData, false);
    }

    /**
     * Posts the target account's token and origin to the switch API. When logout is true, a failed
     * switch also logs out the current session. The saving dialog is skipped if the activity is
     * finishing, and onFinished hides it.
     */
    public void switchAccount(final FeedItem2 loginData, final boolean logout) {
        if (!isFinishing())
            showSavingDialog(R.string.account_switching);
        RequestManager.getInstance().post(ApiUrls.ACCOUNT_SWITCH, new JsonResponseCallback() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Source", "android_" + DeviceUtils.getSystemVersion());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ntoken", loginData.token);
                params.put("nsource", loginData.user.getOrigin() + "");
                params.put("nsource_id", loginData.user.getOriginId() + "");
                // Push name and token are sent as empty strings when nothing is stored.
                params.put("npush_name", PreferenceStore.instance().getString("pushName", ""));
                params.put("npush_token", PreferenceStore.instance().getString("pushToken", ""));

                // pre carries the uid that the last successful switch saved. It is left out when
                // none is stored.
                if (!TextUtils.isEmpty(PreferenceStore.instance().getString("last_login_uid", ""))) {
                    params.put("pre", PreferenceStore.instance().getString("last_login_uid", ""));
                }
                return params;
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // For error code -407 the entry is deleted from storage and from the list, and the
                // login dialog is offered. Other codes only refresh the list and show the message.
                if (errorCode == -407) {
                    LoginDataManager.getInstance().deleteLoginData(loginData);
                    loginDataList.remove(loginData);
                    toLoginDialog(message);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                showSnackbar(message);
                if(logout){
                    AccountManager.getInstance().logout();
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Long(R.string.account_switch_success);
                // nrenew_token renews the target account's token; renew_token renews the outgoing
                // account's token.
                String ntoken = (String) response.getSimpleDataStr("nrenew_token");
                String renew_token = (String) response.getSimpleDataStr("renew_token");
                // Runs before setUser, so getUser still returns the outgoing account, and that
                // account's stored token is the one updated.
                if (renew_token != null && !renew_token.isEmpty()) {
                    LoginDataManager.getInstance().updateToken(AccountManager.getInstance().getUser(), renew_token);
                }
                AccountManager.getInstance().clearAccount(false);
                AccountManager.getInstance().setUser(loginData.user);
                mUser = loginData.user;
                ConfigManager.instance().deleteConfigAndUpdate();
                // A renewed token for the new account is preferred and also written back to
                // storage. Without one, the token saved with the entry is reused.
                if (ntoken != null && !ntoken.isEmpty()) {
                    AccountManager.getInstance().setToken(ntoken);
                    LoginDataManager.getInstance().updateToken(loginData.user, ntoken);
                } else {
                    AccountManager.getInstance().setToken(loginData.token);
                }
                if (loginData.user != null) {
                    // Saved so that the next switch sends this uid as pre.
                    PreferenceStore.instance().putString("last_login_uid", loginData.user.getPlatformId() + "");
                }
                AccountManager.getInstance().setUserSig(response.getSimpleDataStr("usersig"));
                // Reloads from storage so the updated tokens show in the list.
                loginDataList.clear();
                FeedList data = LoginDataManager.getInstance().getLoginDataList();
                if (data != null && data.feeds != null) {
                    loginDataList.addAll(data.feeds);
                }
                adapter.notifyDataSetChanged();
                // default share platform for live push follows the login type
                switch (loginData.type) {
                    case 1:
                        PreferenceStore.instance().putInt("live_push_default_share_platform", 2);
                        break;
                    case 2:
                        PreferenceStore.instance().putInt("live_push_default_share_platform", 3);
                        break;
                    case 3:
                        PreferenceStore.instance().putInt("live_push_default_share_platform", 5);
                        break;
                }
                GuideManager.setState(AccountManageActivity.this,AppHelper.getUserId());
            }
        }, "Third_Part_Login", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the add-account login. If it did not succeed and no account is stored, the
        // screen closes. Otherwise the list is reloaded.
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK && loginDataList.isEmpty()) {
                finish();
            } else {
                refreshAccountList();
            }
        }else if(requestCode == REQUEST_CODE_TO_LOGIN_DIALOG){
            // Any result from the login dialog closes this screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a saving dialog left open by a switch and reloads the list. It then closes the
        // screen if no user is logged in, for example after a failed switch with logout set to
        // true.
        hideSavingDialog();
        refreshAccountList();
        if(!AppHelper.getInstance().getUserInfoProvider().isLogin()){
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
