/*
 * Payment screen for buying or renewing a noble level. launch passes the NobleData and an optional
 * anchor as serializable extras. initData reads them, picks open or renew mode from NobleManager's
 * status for that level, fills the user, price and tip views, and selects WeChat by default.
 * Tapping the action button calls doPayNoble, which requests an order from the Alipay or WeChat
 * endpoint and passes its res to the PayActivity pay calls. The overridden pay callbacks then
 * relabel and disable the button and ask NobleManager to refresh noble status.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.model.VipInfo;
import qsbk.app.live.R;
import qsbk.app.pay.ui.PayActivity;

/**
 * 贵族支付界面
 */
public class NoblePayActivity extends PayActivity implements View.OnClickListener {
    /**
     * Set only from the intent in initData. When it is missing, the activity finishes before any
     * view uses it.
     */
    private NobleData mNobleData;
    /**
     * Assigned only in the initData branch that keeps the activity open. doPayCallback reads it to
     * build the status label.
     */
    private TextView btnAction;
    private User mAnchor;

    private void doPayCallback() {
        // The button was labelled noble_immediately followed by the open-or-renew prefix. Removing
        // noble_immediately leaves just the prefix, which is then placed into noble_open_status.
        final String type = btnAction.getText().toString().replace(getString(R.string.noble_immediately), "");
        btnAction.setText(getString(R.string.noble_open_status, type));
        // Disabled after a pay callback so the same purchase cannot be started again from this
        // screen.
        btnAction.setEnabled(false);

        // update mine nobles
        NobleManager.instance().updateNobleStatus();
    }

    /**
     * 发起贵族支付请求
     */
    private void doPayNoble() {
        // The endpoint follows the selected state of pay_ali. onPayTypeSelected keeps exactly one
        // of the two options selected for index 0 or 1.
        final String url = findViewById(R.id.pay_ali).isSelected() ? ApiUrls.LIVE_NOBLE_PAY_ALI : ApiUrls.LIVE_NOBLE_PAY_WECHAT;
        RequestManager.getInstance().get(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Without an anchor, both toid and tosrc are sent as 0.
                params.put("toid", String.valueOf(null == mAnchor ? 0L : mAnchor.getOriginId())); // 所在房间主播UserId
                params.put("tosrc", String.valueOf(null == mAnchor ? 0L : mAnchor.getOrigin())); // 所在房间主播UserSrc
                params.put("nid", String.valueOf(mNobleData.level)); // 贵族等级
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Payment starts only when the response carries res. The same pay_ali check
                // decides how res is read: as a string for Alipay, or as a JSON object for WeChat.
                // The 0 and the url are passed on to PayActivity.
                if (response.has("res")) {
                    if (findViewById(R.id.pay_ali).isSelected()) {
                        callAliPay(0, response.optString("res"), url);
                    } else {
                        callWechatPay(0, response.optJSONObject("res"), url);
                    }
                }
            }
        });
    }

    /**
     * Launches without an anchor, so the order parameters fall back to 0.
     */
    public static void launch(Activity activity, NobleData data, int requestCode) {
        launch(activity, data, null, requestCode);
    }

    /**
     * Started for a result, so the caller gets requestCode back when this screen finishes. Both
     * extras are read back with getSerializableExtra in initData.
     */
    public static void launch(Activity activity, NobleData data, User anchor, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, NoblePayActivity.class);
        intent.putExtra("noble", data);
        intent.putExtra("anchor", anchor);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Index 0 selects WeChat and 1 selects Alipay; any other index clears both.
     */
    private void onPayTypeSelected(int index) {
        findViewById(R.id.pay_wechat).setSelected(index == 0);
        findViewById(R.id.pay_ali).setSelected(index == 1);
    }

    @Override
    protected void doAliPayCallback(Message msg) {
        // Runs the PayActivity handling first, then updates this screen through doPayCallback
        // without inspecting msg. The WeChat override below follows the same order.
        super.doAliPayCallback(msg);
        doPayCallback();
    }

    @Override
    protected void doWechatCallback(String result) {
        super.doWechatCallback(result);
        doPayCallback();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.live_noble_pay_bg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_pay_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            mNobleData = (NobleData) intent.getSerializableExtra("noble");
            mAnchor = (User) intent.getSerializableExtra("anchor");
        }

        User userInfo = AppHelper.getInstance().getUserInfoProvider().getUser();
        // Without noble data or a logged-in user there is nothing to price or show, so the screen
        // closes.
        if (null == mNobleData || null == userInfo) {
            finish();
        } else {
            // Opening is assumed unless NobleManager reports this level as already bought, which
            // switches to renew mode. The prefix, the price and the present shown below all follow
            // this choice.
            boolean isOpenNoble = true;
            VipInfo vipInfo = NobleManager.instance().getNobleStatus(mNobleData.level);
            if (null != vipInfo && vipInfo.has_buy) {
                isOpenNoble = false;
            }

            final String prefix = getString(isOpenNoble ? R.string.noble_open : R.string.renew);
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.noble_role, prefix));
            tvTitle.setTextColor(0xFFFFFFFF);

            ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(userInfo.getAvatar());
            ((TextView) findViewById(R.id.tv_name)).setText(userInfo.getName());
            ((TextView) findViewById(R.id.tv_nick_id)).setText(String.format("ID %s", userInfo.nick_id));
            ((SimpleDraweeView) findViewById(R.id.iv_noble)).setImageURI(mNobleData.logo);
            ((TextView) findViewById(R.id.tv_noble)).setText(getString(R.string.noble_role, prefix));
            ((TextView) findViewById(R.id.tv_noble_price)).setText(getString(R.string.noble_open_price_unit, mNobleData.name,
                    isOpenNoble ? mNobleData.getFirstPrice() : mNobleData.getRenewPrice()));
            ((TextView) findViewById(R.id.tv_location)).setText(getString(R.string.noble_open_location, prefix));

            // The room line is filled only when an anchor was passed.
            if (null != mAnchor) {
                ((TextView) findViewById(R.id.tv_anchor_info)).setText(getString(R.string.noble_open_live_room, mAnchor.name));
            }

            btnAction = (TextView) findViewById(R.id.btn_action);
            // doPayCallback later strips this label back to the prefix.
            btnAction.setText(getString(R.string.noble_immediately) + prefix);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    doPayNoble();
                }
            });
            ((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.noble_open_desc,
                    prefix,
                    (isOpenNoble ? mNobleData.getFirstPresent() : mNobleData.getRenewPresent()),
                    ((null == vipInfo) ? "" : vipInfo.getNextExpiredAt())));
            // WeChat is the default pay option. The tips text above uses an empty expiry when
            // NobleManager has no VipInfo for this level.
            onPayTypeSelected(0);
        }
    }

    @Override
    protected void initView() {
        ImageView ivBack = (ImageView) findViewById(qsbk.app.core.R.id.iv_up);
        ivBack.setImageResource(R.drawable.back_gray);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // A colour of 0x0 is fully transparent, and the header divider is hidden as well.
        findViewById(R.id.header).setBackgroundColor(0x0);
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);

        // The activity itself handles taps on both pay options in onClick.
        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_wechat).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        com.bytedance.applog.q3.a_2.onClick(view);
        VdsAgent.onClick(this, view);
        // Clicks from any other view leave the selection unchanged.
        if (view.getId() == R.id.pay_ali) {
            onPayTypeSelected(1);
        } else if (view.getId() == R.id.pay_wechat) {
            onPayTypeSelected(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
