/*
 * Checks the settings jobs by opening screens through routes and intents, working switches, rows
 * and dialogs, and then reading the result back from the server's store, the preferences, the
 * account or the API hosts. The settings helper opens /me/setting and, when signed in, waits for
 * the mobile number before any tap, so the server-backed rows are filled. Switches are flipped
 * with a down and up touch pair instead of performClick. Other tests reach the network config
 * through a hidden two-finger gesture on the about screen, check and download an update, turn
 * adolescent mode on and off with its password, and send feedback.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.live.ui.NetworkConfigActivity;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.net.update.UpdateService;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.SettingAboutActivity;
import qsbk.app.remix.ui.UpgradeDialogActivity;
import qsbk.app.remix.ui.adolescent.AdolescentModeActivity;
import qsbk.app.remix.ui.adolescent.AdolescentModePasswordActivity;
import qsbk.app.remix.ui.feedback.FeedbackActivity;
import standin.server.Store;

/** The settings jobs, from the settings screen (/me/setting, opened by the Me tab's settings row). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends AppScreens {

    @Test
    public void theInvitationSwitchIsKeptOnTheServer() throws Exception {
        signInWithCode("13900001401");
        Activity settings = settings();
        tap(settings.findViewById(R.id.iv_ovo_accept_invite)); // on -> off
        // The switch saves behind a dialog, and a dismissed latest dialog is taken as the save
        // having answered before settings are reopened.
        awaitNoSavingDialog();
        // A new settings screen loads the switch from the server, so its off state shows the
        // change was stored and not just drawn.
        Activity again = settings();
        runUntil(() -> !((SwitchButton) again.findViewById(R.id.iv_ovo_accept_invite)).isOn());
    }

    @Test
    public void nobleSwitchesAndTheMysteryManIdAreForNoblesOnly() throws Exception {
        signInWithCode("13900001402");
        Store.User me = server.store().user(AccountManager.getInstance().getUserId());
        Activity settings = settings();
        tap(settings.findViewById(R.id.iv_rank_invisible));
        // A user without a noble title is refused with this toast, and the switch drops back to
        // off.
        awaitToast("only nobles can use this");
        runUntil(() -> !((SwitchButton) settings.findViewById(R.id.iv_rank_invisible)).isOn());
        settings.findViewById(R.id.rl_mystery_man_id).performClick();
        // The mystery-man id row is refused the same way, with its error string as a toast.
        awaitToast(settings.getString(R.string.noble_mystery_man_id_set_error));

        server.store().live.openNoble(me, 6, 30, 1, System.currentTimeMillis()); // stands for a noble title bought
        Activity noble = settings();
        // Opening settings refreshes the account; the noble level of 6 matches the 6 handed to
        // openNoble.
        runUntil(() -> AccountManager.getInstance().getUser().getNobleLevel() == 6);
        tap(noble.findViewById(R.id.iv_mystery_man));
        awaitToast("you are a mystery man");
        noble.findViewById(R.id.rl_mystery_man_id).performClick();
        // The id is typed into the latest dialog's content field and confirmed with its positive
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("8888");
        dialog.findViewById(R.id.positive).performClick();
        awaitToast(noble.getString(R.string.request_committed));
        Activity after = settings();
        // A third screen must show both the saved id and the mystery switch still on, both loaded
        // back from the server.
        runUntil(() -> "8888".equals(((TextView) after.findViewById(R.id.tv_mystery_man_id)).getText().toString())
                && ((SwitchButton) after.findViewById(R.id.iv_mystery_man)).isOn());
    }

    @Test
    public void saveTrafficClearCacheLogUploadAndAbout() throws Exception {
        signInWithCode("13900001403");
        ShadowSettings.setCanDrawOverlays(true); // the phone lets the app draw over others
        Activity settings = settings();
        tap(settings.findViewById(R.id.iv_save_traffic_mode)); // on -> off
        awaitToast(settings.getString(R.string.setting_autoplay));
        // The preference is read with a default of true, so false can only come from the tap
        // writing it.
        assertFalse(PreferenceStore.instance().getBoolean("save_traffic_mode", true));
        // the small window's switch, off and then on: its toast says the new state
        tap(settings.findViewById(R.id.iv_live_overlay));
        awaitToast("关闭直播小窗");
        tap(settings.findViewById(R.id.iv_live_overlay));
        awaitToast("开启直播小窗");
        settings.findViewById(R.id.rl_clear_cache).performClick();
        awaitToast(settings.getString(R.string.setting_clear_cache_success));
        settings.findViewById(R.id.rl_log_upload).performClick();
        // The log upload row ends in the not-found toast here, as the test writes no log file.
        awaitToast(settings.getString(R.string.setting_log_file_not_found));
        settings.findViewById(R.id.rl_about).performClick();
        Activity about = openNext();
        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        // The about screen's version text must hold the name followed by the build code, for
        // example 1.2(Build 12) for name 1.2 and code 12.
        assertTrue(version, version.contains(DeviceUtils.getAppVersionName() + "(Build " + DeviceUtils.getAPPVersionCode() + ")"));
    }

    @Test
    public void networkConfigFromAboutCoversTheStaticHost() throws Exception {
        Activity about = open(new Intent(app(), SettingAboutActivity.class));
        View icon = about.findViewById(R.id.icon);
        for (int i = 0; i < 4; i++) { // the hidden gesture: two fingers, one lifted, four times
            long now = SystemClock.uptimeMillis();
            MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            fingers[1].id = 1;
            // ACTION_POINTER_UP with index 1 shifted into the action bits, and a pointer count of
            // 2, reports the second finger lifting while the first stays down.
            icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The fourth gesture opens the network config screen.
        Activity config = openNext();
        assertEquals(NetworkConfigActivity.class, config.getClass());
        // A loopback address on port 1 differs from the server's base, so the saved hosts can be
        // told apart from the live host.
        String other = "http://127.0.0.1:1";
        ((EditText) config.findViewById(R.id.et_remix_host)).setText(other);
        config.findViewById(R.id.btn_save).performClick();
        assertEquals(other, ApiUrls.getApiDomain());
        assertEquals(other, ApiUrls.getStaticDomain());
        // Only the API and static hosts take the saved address; the live host keeps the server's
        // base.
        assertEquals(server.httpBase(), ApiUrls.getLiveDomain());
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersionAndDownloadsIt() throws Exception {
        startApp(); // its review check lets the update check run
        Activity settings = settings();
        settings.findViewById(R.id.rl_check_update).performClick();
        // The server's latest version is not newer yet, so the check only toasts the
        // newest-version string and offers nothing.
        runUntil(() -> settings.getString(R.string.setting_newest_version).equals(toast()));

        // One above the installed code makes the server's version newer, so the same check opens
        // the upgrade offer.
        server.store().latestVersionCode = DeviceUtils.getAPPVersionCode() + 1;
        settings.findViewById(R.id.rl_check_update).performClick();
        Activity offer = openNext();
        assertEquals(UpgradeDialogActivity.class, offer.getClass());
        // The offer text names both codes, for example Version 13 is ready (you have 12). when the
        // installed code is 12.
        assertTrue(texts(offer.getWindow().getDecorView()).contains(
                "Version " + server.store().latestVersionCode + " is ready (you have " + DeviceUtils.getAPPVersionCode() + ")."));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant and the mounted storage are set up before the upgrade button is pressed, since
        // it goes on to start the download service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        offer.findViewById(R.id.dialog_upgrade).performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built from the captured
        // intent and its command is run by hand.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        File apk = new File(StoragePaths.getApkDownloadPath(), "Remix.apk");
        // The download is done for the test once the APK file under the download path has bytes.
        runUntil(() -> apk.length() > 0);
    }

    @Test
    public void adolescentModeTurnsOnAndOffOnlyWithItsPassword() throws Exception {
        signInWithCode("13900001404");
        long id = AccountManager.getInstance().getUserId();
        settings().findViewById(R.id.rl_adolescent_mode).performClick();
        Activity mode = openNext();
        assertEquals(AdolescentModeActivity.class, mode.getClass());
        mode.findViewById(R.id.positive).performClick();
        // The set-password screen is started for a result, and its intent is kept so that result
        // can be handed back to the mode screen later.
        Intent setIntent = nextStarted();
        Activity set = open(setIntent);
        enterPassword(set, "1234");
        // Typing the same password twice confirms it.
        enterPassword(set, "1234"); // again
        runUntil(set::isFinishing);
        // The password is stored on the server under the user id, and the account switches to
        // adolescent mode.
        assertEquals("1234", server.store().adolescentPasswords.get(id));
        assertTrue(AccountManager.getInstance().isAdolescentMode());

        // The result is fed back by hand because nothing in the test returns it; after that the
        // mode screen's positive button opens the password screen that closes the mode.
        shadowOf(mode).receiveResult(setIntent, Activity.RESULT_OK, null);
        mode.findViewById(R.id.positive).performClick();
        Activity close = openNext();
        assertEquals(AdolescentModePasswordActivity.class, close.getClass());
        enterPassword(close, "9999");
        // A wrong password is refused with a toast and leaves the mode on.
        awaitToast("wrong password");
        assertTrue(AccountManager.getInstance().isAdolescentMode());
        enterPassword(close, "1234");
        runUntil(close::isFinishing);
        assertFalse(AccountManager.getInstance().isAdolescentMode());
        // Closing the mode also removes the user's entry from the server's password map.
        assertFalse(server.store().adolescentPasswords.containsKey(id));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        signInWithCode("13900001405");
        AppNavigator.toFeedback(settings()); // as a system message's row does
        Activity feedback = openNext();
        assertEquals(FeedbackActivity.class, feedback.getClass());
        // An empty submit must put the content-required text in the window instead of finishing.
        feedback.findViewById(R.id.btn_submit).performClick();
        runUntil(() -> texts(feedback.getWindow().getDecorView()).contains(feedback.getString(R.string.feedback_content_require)));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("the list is slow");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("qq 12345");
        feedback.findViewById(R.id.btn_submit).performClick();
        awaitToast(feedback.getString(R.string.feedback_success));
        // On success the screen is already finishing when the success toast shows.
        assertTrue(feedback.isFinishing());
    }

    private static Activity settings() throws Exception {
        Activity settings = route("/me/setting");
        if (AccountManager.getInstance().isLogin()) { // its server-backed rows have loaded
            // The mobile number comes from the server, so a non-empty field marks the load as
            // done.
            runUntil(() -> !((TextView) settings.findViewById(R.id.tv_mobile)).getText().toString().isEmpty());
        }
        return settings;
    }

    private static void awaitNoSavingDialog() throws InterruptedException {
        // Both checks are needed: with no dialog yet the save has not started, and a dialog still
        // showing means it is still running.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void enterPassword(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.positive).performClick();
    }

    /** A tap (down, up) on a view, as a finger gives it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The centre of the view in its own coordinates, which is how a MotionEvent dispatched
        // straight to the view is read.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, the same sequence a finger's tap would send.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
