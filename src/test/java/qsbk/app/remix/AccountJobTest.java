/*
 * Runs account flows through the real screens on top of the AppScreens helpers: saving and
 * switching between two accounts, logging out, a forced log-out push, binding a phone (from
 * Settings and from a clicked push), and adding and removing a blocked user. Each step clicks a
 * view, then uses openNext to take the next started activity, and runUntil or awaitToast to wait
 * for asynchronous results. The server's store is checked directly for sessions, phones and sent
 * codes.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import qsbk.app.live.util.PopupWindowHelper;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.receiver.PushHandler;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.ui.login.AccountManageActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import standin.server.Store;

/** The account jobs: saved accounts and switching, logging out, a forced log-out, binding a phone, the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest extends AppScreens {

    @Test
    public void twoSignedInAccountsAreSavedAndSwitchedBetween() throws Exception {
        signInWithCode("13900001301");
        // The first id is saved before the second sign-in, because the current user changes with
        // it.
        long first = AccountManager.getInstance().getUserId();
        signInWithCode("13900001302");
        Activity settings = route("/me/setting");
        settings.findViewById(R.id.rl_account_manager).performClick();
        Activity accounts = openNext();
        assertEquals(AccountManageActivity.class, accounts.getClass());
        // The test expects the server to give consecutive ids and default names of the form "user"
        // plus the id, so the second account is first + 1.
        runUntil(() -> texts(accounts.getWindow().getDecorView()).containsAll(java.util.List.of("user" + first, "user" + (first + 1))));

        RecyclerView list = accounts.findViewById(R.id.recyclerview);
        // findContainingItemView climbs from the matched text to its row, so the whole row
        // receives the click.
        list.findContainingItemView(find(list, "user" + first)).performClick();
        awaitToast(accounts.getString(R.string.account_switch_success));
        assertEquals(first, AccountManager.getInstance().getUserId());
    }

    @Test
    public void loggingOutEndsTheSessionAndOpensSignIn() throws Exception {
        signInWithCode("13900001303");
        // The token is saved before logging out so the server session can be looked up once the
        // app has dropped it.
        String token = AccountManager.getInstance().getToken();
        Activity settings = route("/me/setting");
        settings.findViewById(R.id.rl_logout).performClick();
        // The null check comes first because no dialog may exist yet while the click is still
        // being handled.
        runUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.setting_logout_hint)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), settings.getString(R.string.setting_confirm)).performClick();
        assertEquals(LoginActivity.class, openNext().getClass());
        assertFalse(AccountManager.getInstance().isLogin());
        // A null session shows that logging out also ended the session on the server, not just in
        // the app.
        assertNull(server.store().session(token));
    }

    @Test
    public void aForcedLogOutPushSignsOutAndOffersToSignInAgain() throws Exception {
        signInWithCode("13900001304");
        // The push's message text must reach the dialog shown by DialogToLoginActivity.
        PushHandler.processPush(app(), new JSONObject().put("type", "system_logout").put("message", "signed in on another phone").toString());
        Activity dialog = openNext();
        assertEquals(DialogToLoginActivity.class, dialog.getClass());
        runUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("signed in on another phone"));
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void aPhoneIsBoundFromSettingsAfterAWrongCode() throws Exception {
        // Element 0 of the array is the user. An account made through this sign-in has no phone,
        // so Settings shows the not-bound state.
        Store.User user = (Store.User) server.store().signInBySns("qq", "openid-1305", "token", System.currentTimeMillis())[0];
        signInAs(user);
        Activity settings = route("/me/setting");
        runUntil(() -> texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.mobile_not_bind)));
        settings.findViewById(R.id.rl_mobile_bind).performClick();
        Activity bind = openNext();
        assertEquals(MobileBindActivity.class, bind.getClass());
        bindPhone(bind, "13900001305");
        assertEquals("13900001305", user.phone);
    }

    @Test
    public void theBindPhonePushOpensTheBindScreen() throws Exception {
        Store.User user = (Store.User) server.store().signInBySns("qq", "openid-1306", "token", System.currentTimeMillis())[0];
        signInAs(user);
        // the app ran before: the agreement was accepted and the permissions granted
        startApp();
        PushHandler.processPushClicked(app(), new JSONObject().put("type", "upload_fail_bind").toString());
        // The clicked push goes through the splash screen, which finishes, then the main tabs,
        // then the bind screen, so the three openNext calls must stay in this order.
        Activity splash = openNext();
        runUntil(() -> splash.isFinishing());
        openNext(); // the main tabs, which open the push's target
        Activity bind = openNext();
        assertEquals(MobileBindActivity.class, bind.getClass());
        bindPhone(bind, "13900001306");
        assertEquals("13900001306", user.phone);
    }

    @Test
    public void aUserBlockedFromTheirPageIsListedAndRemoved() throws Exception {
        Store.User other = signUp("13900001307");
        signInWithCode("13900001308");
        Activity settings = route("/me/setting");
        AppNavigator.toUserPage(settings, user(other));
        Activity page = openNext();
        runUntil(() -> texts(page.getWindow().getDecorView()).contains(other.name));
        page.findViewById(R.id.ic_setting).performClick();
        // Reads the helper singleton's private mPopupWindow field by reflection to reach the
        // blacklist entry of the menu that is showing; renaming that field breaks this test.
        Field popup = PopupWindowHelper.class.getDeclaredField("mPopupWindow");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(PopupWindowHelper.getInstance())).getContentView().findViewById(R.id.tv_blacklist).performClick();
        // Waits for the confirm dialog because it can appear after the popup click returns.
        runUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.blacklist_add)) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.blacklist_add)).performClick();
        awaitToast(page.getString(R.string.blacklist_add_success));

        settings.findViewById(R.id.rl_blacklist).performClick();
        Activity blacklist = openNext();
        RecyclerView list = blacklist.findViewById(R.id.recyclerview);
        runUntil(() -> find(list, other.name) != null);
        list.findContainingItemView(find(list, other.name)).findViewById(R.id.tv_delete).performClick();
        // The empty view becomes visible only after the last blocked user is removed from the
        // list.
        runUntil(() -> blacklist.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Asks for a code, reads the one the server recorded, and first enters a wrong one: "111111"
     * if the real code is "000000", otherwise "000000", so the two never match. For example, a
     * real code of "482913" is first tried as "000000". After the error toast it enters the real
     * code and waits for the screen to finish.
     */
    private static void bindPhone(Activity bind, String phone) throws Exception {
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.btn_get_code).performClick();
        runUntil(() -> server.store().lastCodeSentTo(phone) != null);
        String code = server.store().lastCodeSentTo(phone);
        ((EditText) bind.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_bind).performClick();
        awaitToast("wrong verification code");
        ((EditText) bind.findViewById(R.id.et_code)).setText(code);
        bind.findViewById(R.id.btn_bind).performClick();
        runUntil(bind::isFinishing);
    }
}
