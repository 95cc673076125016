/*
 * Starts a recharge or VIP recharge flow for a web page and reports the outcome back through the
 * page's callback. exec saves the callback and opens the payment screen with a request code.
 * onActivityResult later matches that code, sends success or failure, and clears the saved
 * callback. Only one callback is held, so a second request made before the first returns replaces
 * it.
 */
package qsbk.app.core.web.plugin.actions;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.WebPlugin;

public class ChargePlugin extends WebPlugin {
    public static final String MODEL = "charge";
    //充值
    private static final String[] ACTION = {"charge", "vip_charge"};
    /**
     * Request codes that route a payment screen's result back to this plugin: 199 for a normal
     * charge and 200 for a VIP charge.
     */
    public static final int CHAREG_CODE = 199;
    public static final int VIP_CHAREG_CODE = 200;
    private Callback mChargeCallback = null;

    @Override
    public void exec(String action, JSONObject params, Callback callback) {
        // Action names are matched ignoring case. Any other action does nothing and never answers
        // its callback.
        if (ACTION[0].equalsIgnoreCase(action)) {
            Activity activity = mContext.getCurActivity();
            mChargeCallback = callback;
            AppHelper.getInstance().getUserInfoProvider().toPay(activity, CHAREG_CODE);
        } else if (ACTION[1].equalsIgnoreCase(action)) {
            Activity activity = mContext.getCurActivity();
            mChargeCallback = callback;
            AppHelper.getInstance().getUserInfoProvider().toVipPay(activity, VIP_CHAREG_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHAREG_CODE || requestCode == VIP_CHAREG_CODE) {
            if (mChargeCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mChargeCallback.sendResult(0, "", mContext.getCurActivity().getString(R.string.charge_success));
                } else {
                    mChargeCallback.sendResult(1, mContext.getCurActivity().getString(R.string.charge_fail), "");
                }
                // Cleared so that a later result carrying the same request code is not reported a
                // second time.
                mChargeCallback = null;
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
