package qsbk.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.pay.ui.RechargeActivity;
import qsbk.app.remix.AppScreens;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.MainActivity;
import standin.server.Store;

/**
 * Recharge from the me tab's diamonds: the amounts, the pay way for one of them; with the payment
 * stand-ins Alipay answers unpaid and WeChat is not there, each says so, and the balance stays.
 */
public class RechargeJobTest extends AppScreens {

    @Test
    public void aRechargeEndsUnpaidWithBothPayWaysAndTheBalanceStays() throws Exception {
        Store.User me = signUp("13900000701");
        me.coin = 5;
        signInAs(me);
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "me");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        main.findViewById(R.id.rl_diamond).performClick();
        Intent recharge = nextStarted();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        Activity screen = open(recharge);

        payWith(screen, R.id.pay_ali);
        awaitToast(screen.getString(R.string.pay_not_paid));
        payWith(screen, R.id.pay_wechat);
        awaitToast(screen.getString(R.string.pay_wechat_unavailable));
        assertEquals(5, me.coin);

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** Taps the 60-diamond amount, then the pay way. */
    private static void payWith(Activity screen, int way) throws InterruptedException {
        find(screen.getWindow().getDecorView(), "60钻石 ¥6").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View button = dialog.findViewById(way);
        button.performClick();
    }
}
