/*
 * Shows the price of a newcomer special gift and lets the user pay for it with Alipay or WeChat
 * Pay, using the payment flow it inherits from PayActivity. initData reads the recipient id, gift
 * id and amount from the launching Intent. payGift sends those three values to the endpoint for
 * the tapped method and passes the reply's "res" field to the matching pay call. Either pay
 * callback just closes the screen, which leaves with a downward roll and can also be swiped away.
 */
package qsbk.app.live.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.pay.ui.PayActivity;

public class NewerSpecialGiftPayActivity extends PayActivity implements View.OnClickListener {
    /**
     * Defaults to 1 so the label and the request still carry an amount when the Intent has no
     * "money" extra.
     */
    private float price = 1;
    private long toId, giftId;
    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void attachSlidr() {
        // With the top position and edge off, a downward drag starting anywhere dismisses the
        // screen, and the transparent scrim at zero alpha keeps what lies behind undimmed.
        SlidrConfig config = AppHelper.getSlidrConfigBuilder()
                .edge(false)
                .position(SlidrPosition.TOP)
                .sensitivity(1f)
                .scrimColor(Color.TRANSPARENT)
                .scrimStartAlpha(0)
                .build();
        Slidr.attach(this, config);
    }

    @Override
    protected void doAliPayCallback(Message msg) {
        // The result message is not examined, so the screen closes on any Alipay callback.
        doPayCallback();
    }

    @Override
    protected void doWechatCallback(String wechatAppId) {
        doPayCallback();
    }

    private void doPayCallback(){
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this exit animation replaces the default one.
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newer_special_gift_pay;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            toId = intent.getLongExtra("toId", 0);
            giftId = intent.getLongExtra("giftId", 0);
            price = intent.getFloatExtra("money", 1f);
        }
        TextView payPrice = findViewById(R.id.tv_price);
        payPrice.setText(getString(R.string.live_newer_special_gift_price, price));
    }

    @Override
    protected void initView() {
        setUp();
        findViewById(R.id.pay_ali).setOnClickListener(this);
        findViewById(R.id.pay_wechat).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        if(v.getId() == R.id.pay_ali){
            payGift(0, ApiUrls.NEWER_SPECIAL_GIFT_ALI);
        }else if(v.getId() == R.id.pay_wechat){
            payGift(1, ApiUrls.NEWER_SPECIAL_GIFT_WECHAT);
        }
    }

    /**
     * type picks the pay call, 0 for Alipay and anything else for WeChat, matching the two
     * branches in onClick.
     */
    private void payGift(final int type, String service_id){
        RequestManager.getInstance().get(service_id, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("toid", Long.toString(toId));
                params.put("gift_id", Long.toString(giftId));
                // Float.toString sends an amount of 6 as "6.0", not "6".
                params.put("money", Float.toString(price));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // With no "res" key the response is ignored and no payment starts.
                if (response.has("res")) {
                    // Alipay receives "res" as a string while WeChat reads it as a JSON object, so
                    // each endpoint must reply in its own shape.
                    if (type == 0)
                        callAliPay(0, response.optString("res"), service_id);
                    else
                        callWechatPay(0, response.optJSONObject("res"), service_id);
                }
            }
        });
    }
}
