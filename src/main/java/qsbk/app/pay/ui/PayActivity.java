package qsbk.app.pay.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.r0adkll.slidr.Slidr;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

/**
 * Base of the screens that pay for something with Alipay or WeChat Pay: the server's order (from
 * url) is handed to the payment app; {@link #doAliPayCallback(Message)} /
 * {@link #doWechatCallback(String)} are called only when it is paid.
 */
public abstract class PayActivity extends BaseActivity {
    private static final String TAG = "PayActivity";
    protected static final int MSG_ALIPAY_RESULT = 1;
    /**
     * Alipay's status of a paid order.
     */
    private static final String ALIPAY_PAID = "9000";

    private final Handler mPayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_ALIPAY_RESULT || isFinishing()) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> result = (Map<String, String>) msg.obj;
            String status = result != null ? result.get("resultStatus") : null;
            if (ALIPAY_PAID.equals(status)) {
                doAliPayCallback(msg);
            } else {
                Logger.d(TAG, "alipay not paid: " + result);
                ToastUtils.Short(R.string.pay_not_paid);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachSlidr();
    }

    /**
     * The pay screens close with a swipe; a screen may slide another way.
     */
    protected void attachSlidr() {
        Slidr.attach(this, AppHelper.getSlidrConfig());
    }

    /**
     * Pays the Alipay order (orderInfo, as the server signed it) for what url sold.
     */
    protected void callAliPay(final int type, final String orderInfo, final String url) {
        if (TextUtils.isEmpty(orderInfo)) {
            ToastUtils.Short(R.string.pay_not_paid);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                Message msg = mPayHandler.obtainMessage(MSG_ALIPAY_RESULT, type, 0, result);
                msg.getData().putString("url", url);
                mPayHandler.sendMessage(msg);
            }
        }, "alipay").start();
    }

    /**
     * Hands the WeChat Pay order (the server's prepay answer) to WeChat.
     */
    protected void callWechatPay(int type, JSONObject order, String url) {
        if (order == null) {
            ToastUtils.Short(R.string.pay_not_paid);
            return;
        }
        String appId = order.optString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.packageValue = order.optString("package");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.sign = order.optString("sign");
        req.extData = url;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtils.Short(R.string.pay_wechat_unavailable);
        }
    }

    /**
     * An Alipay order was paid.
     */
    protected void doAliPayCallback(Message msg) {
        ToastUtils.Short(R.string.pay_paid);
    }

    /**
     * A WeChat Pay order was paid.
     */
    protected void doWechatCallback(String result) {
        ToastUtils.Short(R.string.pay_paid);
    }

    @Override
    protected void onDestroy() {
        mPayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
