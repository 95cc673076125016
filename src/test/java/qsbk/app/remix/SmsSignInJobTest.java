package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.JobSetup;
import qsbk.app.core.image.UserInfoProvider;
import qsbk.app.core.util.AppHelper;

/**
 * The SMS-code sign-in job from the app's own screens: the app boots from its manifest, the
 * /user/mobile/login route opens the code sign-in screen, the user types a phone number, asks for a
 * code, types it and signs in, against the stand-in server on the loopback. A wrong code is refused.
 */
public class SmsSignInJobTest extends JobSetup {
    @Test
    public void signsInWithTheCodeSentByTextAndRefusesAWrongOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoProvider account = AppHelper.getInstance().getUserInfoProvider();
        assertFalse(account.isLogin());

        ARouter.getInstance().build("/user/mobile/login").navigation(app);
        Intent opened = nextStarted();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        Activity activity = screen.get();

        String phone = "13900000021";
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        runUntil(() -> server.store().lastCodeSentTo(phone) != null && !activity.findViewById(R.id.btn_get_code).isEnabled());
        String code = server.store().lastCodeSentTo(phone);
        assertNotNull("no code was sent", code);

        EditText codeField = activity.findViewById(R.id.et_code);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_register).performClick();
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reply has come back
        assertFalse(account.isLogin());
        assertFalse(activity.isFinishing());

        codeField.setText(code);
        activity.findViewById(R.id.btn_register).performClick();
        runUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(account.isLogin());
        assertTrue(account.getUser().getOriginId() > 0);
    }
}
