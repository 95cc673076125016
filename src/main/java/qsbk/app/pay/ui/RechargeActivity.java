/*
 * Builds one row per price in the pay_recharge_prices array. Each row opens a PayWayDialog for a
 * PurchaseItem that pairs the price with ten diamonds per unit. The dialog calls back into doPay,
 * which turns the item into an Alipay order string or a WeChat JSON order and hands it to the
 * PayActivity base methods. Either payment callback lets the base class handle the reply first,
 * then ends the screen with RESULT_OK. initData only fills in the current balance text.
 */
package qsbk.app.pay.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONObject;

import qsbk.app.core.model.PurchaseItem;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.pay.R;

/**
 * Recharge (UserInfoProvider.toPay, the /pay/recharge route): the diamond amounts to buy, each
 * paid in the pay way chosen in {@link PayWayDialog}; the screen answers RESULT_OK once paid.
 */
@Route(path = "/pay/recharge")
public class RechargeActivity extends PayActivity implements PayWayDialog.PayListener {
    /** Diamonds a yuan buys (PurchaseItem.getAmount). */
    private static final int DIAMONDS_PER_YUAN = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_recharge_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.pay_recharge));
        ViewGroup amounts = findViewById(R.id.ll_amounts);
        for (int price : getResources().getIntArray(R.array.pay_recharge_prices)) {
            final PurchaseItem item = new PurchaseItem();
            item.pr = price;
            // Widening to long before multiplying keeps a large price from overflowing int. For
            // example, a price of 6 gives item.cn = 60.
            item.cn = (long) price * DIAMONDS_PER_YUAN;
            // Inflating with attachToRoot false gives the row the container's layout params
            // without adding it. The explicit addView at the end of the loop adds it once.
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.pay_recharge_item, amounts, false);
            row.setText(getString(R.string.pay_recharge_item, item.cn, price));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is a fresh final object on each loop pass, so every row's dialog
                    // carries its own price and diamond count.
                    new PayWayDialog(RechargeActivity.this, item, ConfigManager.instance()).show();
                }
            });
            amounts.addView(row);
        }
    }

    @Override
    protected void initData() {
        TextView balance = findViewById(R.id.tv_balance);
        // The balance is read once when the screen loads its data and is not refreshed here after
        // a payment.
        balance.setText(getString(R.string.pay_recharge_balance, AppHelper.getInstance().getUserInfoProvider().getBalance()));
    }

    /** 0 WeChat, 1 Alipay (PayWayDialog): the order of the item goes to that payment app. */
    @Override
    public void doPay(int payMethod, PurchaseItem item) {
        // The subject is built from the same string resource as the row, so the order names what
        // the user tapped. pr is cast to int for the format argument.
        String subject = getString(R.string.pay_recharge_item, item.cn, (int) item.pr);
        // Only 1 selects Alipay; every other value falls through to WeChat.
        if (payMethod == 1) {
            callAliPay(1, "subject=" + subject + "&total_amount=" + item.getPrice(), "recharge");
        } else {
            JSONObject order = new JSONObject();
            // The catch only keeps the checked JSONException from escaping put. If a put fails,
            // that entry is left out and the order is still sent.
            try {
                order.put("body", subject);
                order.put("total_fee", item.getPrice());
            } catch (Exception ignored) {
                // plain values
            }
            callWechatPay(1, order, "recharge");
        }
    }

    @Override
    protected void doAliPayCallback(Message msg) {
        super.doAliPayCallback(msg);
        // Runs after the base class's Alipay handling, so the caller receives RESULT_OK only once
        // that handling returns.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void doWechatCallback(String result) {
        super.doWechatCallback(result);
        setResult(RESULT_OK);
        finish();
    }
}
