/*
 * Signs in through the app's own screens, with users put into the server's store beforehand. The
 * phone-and-password screen must refuse a wrong password and then sign in with the right one. The
 * forgot-password flow must refuse a wrong code, then store the new password's MD5 and sign in.
 * The QQ and Weibo buttons must show their failure text with no progress dialog left open and
 * nobody signed in. A live room's sign-in sheet must lead to the code sign-in screen.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.util.EncryptUtils;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.login.LoginDialogActivity;
import qsbk.app.remix.ui.login.MobileLoginActivity;
import qsbk.app.remix.ui.login.RegisterActivity;
import standin.server.Store;

/**
 * The sign-in jobs besides the SMS code (SmsSignInJobTest): phone and password, the password
 * reset, the third-party options' failures, and the sign-in sheet a live room opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest extends AppScreens {

    @Test
    public void passwordSignInShowsAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        Store.User user = signedUpEarlier("13900001201");
        // The store keeps the MD5 of the password, so setting the hash gives this account the
        // password secret88.
        user.passwordMd5 = EncryptUtils.encryptMD5("secret88");
        Activity code = route("/user/mobile/login");
        ((EditText) code.findViewById(R.id.et_phone)).setText("13900001201");
        // The password screen is reached from the code screen with the phone already typed in.
        code.findViewById(R.id.tv_pwd_login).performClick();
        Activity password = openNext();
        assertEquals(MobileLoginActivity.class, password.getClass());

        ((EditText) password.findViewById(R.id.et_pwd)).setText("secret99");
        password.findViewById(R.id.btn_login).performClick();
        awaitToast("wrong phone number or password");
        // After the refusal no account is signed in, so the second try starts signed out.
        assertFalse(AccountManager.getInstance().isLogin());

        ((EditText) password.findViewById(R.id.et_pwd)).setText("secret88");
        password.findViewById(R.id.btn_login).performClick();
        runUntil(password::isFinishing);
        // The signed-in user's origin id must be the store user's id, not just any account.
        assertEquals(user.id, AccountManager.getInstance().getUser().getOriginId());
    }

    @Test
    public void passwordResetSetsANewPasswordAfterTheCode() throws Exception {
        Store.User user = signedUpEarlier("13900001202");
        // The phone number is handed to the password screen as the content extra.
        Activity password = open(new Intent(app(), MobileLoginActivity.class).putExtra("content", "13900001202"));
        password.findViewById(R.id.btn_forget_pwd).performClick();
        Activity reset = openNext();
        assertEquals(RegisterActivity.class, reset.getClass());
        // The code sent at sign-up is kept so the wait below can tell when a new code has been
        // sent.
        String signUpCode = server.store().lastCodeSentTo("13900001202");
        reset.findViewById(R.id.btn_get_code).performClick();
        runUntil(() -> !signUpCode.equals(server.store().lastCodeSentTo("13900001202")));
        ((EditText) reset.findViewById(R.id.et_code)).setText("000000".equals(server.store().lastCodeSentTo("13900001202")) ? "111111" : "000000");
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("newpass1");
        reset.findViewById(R.id.btn_register).performClick();
        awaitToast("wrong verification code");

        ((EditText) reset.findViewById(R.id.et_code)).setText(server.store().lastCodeSentTo("13900001202"));
        reset.findViewById(R.id.btn_register).performClick();
        runUntil(reset::isFinishing);
        // Both MD5 hex strings are compared in lower case, so only their value counts.
        assertEquals(EncryptUtils.encryptMD5("newpass1").toLowerCase(), user.passwordMd5.toLowerCase());
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void thirdPartyFailuresAreShownAndTheDialogCloses() throws Exception {
        Activity login = route("/user/login");
        login.findViewById(R.id.btn_qq).performClick();
        runUntil(() -> texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_authorize_qq_fail)));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The QQ attempt may never have shown a dialog, so either no dialog or a dismissed one
        // passes.
        assertTrue(progress == null || !progress.isShowing());

        login.findViewById(R.id.btn_sina).performClick();
        runUntil(() -> texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_authorize_weibo_fail)));
        // A dialog must exist by now and must be closed, and the failure must leave no account
        // signed in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void theLiveRoomSignInSheetLeadsToTheCodeSignIn() throws Exception {
        Activity sheet = open(new Intent(app(), LoginDialogActivity.class));
        // The protocol tip is read from its string resource; the register button must open the
        // code sign-in screen.
        assertTrue(texts(sheet.getWindow().getDecorView()).contains(sheet.getString(R.string.login_user_protocol_tips)));
        sheet.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class, openNext().getClass());
    }
}
