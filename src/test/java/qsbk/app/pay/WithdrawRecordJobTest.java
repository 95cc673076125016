/*
 * Checks that the withdrawal records screen lists only the signed-in user's entries, newest first,
 * with withdrawals and exchanges on separate pager tabs and the server's notice above them, and
 * that signed out it shows a sign-in prompt instead. Records and the notice are placed in the
 * server's pay records before the activity is built, so the screen's first load already sees them.
 */
package qsbk.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import qsbk.app.JobSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import standin.server.PayEndpoints;
import standin.server.Store;

/**
 * The withdrawal records job: WithdrawRecordActivity lists the signed-in user's withdrawals, then
 * (second tab) exchanges, from the stand-in server, with the server's notice above the list.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class WithdrawRecordJobTest extends JobSetup {
    @Test
    public void listsTheUsersWithdrawalsThenExchangesWithTheNotice() throws Exception {
        // The signed-in user's origin id is the owner id for that user's records; the second
        // account owns only a record that must never appear.
        User me = signIn(signUp("13900000301"));
        Store.User other = signUp("13900000302");
        PayEndpoints.Records records = server.payRecords();
        // Two withdrawals at different times, one exchange, and another user's withdrawal test the
        // ordering, the tab split and the owner filter together.
        records.add(new PayEndpoints.Record(me.getOriginId(), "withdraw", "100.00", "2026-12-01 10:00", 1, "提现成功"));
        records.add(new PayEndpoints.Record(me.getOriginId(), "exchange", "30", "2026-12-03 09:00", 1, "兑换成功"));
        records.add(new PayEndpoints.Record(other.id, "withdraw", "999.00", "2026-12-04 08:00", 1, "提现成功"));
        // Status 0 with its text is the newest withdrawal and must be listed first.
        records.add(new PayEndpoints.Record(me.getOriginId(), "withdraw", "50.00", "2026-12-05 11:00", 0, "处理中"));
        records.notice = "每周一统一到账";

        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        // Loading is asynchronous, so the test waits until the newest amount is shown before
        // reading all the texts.
        runUntil(() -> texts(screen.getWindow().getDecorView()).contains("50.00"));
        List<String> shown = texts(screen.getWindow().getDecorView());
        // newest first, only this user's withdrawals
        assertTrue(shown.indexOf("50.00") < shown.indexOf("100.00"));
        assertTrue(shown.contains("处理中"));
        assertFalse(shown.contains("999.00"));
        // The exchange amount is absent from the first tab, which shows that exchanges are kept to
        // their own tab.
        assertFalse(shown.contains("30"));
        // The notice view is checked for both visibility and text, because a visible but empty
        // notice would still fail.
        TextView notice = screen.findViewById(R.id.tv_info_msg);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("每周一统一到账", notice.getText().toString());

        // the exchange tab
        screen.findViewById(1).performClick();
        // Clicking the view with id 1 must move the pager to item 1, the exchange tab.
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        runUntil(() -> texts(screen.getWindow().getDecorView()).contains("兑换成功"));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("30"));
    }

    @Test
    public void signedOutTheListAsksToSignInAndLoadsNothing() throws Exception {
        Store.User someone = signUp("13900000311");
        server.payRecords().add(new PayEndpoints.Record(someone.id, "withdraw", "77.00", "2026-12-06 12:00", 1, "提现成功"));
        // A provider built with nulls reports no signed-in user.
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(null, null));

        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        runUntil(() -> texts(screen.getWindow().getDecorView()).contains("暂未登录"));
        // The other account's record is never fetched while signed out.
        assertFalse(texts(screen.getWindow().getDecorView()).contains("77.00"));
    }
}
