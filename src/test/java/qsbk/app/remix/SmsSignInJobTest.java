package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.util.AppHelper;

/**
 * The SMS-code sign-in job from the app's own screens: the /user/mobile/login route opens the code
 * sign-in screen, the user types a phone number, asks for a code, types it and signs in, against the
 * stand-in server on the loopback. A wrong code is refused and the refusal shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSignInJobTest extends AppScreens {

    @Test
    public void signsInWithTheCodeSentByTextAndRefusesAWrongOne() throws Exception {
        UserInfoProvider account = AppHelper.getInstance().getUserInfoProvider();
        assertFalse(account.isLogin());
        Activity activity = route("/user/mobile/login");

        String phone = "13900000021";
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        runUntil(() -> server.store().lastCodeSentTo(phone) != null && !activity.findViewById(R.id.btn_get_code).isEnabled());
        String code = server.store().lastCodeSentTo(phone);

        EditText codeField = activity.findViewById(R.id.et_code);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_register).performClick();
        awaitToast("wrong verification code");
        assertFalse(account.isLogin());
        assertFalse(activity.isFinishing());

        codeField.setText(code);
        activity.findViewById(R.id.btn_register).performClick();
        runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(account.isLogin());
        assertTrue(account.getUser().getOriginId() > 0);
    }
}
