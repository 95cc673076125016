/*
 * Provides a developer screen that reads and overrides the server domains kept in ApiUrls: live,
 * api (with static) and pay, plus the extension domains. A single button toggles between
 * production and the "test1" environment, and five more buttons switch to test2 through test6.
 * changeToTest builds those test hosts by substituting into the "test1" templates. Each change
 * ends in refreshHost, so the labels and edit fields always show the domains now in ApiUrls. The
 * screen also flips the "show_live_info" preference and writes a channel name to a file. When the
 * activity is destroyed, ConfigManager deletes the existing config and updates it, so the new
 * domains take effect.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * 网络配置界面
 */
@Route(path = "/live/network/config")
public class NetworkConfigActivity extends BaseActivity implements OnClickListener
{
    /**
     * Read-only labels that refreshHost fills with the current live, api and pay domains.
     */
    private TextView mImHostTv, mRemixHostTv, mPayHostTv;
    /**
     * Editable copies of the same three domains; doSave reads them and applies only the non-empty
     * ones.
     */
    private EditText mImHostEt, mRemixHostEt, mPayHostEt;
    /**
     * mShowLiveInfo is kept as a field because updateShowLiveInfo changes its label whenever the
     * preference changes or the screen resumes.
     */
    private Button mSave, mChange, mShowLiveInfo;
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_network_config;
    }

    @Override
    protected void initData()
    {
        refreshHost();
    }

    @Override
    protected void initView()
    {
        setUp();

        setTitle(getString(R.string.network_config_title));

        mImHostTv = (TextView) findViewById(R.id.im_host);
        mRemixHostTv = (TextView) findViewById(R.id.remix_host);
        mPayHostTv = (TextView) findViewById(R.id.pay_host);

        mImHostEt = (EditText) findViewById(R.id.et_im_host);
        mRemixHostEt = (EditText) findViewById(R.id.et_remix_host);
        mPayHostEt = (EditText) findViewById(R.id.et_pay_host);

        mSave = (Button) findViewById(R.id.btn_save);
        mSave.setOnClickListener(new OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                doSave();
            }
        });

        mChange = (Button) findViewById(R.id.btn_change);
        mChange.setOnClickListener(new OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                doChange();
            }
        });

        mShowLiveInfo = (Button) findViewById(R.id.btn_show_live_info);
        mShowLiveInfo.setOnClickListener(new OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                doShowLiveInfo();
            }
        });

        // These five buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btn_change_livetest2).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest3).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest4).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest5).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest6).setOnClickListener(this);

        findViewById(R.id.btn_modify_channel).setOnClickListener(new OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                toModifyChannel();
            }
        });
    }

    /**
     * Opens a dialog that cannot be cancelled and overwrites the file "channel" in the app's files
     * directory with the entered text.
     */
    private void toModifyChannel()
    {
        final EditText textView = new EditText(this);
        textView.setGravity(Gravity.CENTER);
        textView.setHint(getString(R.string.live_channel));
        textView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        textView.requestFocus();
        new AlertDialog.Builder(this, R.style.AppcompatDialog)
                       .setTitle(getString(R.string.live_channel_change))
                       .setView(textView)
                       .setPositiveButton(getString(R.string.setting_confirm), new DialogInterface.OnClickListener()
                       {
                           @Override
                           @Instrumented
                           public void onClick(DialogInterface dialog, int which)
                           {
                               a_2.onClick(dialog, which);
                               VdsAgent.onClick(this, dialog, which);
                               String channel = textView.getText().toString();
                               // An empty entry writes nothing and only shows a hint toast.
                               if(TextUtils.isEmpty(channel)){
                                   ToastUtils.Short(R.string.live_channel_change_tips);
                               }else{
                                   try {
                                       // FileOutputStream opens without append, so the old channel
                                       // value is replaced and not extended.
                                       File file = new File(getFilesDir() + "/channel");
                                       FileOutputStream fos = new FileOutputStream(file);
                                       fos.write(channel.getBytes());
                                       fos.close();
                                       ToastUtils.Short(R.string.live_channel_change_success);
                                       dialog.dismiss();
                                       // finishing here leads to onDestroy, which refreshes the
                                       // network config.
                                       finish();
                                   }catch (Throwable e){
                                       e.printStackTrace();
                                       ToastUtils.Short(getString(R.string.live_channel_change_fail) + e.getLocalizedMessage());
                                   }
                               }
                           }
                       })
                       .setCancelable(false).show();
    }

    @Override
    @Instrumented
    public void onClick(View v)
    {
        a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Each test button maps to its environment name, for example btn_change_livetest4 gives
        // "test4"; ids that are not listed do nothing.
        if(v.getId() == R.id.btn_change_livetest2){
            changeToTest("test2");
        }else if(v.getId() == R.id.btn_change_livetest3){
            changeToTest("test3");
        }else if(v.getId() == R.id.btn_change_livetest4){
            changeToTest("test4");
        }else if(v.getId() == R.id.btn_change_livetest5){
            changeToTest("test5");
        }else if(v.getId() == R.id.btn_change_livetest6){
            changeToTest("test6");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getSlidrConfig());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the button label follows the stored flag even if it changed
        // elsewhere.
        updateShowLiveInfo();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 直播网络配置退出时需要删掉已有的配置并重新更新配置项
        ConfigManager.instance().deleteConfigAndUpdate();
    }

    /**
     * Builds test hosts by replacing every "test1" in the test templates with envo; for envo
     * "test3", LIVE_TEST_DOMAIN's "test1" parts become "test3". The pay domain is one fixed test
     * URL for every envo.
     */
    private void changeToTest(String envo)
    {
        ApiUrls.setApiDomain(ApiUrls.TEST_DOMAIN.replace("test1", envo));
        ApiUrls.setLiveDomain(ApiUrls.LIVE_TEST_DOMAIN.replace("test1", envo));
        ApiUrls.setPayDomain("https://pay.service.example/paytest");
        // Each extension entry holds a pair: first is the production host and second is the
        // "test1" template. The cache gets the template with envo put in; a template that has no
        // "test1" is stored unchanged.
        Map<String, Pair<String, String>> map = ApiUrls.getExtensionDomain();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ApiUrls.setExtensionDomainCache(key, map.get(key).second.replace("test1", envo));

        }

        ToastUtils.Short(getString(R.string.network_config_switch_test) + envo);
        refreshHost();
    }

    /**
     * 切换环境
     */
    private void doChange()
    {
        // Any api domain other than production, whether a test host or a custom one saved by
        // doSave, counts as non-production, so this toggle restores production.
        if(ApiUrls.getApiDomain().equals(ApiUrls.API_DOMAIN)){
            // Passing "test1" makes the replacements in changeToTest no-ops, so the plain test
            // templates are used.
            changeToTest("test1");
        }else{
            ApiUrls.setLiveDomain(ApiUrls.LIVE_DOMAIN);
            ApiUrls.setApiDomain(ApiUrls.API_DOMAIN);
            ApiUrls.setPayDomain("https://pay.service.example");

            Map<String, Pair<String, String>> map = ApiUrls.getExtensionDomain();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Restores each extension host from the production half of its pair.
                ApiUrls.setExtensionDomainCache(key, map.get(key).first);
            }

            ToastUtils.Short(R.string.network_config_switch_normal);
            refreshHost();
        }
    }

    /**
     * 保存地址
     */
    private void doSave()
    {
        // Trimming means a field of only spaces counts as empty and leaves that domain as it is.
        String im_host    = mImHostEt.getText().toString().trim();
        String remix_host = mRemixHostEt.getText().toString().trim();
        String pay_host = mPayHostEt.getText().toString().trim();
        if(!TextUtils.isEmpty(im_host)){
            ApiUrls.setLiveDomain(im_host);
        }
        if(!TextUtils.isEmpty(remix_host)){
            ApiUrls.setApiDomain(remix_host);
            // the static host (h5 pages, domain config) is served beside the api
            ApiUrls.setStaticDomain(remix_host);
        }
        if (!TextUtils.isEmpty(pay_host)) {
            ApiUrls.setPayDomain(pay_host);
        }
        // Writes the domains now in effect back into the fields, so an empty field shows the kept
        // value again after saving.
        refreshHost();
        ToastUtils.Short(R.string.live_save_success);
    }

    /**
     * 显示/隐藏 直播间状态信息
     */
    private void doShowLiveInfo()
    {
        // The flag defaults to false when it has never been stored.
        boolean showLiveInfo = PreferenceStore.instance().getBoolean("show_live_info", false);
        //true 变为false 点击后提示
        ToastUtils.Short(showLiveInfo ? R.string.show_live_info_no : R.string.show_live_info);
        // The stored value is flipped after the toast, so the toast reports the new state taken
        // from the old value.
        PreferenceStore.instance().putBoolean("show_live_info", !showLiveInfo);
        updateShowLiveInfo();
    }

    private void updateShowLiveInfo()
    {
        boolean showLiveInfo = PreferenceStore.instance().getBoolean("show_live_info", false);
        //true 显示 提示点击后 改为 不显示
        mShowLiveInfo.setText(showLiveInfo ? R.string.show_live_info_no_tips : R.string.show_live_info_tips);
    }

    /**
     * Sets the labels and the edit fields from the same getters, so after any change both show
     * what ApiUrls now holds.
     */
    private void refreshHost()
    {
        mImHostTv.setText(ApiUrls.getLiveDomain());
        mRemixHostTv.setText(ApiUrls.getApiDomain());
        mPayHostTv.setText(ApiUrls.getPayDomain());

        mImHostEt.setText(ApiUrls.getLiveDomain());
        mRemixHostEt.setText(ApiUrls.getApiDomain());
        mPayHostEt.setText(ApiUrls.getPayDomain());


    }

    /**
     * Starts this screen with an explicit intent, as an alternative to the "/live/network/config"
     * route.
     */
    public static void launch(Context context)
    {
        context.startActivity(new Intent(context, NetworkConfigActivity.class));
    }

}
