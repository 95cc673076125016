package qsbk.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import java.security.Security;

import javax.imageio.ImageIO;


import qsbk.app.core.request.ApiUrls;
import qsbk.app.pay.ui.auth.AuthAbroadActivity;
import qsbk.app.pay.ui.auth.AuthAuditBackActivity;
import qsbk.app.pay.ui.auth.AuthCardActivity;
import qsbk.app.pay.ui.auth.AuthFailManualActivity;
import qsbk.app.pay.ui.auth.AuthNoticeActivity;
import qsbk.app.remix.AppScreens;
import qsbk.app.remix.R;
import standin.server.PayEndpoints;
import standin.server.Store;

/**
 * Real-name verification from Settings: the row asks the server for the state and opens the
 * notice, whose action opens the ID-card form; a malformed ID number keeps the button off, a good
 * one is verified on the server (the fields travel AES-encrypted) and Settings shows the new state.
 * After a manual refusal the photo form waits for a photo; one picked and cropped goes to review.
 */
public class AuthJobTest extends AppScreens {
    /** Android's own cipher provider (AES/CBC/PKCS7Padding, AesCipher): BouncyCastle, on the test class path with Robolectric; for this class only. */
    @BeforeClass
    public static void androidCipher() {
        Security.addProvider(new BouncyCastleProvider());
    }

    @AfterClass
    public static void noAndroidCipher() {
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
    }

    @Test
    public void verifiesAGoodIdNumberFromSettingsAndKeepsTheButtonOffForABadOne() throws Exception {
        Store.User me = signUp("13900000601");
        signInAs(me);
        Activity settings = route("/me/setting");
        TextView state = settings.findViewById(R.id.tv_auth);
        runUntil(() -> settings.getString(R.string.auth_not_verified).equals(state.getText().toString()));

        settings.findViewById(R.id.rl_auth).performClick();
        Intent notice = nextStarted();
        assertEquals(AuthNoticeActivity.class.getName(), notice.getComponent().getClassName());
        Activity noticeScreen = open(notice);
        noticeScreen.findViewById(R.id.tv_action).performClick();
        Intent card = nextStarted();
        assertEquals(AuthCardActivity.class.getName(), card.getComponent().getClassName());
        Activity form = open(card);

        EditText name = form.findViewById(R.id.et_name);
        EditText number = form.findViewById(R.id.et_card);
        TextView submit = form.findViewById(R.id.tv_auth);
        name.setText("张三");
        number.setText("110101199003071234"); // wrong check character
        assertFalse(submit.isEnabled());
        number.setText("11010519491231002X");
        assertTrue(submit.isEnabled());
        submit.performClick();
        PayEndpoints.Auth auth = server.payRecords().auth(me);
        runUntil(() -> auth.code == 2);
        assertEquals("张三", auth.name);
        assertEquals("11010519491231002X", auth.idcard);

        // back in a new Settings screen the state is verified
        Activity again = route("/me/setting");
        TextView stateAgain = again.findViewById(R.id.tv_auth);
        runUntil(() -> again.getString(R.string.auth_verify_success).equals(stateAgain.getText().toString()));
    }

    @Test
    public void settingsRowOpensTheStatusScreenOfEachState() throws Exception {
        Store.User me = signUp("13900000603");
        signInAs(me);
        PayEndpoints.Auth auth = server.payRecords().auth(me);
        // {code, manual}: photos in review, locked after too many failures, verified
        int[][] states = {{4, 3}, {5, 0}, {2, 0}};
        int[] rows = {R.string.auth_verify_checking, R.string.auth_verify_failed, R.string.auth_verify_success};
        int[] screens = {R.string.auth_audit_status, R.string.auth_fail_time_limit_status, R.string.auth_auth_success};
        for (int i = 0; i < states.length; i++) {
            auth.code = states[i][0];
            auth.manual = states[i][1];
            Activity settings = route("/me/setting");
            String row = settings.getString(rows[i]);
            runUntil(() -> row.equals(((TextView) settings.findViewById(R.id.tv_auth)).getText().toString()));
            settings.findViewById(R.id.rl_auth).performClick();
            Activity status = open(nextStarted());
            assertEquals(status.getString(screens[i]), ((TextView) status.findViewById(R.id.tv_status)).getText().toString());
            status.findViewById(R.id.tv_action).performClick();
            assertTrue(status.isFinishing());
        }
        // the verified one's action goes on to withdrawal: the page shows what the user's works and lives received
        me.giftsReceived = 120;
        Intent withdraw = nextStarted();
        assertEquals(ApiUrls.WITHDRAW_PAGE, withdraw.getStringExtra("url"));
        android.webkit.WebView web = open(withdraw).findViewById(R.id.webview);
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        shadowOf(web).getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        try (java.io.InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("可提现收益：120 钻石"));
        }
    }

    /** Native graphics: the picked photo is set on its view from a file, which Robolectric's legacy graphics cannot decode. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aManualRefusalLeadsToThePhotoFormWhosePictureGoesToReview() throws Exception {
        Store.User me = signUp("13900000602");
        signInAs(me);
        PayEndpoints.Auth auth = server.payRecords().auth(me);
        auth.code = 4; // the ID check failed, then the manual review refused the photo
        auth.manual = 6;
        Activity settings = route("/me/setting");
        runUntil(() -> settings.getString(R.string.auth_verify_failed).equals(((TextView) settings.findViewById(R.id.tv_auth)).getText().toString()));
        settings.findViewById(R.id.rl_auth).performClick();
        Activity refused = open(nextStarted());
        assertEquals(AuthFailManualActivity.class, refused.getClass());
        refused.findViewById(R.id.tv_action).performClick();
        Activity form = open(nextStarted());
        assertEquals(AuthAbroadActivity.class, form.getClass());

        ((EditText) form.findViewById(R.id.et_name)).setText("陈大文");
        ((EditText) form.findViewById(R.id.et_card)).setText("A1234567");
        TextView submit = form.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled()); // no photo yet

        // the photo from the album, cropped square, as Android hands both back
        form.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent pick = nextStarted();
        File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = nextStarted();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        runUntil(submit::isEnabled);
        submit.performClick();
        assertEquals(AuthAuditBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(new File(cropped.getPath()).length(), auth.photoBytes);
        assertEquals("A1234567", auth.idcard);
        Activity again = route("/me/setting");
        runUntil(() -> again.getString(R.string.auth_verify_checking).equals(((TextView) again.findViewById(R.id.tv_auth)).getText().toString()));
    }
}
