package qsbk.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import qsbk.app.JobSetup;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.ui.ovo.OneVsOneApplyForPrivilegeActivity;
import qsbk.app.live.ui.ovo.OneVsOneFragment;
import qsbk.app.live.ui.ovo.OneVsOneUserActivity;
import qsbk.app.live.ui.ovo.OvoGradeDialog;
import qsbk.app.live.ui.ovo.OvoReportDialog;
import qsbk.app.live.ui.user.GenderPickerActivity;
import standin.server.AnchorPhone;
import standin.server.LiveState;
import standin.server.Store;

/**
 * Paid one-to-one calls: the chat tab's list of anchors online, and a call to one of them, which
 * the app lets through only with a gender (else the gender picker) and the privilege (else the
 * privilege page), against the stand-in server; a refused call recommends another anchor online,
 * whom the recommendation page calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class OneVsOneJobTest extends JobSetup {

    @Before
    public void setUp() throws Exception {
        // the splash's review check, as the stand-in answers it: this version is not under review
        qsbk.app.core.util.ReviewChecker.setReviewState(false);
        // the call's tones: a second of sound each
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The screen the app starts next. */
    private static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        runUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void callsAnOnlineAnchorOnlyWithAGenderAndThePrivilege() throws Exception {
        Store.User anchor = signUp("13900020001");
        Store.User caller = signUp("13900020002");
        caller.coin = 25;
        // the anchor went online: its call room is open
        LiveState.Ovo settings = new LiveState.Ovo();
        settings.online = true;
        settings.roomId = server.store().openOneVsOneRoom(anchor, System.currentTimeMillis()).id;
        server.store().live.ovo.put(anchor.id, settings);
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user(caller), server.store().openSession(caller).token) {
            @Override
            public long getBalance() {
                return caller.coin;
            }
        });

        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OneVsOneFragment()).commitNow();
        runUntil(() -> texts(tab.getWindow().getDecorView()).contains(anchor.name));

        OneVsOne call = new OneVsOne(settings.roomId);
        call.author = user(anchor);
        // no gender yet: the picker
        AppHelper.getInstance().getUserInfoProvider().toOneVsOne(tab, call, 1, "test");
        assertEquals(GenderPickerActivity.class.getName(), started().getComponent().getClassName());

        // a gender, no privilege: the privilege page
        caller.gender = "f";
        settings.privilege = 1;
        AppHelper.getInstance().getUserInfoProvider().toOneVsOne(tab, call, 1, "test");
        Intent page = started();
        assertEquals(OneVsOneApplyForPrivilegeActivity.class.getName(), page.getComponent().getClassName());
        // it names what to do; its link leads to the profile editor
        Robolectric.buildActivity(OneVsOneApplyForPrivilegeActivity.class, page).setup();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        assertEquals("qsbk.app.remix.ui.user.edit.EditActivity", started().getComponent().getClassName());

        // both: the call screen
        server.store().live.ovo.get(caller.id).privilege = 1;
        AppHelper.getInstance().getUserInfoProvider().toOneVsOne(tab, call, 1, "test");
        Intent screen = started();
        assertEquals(OneVsOneUserActivity.class.getName(), screen.getComponent().getClassName());
        Activity calling = Robolectric.buildActivity(OneVsOneUserActivity.class, screen).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        runUntil(() -> calling.findViewById(R.id.btn_start) != null);
        // the anchor's phone, on its call room
        Store.Room room = server.store().room(settings.roomId);
        AnchorPhone.minuteOf(1500);
        AnchorPhone phone = AnchorPhone.connect(server, anchor, room);
        try {
            calling.findViewById(R.id.btn_start).performClick();
            // it rings at the anchor's; nothing is paid while ringing
            runUntil(() -> phone.heard(2));
            assertEquals(25, caller.coin);
            // the anchor accepts: 10 coins a minute, the first at once, until 25 coins run out
            phone.send("{\"p\":121,\"m\":{\"p\":3}}");
            // (connected, both hear it; the caller's screen may end the call soon after the alert)
            runUntil(() -> phone.heard(3));
            runUntil(() -> phone.heard(8));
            // ended for both: by the server when the coins run out (5 left), or by the caller's
            // screen at the end of the alert's last minute (15 left; its clock runs faster here)
            runUntil(() -> room.callStatus == 4 && phone.heard(5));
            assertTrue(caller.coin == 5 || caller.coin == 15);
            assertEquals(25, caller.coin + anchor.giftsReceived);
            // the call screen then asks for a grade: the caller reports the anchor, then gives 4 stars
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof OvoGradeDialog);
            Dialog grade = ShadowDialog.getLatestDialog();
            grade.findViewById(R.id.tv_report).performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof OvoReportDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_report_2).performClick();
            runUntil(() -> server.store().live.reports.size() == 1);
            grade.findViewById(R.id.iv_grade_4).performClick();
            grade.findViewById(R.id.tv_submit).performClick();
            runUntil(() -> settings.scoreCount == 1);
            assertEquals(4, settings.scoreSum);
        } finally {
            phone.closeBlocking();
            AnchorPhone.minuteOf(60_000);
        }
    }

    @Test
    public void aCallRefusedByTheAnchorEndsOnTheCallersScreenUnpaid() throws Exception {
        Store.User anchor = signUp("13900020003");
        Store.User caller = signUp("13900020004");
        caller.coin = 25;
        caller.gender = "m";
        LiveState.Ovo settings = new LiveState.Ovo();
        settings.online = true;
        settings.roomId = server.store().openOneVsOneRoom(anchor, System.currentTimeMillis()).id;
        server.store().live.ovo.put(anchor.id, settings);
        server.store().live.ovo.computeIfAbsent(caller.id, k -> new LiveState.Ovo()).privilege = 1;
        Store.User other = signUp("13900020005");
        LiveState.Ovo otherOnline = new LiveState.Ovo();
        otherOnline.online = true;
        otherOnline.roomId = server.store().openOneVsOneRoom(other, System.currentTimeMillis()).id;
        server.store().live.ovo.put(other.id, otherOnline);
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user(caller), server.store().openSession(caller).token));
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OneVsOne call = new OneVsOne(settings.roomId);
        call.author = user(anchor);
        AppHelper.getInstance().getUserInfoProvider().toOneVsOne(from, call, 1, "test");
        Activity calling = Robolectric.buildActivity(OneVsOneUserActivity.class, started()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        runUntil(() -> calling.findViewById(R.id.btn_start) != null);
        Store.Room room = server.store().room(settings.roomId);
        AnchorPhone phone = AnchorPhone.connect(server, anchor, room);
        try {
            calling.findViewById(R.id.btn_start).performClick();
            runUntil(() -> phone.heard(2));
            // the anchor hangs up while it rings: the caller is told, its screen closes, no coin moves
            phone.send("{\"p\":121,\"m\":{\"p\":2}}");
            runUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                    && texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).contains("对方拒绝了你的通话"));
            runUntil(calling::isFinishing);
            assertEquals(4, room.callStatus);
            assertEquals(25, caller.coin);
            assertEquals(0, anchor.giftsReceived);
            // a video call that never connected: the app recommends the other anchor online
            Intent popup = started();
            assertEquals(qsbk.app.live.ui.share.ChooseAnthorActivity.class.getName(), popup.getComponent().getClassName());
            assertEquals(1, ((java.util.List<?>) popup.getSerializableExtra("user")).size());
            // its row's call button (the share page's pick of an anchor): the other anchor's call screen
            Activity choose = Robolectric.buildActivity(qsbk.app.live.ui.share.ChooseAnthorActivity.class, popup).setup().get();
            runUntil(() -> find(choose.getWindow().getDecorView(), other.name) != null);
            View row = find(choose.getWindow().getDecorView(), other.name);
            while (row.findViewById(R.id.anthor_call) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.anthor_call).performClick();
            Intent next = started();
            while (popup.getComponent().equals(next.getComponent())) {
                next = started(); // (the popup asked for twice, as the call screen closed)
            }
            assertEquals(OneVsOneUserActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(other.id, ((OneVsOne) next.getSerializableExtra("data")).author.id);
        } finally {
            phone.closeBlocking();
        }
    }
}
