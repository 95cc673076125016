package qsbk.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.LoopbackHttp;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import standin.server.PayEndpoints;
import standin.server.StandInServer;
import standin.server.Store;

/**
 * The withdrawal records job: WithdrawRecordActivity lists the signed-in user's withdrawals, then
 * (second tab) exchanges, from the stand-in server, with the server's notice above the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class WithdrawRecordJobTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.Options options = new StandInServer.Options();
        options.port = 0;
        options.tlsDir = Files.createTempDirectory("standin-tls");
        server = StandInServer.start(options);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        LoopbackHttp.freshPreferenceStore();
        Field client = OkHttpNetwork.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, null);
        ApiUrls.setApiDomain(server.httpBase());
        ApiUrls.setPayDomain(server.httpBase());
    }

    @Test
    public void listsTheUsersWithdrawalsThenExchangesWithTheNotice() throws Exception {
        User me = signUp("13900000301");
        Store.User other = server.store().user(signUp("13900000302").getOriginId());
        PayEndpoints.Records records = server.payRecords();
        records.add(new PayEndpoints.Record(me.getOriginId(), "withdraw", "100.00", "2026-12-01 10:00", 1, "提现成功"));
        records.add(new PayEndpoints.Record(me.getOriginId(), "exchange", "30", "2026-12-03 09:00", 1, "兑换成功"));
        records.add(new PayEndpoints.Record(other.id, "withdraw", "999.00", "2026-12-04 08:00", 1, "提现成功"));
        records.add(new PayEndpoints.Record(me.getOriginId(), "withdraw", "50.00", "2026-12-05 11:00", 0, "处理中"));
        records.notice = "每周一统一到账";
        signInAs(me);

        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        runUntil(() -> texts(screen.getWindow().getDecorView()).contains("50.00"));
        List<String> shown = texts(screen.getWindow().getDecorView());
        // newest first, only this user's withdrawals
        assertTrue(shown.indexOf("50.00") < shown.indexOf("100.00"));
        assertTrue(shown.contains("处理中"));
        assertFalse(shown.contains("999.00"));
        assertFalse(shown.contains("30"));
        TextView notice = screen.findViewById(R.id.tv_info_msg);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("每周一统一到账", notice.getText().toString());

        // the exchange tab
        screen.findViewById(1).performClick();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        runUntil(() -> texts(screen.getWindow().getDecorView()).contains("兑换成功"));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("30"));
    }

    @Test
    public void signedOutTheListAsksToSignInAndLoadsNothing() throws Exception {
        Store.User someone = server.store().user(signUp("13900000311").getOriginId());
        server.payRecords().add(new PayEndpoints.Record(someone.id, "withdraw", "77.00", "2026-12-06 12:00", 1, "提现成功"));
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(null, null));

        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        runUntil(() -> texts(screen.getWindow().getDecorView()).contains("暂未登录"));
        assertFalse(texts(screen.getWindow().getDecorView()).contains("77.00"));
    }

    /** A new account on the server (by SMS code, as the app signs up), signed in in the app. */
    private static User signUp(String phone) {
        Store store = server.store();
        String code = store.issueCode(phone, "codesign", System.currentTimeMillis());
        Store.User user = (Store.User) store.signInByCode(phone, code, System.currentTimeMillis())[0];
        User me = new User();
        me.id = user.id;
        me.origin = user.origin;
        me.origin_id = user.id;
        me.name = user.name;
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(me, store.openSession(user).token));
        return me;
    }

    private static void signInAs(User user) {
        Store.User u = server.store().user(user.getOriginId());
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user, server.store().openSession(u).token));
    }

    /** The texts of the shown text views under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
