/*
 * Bottom sheet dialog that lets the user pick a payment channel for one purchase item. The
 * constructor uses the host activity as the listener if it implements PayListener. initView binds
 * the two option clicks and the price view, then initData fills in the price text and hides the
 * WeChat option above the configured limit. A click maps to a method code (0 WeChat, 1 Alipay) and
 * goes through doPay, which sends a logged-out user to login instead of paying.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.model.PurchaseItem;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.pay.R;

/**
 * 选择支付方式
 */
public class PayWayDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    private PurchaseItem diamond;
    private PayListener mListener;

    private ConfigManager mConfigInstance;
    private TextView tv_price;

    public PayWayDialog(Activity cxt, PurchaseItem diamond, ConfigManager configManager) {
        super(cxt);
        activity = cxt;
        this.diamond = diamond;
        mConfigInstance = configManager;

        // If the activity does not implement PayListener, mListener stays null and doPay only
        // dismisses the dialog.
        if (activity instanceof PayListener) {
            mListener = (PayListener) activity;
        }
    }

    protected void doPay(int pay_method) {
        // A logged-out user is sent to login with request code 1001 and the dialog stays open, so
        // no payment is started.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(activity, 1001);
            return;
        }

        if (diamond != null && mListener != null) {
            mListener.doPay(pay_method, diamond);
        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_pay_way;
    }

    @Override
    protected void initData() {
        // A non-empty sod string on the item replaces the formatted price text.
        tv_price.setText(TextUtils.isEmpty(diamond.sod) ? activity.getString(R.string.pay_bill,
                diamond.getPrice()) : diamond.sod);

        // For example, with a limit of 500 and a price of 600, only the Alipay option remains
        // visible.
        if (diamond.getPrice() > mConfigInstance.getWechatPayMax()) {
            View v = findViewById(R.id.pay_wechat);
            v.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(v, View.GONE);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.pay_wechat).setOnClickListener(this);
        findViewById(R.id.pay_ali).setOnClickListener(this);
        // initData writes to tv_price, so it relies on this lookup having run.
        tv_price = (TextView) $(R.id.tv_price);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // 0 and 1 are the pay_method codes that PayListener.doPay receives.
        if (v.getId() == R.id.pay_wechat) {
            doPay(0);
        } else if (v.getId() == R.id.pay_ali) {
            doPay(1);
        }
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    public interface PayListener {

        void doPay(int pay_method, PurchaseItem item);
    }
}
