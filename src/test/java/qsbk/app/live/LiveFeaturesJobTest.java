package qsbk.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import qsbk.app.JobSetup;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.user.PersonalPageFragment;
import standin.server.LiveState;
import standin.server.Store;

/**
 * The live extras reached from the me tab's rows (levels, market, bag, noble, tasks, families) and
 * from a room (guard), against the stand-in server: what is bought is debited and kept, levels and
 * ranks follow what users gave, a reward is drawn once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class LiveFeaturesJobTest extends JobSetup {
    private FragmentActivity meTab;

    /** Signs the app in as stored (its account and the live module's user, who holds the coins the server holds), and opens the me tab. */
    private void signInToMeTab(Store.User stored) throws Exception {
        String token = server.store().openSession(stored).token;
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user(stored), token) {
            @Override
            public long getBalance() {
                return stored.coin;
            }
        });
        Field account = AccountManager.class.getDeclaredField("mInstance");
        account.setAccessible(true);
        account.set(null, null);
        AccountManager.getInstance().setToken(token);
        AccountManager.getInstance().setUser(null);
        AccountManager.getInstance().setUser(user(stored));
        meTab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        meTab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalPageFragment()).commitNow();
        runUntil(() -> shows(meTab, stored.name));
    }

    /** Taps a view and opens the screen it starts. */
    private static Activity tap(Activity from, View view) throws Exception {
        view.performClick();
        return next(from);
    }

    /** Opens the screen from starts next. */
    private static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // routed screens start from the application, the others from the screen
        runUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static boolean toasted(String text) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast()) || texts(toast.getView()).contains(text));
    }

    @Test
    public void levelsFollowTheCoinsGivenAndReceived() throws Exception {
        Store.User fan = signUp("13900018001");
        Store.User anchor = signUp("13900018002");
        server.store().live.recordGift(fan, anchor, 150, System.currentTimeMillis());
        signInToMeTab(fan);

        Activity levels = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_exp));
        // user level 2, 50 of the 200 it needs; as an anchor the fan is at the start
        runUntil(() -> shows(levels, "50/200"));
        assertTrue(shows(levels, "0/100"));

        signInToMeTab(anchor);
        Activity anchorLevels = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_exp));
        runUntil(() -> shows(anchorLevels, "50/200") && shows(anchorLevels, "0/100"));
    }

    @Test
    public void theGiftRankListsTheWeeksSendersAndReceivers() throws Exception {
        Store.User fan = signUp("13900018061");
        Store.User bigFan = signUp("13900018062");
        Store.User anchor = signUp("13900018063");
        long now = System.currentTimeMillis();
        server.store().live.recordGift(fan, anchor, 20, now);
        server.store().live.recordGift(bigFan, anchor, 70, now);
        signInToMeTab(fan);

        // the rank page, as a room's gift-rank button opens it
        AppHelper.getInstance().getUserInfoProvider().toLiveRank(meTab);
        Activity rank = next(meTab);
        runUntil(() -> shows(rank, bigFan.name) && shows(rank, fan.name));
        List<String> shown = texts(rank.getWindow().getDecorView());
        assertTrue("most given first", shown.indexOf(bigFan.name) < shown.indexOf(fan.name));
        rank.findViewById(R.id.ll_tab_gift_receive).performClick();
        runUntil(() -> shows(rank, anchor.name));
    }

    @Test
    public void buysInTheMarketWithCoinsAndWearsItFromTheBag() throws Exception {
        Store.User me = signUp("13900018011");
        me.coin = 100;
        signInToMeTab(me);

        Activity market = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_market));
        runUntil(() -> shows(market, "跑车座驾"));
        // 7 days of the car (210 coins) is more than 100: the top-up offer, nothing bought
        buy(market, "跑车座驾", "7天 210金币");
        runUntil(() -> !dialogShows("7天 210金币"));
        assertEquals(100, me.coin);

        me.coin = 300;
        buy(market, "骑士体验卡", "7天 140金币");
        confirm();
        runUntil(() -> me.coin == 160 && bought());
        // the bag with the noble card only: the card, and the effects said to be missing
        Activity cardOnly = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_bag));
        runUntil(() -> shows(cardOnly, "骑士体验卡") && shows(cardOnly, "还没有特效"));
        buy(market, "白马座驾", "7天 70金币");
        confirm();
        runUntil(() -> me.coin == 90 && bought());

        later();
        Activity bag = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_bag));
        runUntil(() -> shows(bag, "白马座驾") && shows(bag, "骑士体验卡"));
        ShadowDialog.reset();
        rowOf(find(bag.getWindow().getDecorView(), "白马座驾"), R.id.equip).findViewById(R.id.equip).performClick();
        confirm();
        runUntil(() -> shows(bag, bag.getString(R.string.live_bag_equipped)));
        ShadowDialog.reset();
        rowOf(find(bag.getWindow().getDecorView(), "骑士体验卡"), R.id.equip).findViewById(R.id.equip).performClick();
        confirm();
        runUntil(() -> server.store().live.nobleLevel(me.id, System.currentTimeMillis()) == 1);
        String until = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L));

        // the noble page: the card's level with 体验卡 and its expiry; the three levels never held, not open
        later();
        Activity noble = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_noble));
        runUntil(() -> shows(noble, "骑士 贵族体验卡") && shows(noble, "有效期至 " + until));
        assertEquals(3, java.util.Collections.frequency(texts(noble.getWindow().getDecorView()), "未开通"));
        // 骑士's one privilege lit, of the four shown
        runUntil(() -> shows(noble, "1 特权（4）"));
        privilegeLabelsRead(noble);
    }

    /** Taps buy on the market's row named name and waits for the price dialog showing price, then pays. */
    private static void buy(Activity market, String name, String price) throws Exception {
        ShadowDialog.reset();
        rowOf(find(market.getWindow().getDecorView(), name), R.id.tv_buy).findViewById(R.id.tv_buy).performClick();
        runUntil(() -> dialogShows(price));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_pay).performClick();
    }

    /** The list row around view: its nearest parent holding a view with id. */
    private static View rowOf(View view, int id) {
        View row = (View) view.getParent();
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The purchase's success dialog shows. */
    private static boolean bought() {
        return ShadowDialog.getLatestDialog() instanceof qsbk.app.live.ui.bag.PaySuccessDialog;
    }

    /** Taps the confirm dialog's positive button. */
    private static void confirm() throws Exception {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    @Test
    public void nobleLevelsShowAndTheirPaymentEndsUnpaid() throws Exception {
        Store.User me = signUp("13900018021");
        signInToMeTab(me);

        Activity noble = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_noble));
        runUntil(() -> shows(noble, "骑士") && shows(noble, "侯爵") && shows(noble, "开通100钻/月 赠送100金币"));
        // 侯爵: all four privileges lit, of the four shown
        find(noble.getWindow().getDecorView(), "侯爵").performClick();
        runUntil(() -> shows(noble, "4 特权（4）"));
        privilegeLabelsRead(noble);

        Activity pay = tap(noble, noble.findViewById(R.id.btn_draw));
        // the open word once, on the button and in the tips
        assertEquals("立即开通", ((android.widget.TextView) pay.findViewById(R.id.btn_action)).getText().toString());
        assertFalse(((android.widget.TextView) pay.findViewById(R.id.tv_tips)).getText().toString().contains("开通开通"));
        pay.findViewById(R.id.pay_ali).performClick();
        pay.findViewById(R.id.btn_action).performClick();
        runUntil(() -> toasted(pay.getString(R.string.pay_not_paid)));
        assertEquals(0, server.store().live.nobleLevel(me.id, System.currentTimeMillis()));
    }

    /** The noble page's privilege labels: each lit one reads on the page's ground and stands out more than any unlit one. */
    private static void privilegeLabelsRead(Activity noble) {
        List<TextView> lit = new java.util.ArrayList<>(), unlit = new java.util.ArrayList<>();
        for (String label : new String[]{"专属勋章", "进场特效", "防禁言", "神秘人"}) {
            labels(noble.getWindow().getDecorView(), label, lit, unlit);
        }
        assertFalse(lit.isEmpty());
        for (TextView on : lit) {
            double shown = contrast(on.getCurrentTextColor(), ground(on));
            assertTrue(on.getText() + " " + shown, shown >= 4.5);
            for (TextView off : unlit) {
                assertTrue(shown > contrast(off.getCurrentTextColor(), ground(off)));
            }
        }
    }

    /** Adds the text views under view showing label to lit (selected) or unlit. */
    private static void labels(View view, String label, List<TextView> lit, List<TextView> unlit) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            (view.isSelected() ? lit : unlit).add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), label, lit, unlit);
            }
        }
    }

    /** The colour a view is drawn on: the nearest colour background around it. */
    private static int ground(View view) {
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The contrast of a text colour, laid over its ground, with that ground: 1 (none) to 21. */
    private static double contrast(int text, int ground) {
        float a = Color.alpha(text) / 255f;
        double shown = Color.luminance(Color.rgb(Math.round(Color.red(text) * a + Color.red(ground) * (1 - a)),
                Math.round(Color.green(text) * a + Color.green(ground) * (1 - a)), Math.round(Color.blue(text) * a + Color.blue(ground) * (1 - a))));
        double back = Color.luminance(ground);
        return (Math.max(shown, back) + 0.05) / (Math.min(shown, back) + 0.05);
    }

    @Test
    public void guardsAnAnchorWithCoinsDrawsTheGroupGiftOnceAndRanks() throws Exception {
        Store.User anchor = signUp("13900018031");
        Store.User me = signUp("13900018032");
        me.coin = 200;
        signInToMeTab(me);
        // the guard push's route
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build(android.net.Uri.parse("/live/guard?userId=" + anchor.id)).navigation(meTab);
        Activity pushed = next(meTab);
        runUntil(() -> pushed.findViewById(R.id.btn_pay) != null && pushed.findViewById(R.id.btn_pay).isShown());
        assertFalse(pushed.isFinishing());
        // 300 coins a month, 200 held: the top-up offer, no guard
        pushed.findViewById(R.id.btn_pay).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(200, me.coin);

        // the offers side by side on the screen: the 3 months picked and bought, 800 of 1000 coins
        ViewGroup offers = pushed.findViewById(R.id.recycler_view);
        assertEquals(3, offers.getChildCount());
        for (int i = 1; i < 3; i++) {
            assertTrue(offers.getChildAt(i).getLeft() >= offers.getChildAt(i - 1).getRight() && offers.getChildAt(i).getRight() <= offers.getWidth());
        }
        ((View) find(offers, "3个月").getParent()).performClick();
        runUntil(() -> offers.getChildAt(1).isSelected() && !offers.getChildAt(0).isSelected());
        me.coin = 1000;
        pushed.findViewById(R.id.btn_pay).performClick();
        runUntil(() -> me.coin == 200);
        // from the anchor's room: the guard sheet, with the guard's page
        GuardActivity.launch(meTab, user(anchor), 1);
        Activity guard = next(meTab);
        // the guard's page: draw today's group gift once
        runUntil(() -> guard.findViewById(R.id.btn_send) != null && guard.findViewById(R.id.btn_send).isShown());
        // its tabs read on the sheet, the picked one apart from the other
        TextView tasks = (TextView) find(guard.getWindow().getDecorView(), "守护任务");
        TextView renew = (TextView) find(guard.getWindow().getDecorView(), "续费");
        assertTrue(contrast(tasks.getCurrentTextColor(), ground(tasks)) >= 4.5 && contrast(renew.getCurrentTextColor(), ground(renew)) >= 3);
        assertTrue(tasks.getCurrentTextColor() != renew.getCurrentTextColor());
        // the guard's level by the 800 coins given (level 4), and the daily tasks
        assertTrue(shows(guard, "守护4") && shows(guard, "送出礼物 10 金币"));
        guard.findViewById(R.id.btn_send).performClick();
        runUntil(() -> dialogShows("获得 5 金币"));
        assertEquals(205, me.coin);
        // a second draw today is refused
        guard.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals(205, me.coin);

        Activity members = tap(guard, guard.findViewById(R.id.tv_guard_count));
        runUntil(() -> shows(members, me.name) && shows(members, "守护4"));
        Activity month = tap(guard, guard.findViewById(R.id.tv_intimacy));
        runUntil(() -> shows(month, me.name) && shows(month, "守护 1 位主播"));
    }

    @Test
    public void drawsAFinishedTasksRewardOnce() throws Exception {
        Store.User me = signUp("13900018041");
        Store.User anchor = signUp("13900018042");
        server.store().live.recordGift(me, anchor, 10, System.currentTimeMillis());
        signInToMeTab(me);

        Activity tasks = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.item_task));
        runUntil(() -> find(tasks.getWindow().getDecorView(), "送出礼物 10 金币") != null);
        View row = rowOf(find(tasks.getWindow().getDecorView(), "送出礼物 10 金币"), R.id.btn_action);
        assertEquals(tasks.getString(R.string.user_task_done), ((android.widget.TextView) row.findViewById(R.id.btn_action)).getText().toString());
        row.findViewById(R.id.btn_action).performClick();
        runUntil(() -> toasted(tasks.getString(R.string.user_task_draw_success, "5碎片")));
        assertEquals(5L, (long) server.store().live.pieces.get(me.id));
        // drawn once: the list comes back with the task drawn
        runUntil(() -> find(tasks.getWindow().getDecorView(), tasks.getString(R.string.user_task_finish)) != null);
        // unfinished: nothing bought in the market yet
        View unfinished = rowOf(find(tasks.getWindow().getDecorView(), "购买一件商城道具"), R.id.btn_action);
        assertEquals(tasks.getString(R.string.user_task_todo), ((android.widget.TextView) unfinished.findViewById(R.id.btn_action)).getText().toString());
        // its 去完成 leads to where it is done: the live tab, whose rooms offer the market (the app's own navigation)
        java.lang.reflect.Constructor<?> app = Class.forName("qsbk.app.remix.LiveSdkInit$LiveSdkCallbacks").getDeclaredConstructor();
        app.setAccessible(true);
        AppHelper.getInstance().setUserInfoProvider((qsbk.app.core.image.UserInfoProvider) app.newInstance());
        unfinished.findViewById(R.id.btn_action).performClick();
        Intent[] to = new Intent[1];
        runUntil(() -> to[0] != null || (to[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("live", to[0].getStringExtra("tab"));
    }

    @Test
    public void foundsAFamilyFromTheMeTabAndKeepsItsMembers() throws Exception {
        Store.User founder = signUp("13900018051");
        Store.User member = signUp("13900018052");
        Store.User anchor = signUp("13900018053");
        signInToMeTab(founder);

        Activity list = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_family));
        Activity blank = tap(list, list.findViewById(R.id.tv_action));
        Activity create = next(blank);
        ((android.widget.EditText) create.findViewById(R.id.et_family_name)).setText("银河");
        ((android.widget.EditText) create.findViewById(R.id.et_family_badge)).setText("银河");
        Activity page = tap(create, create.findViewById(R.id.btn_create));
        LiveState.Family family = server.store().live.familyOfUser(founder.id);
        server.store().live.join(family, member, System.currentTimeMillis());
        server.store().live.recordGift(member, anchor, 30, System.currentTimeMillis());

        Activity anchors = tap(page, page.findViewById(R.id.family_anchors));
        runUntil(() -> shows(anchors, anchor.name));
        settle();
        Activity members = tap(page, page.findViewById(R.id.family_members));
        runUntil(() -> shows(members, member.name) && shows(members, founder.name));
        // the founder expels the member
        rowOf(find(members.getWindow().getDecorView(), member.name), R.id.iv_more).findViewById(R.id.iv_more).performClick();
        ShadowDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_quit).performClick();
        confirm();
        runUntil(() -> server.store().live.familyOfUser(member.id) == null);
        runUntil(() -> !shows(members, member.name));

        // the family's page opened with its id alone (a user page's family badge): read from the server
        Intent byId = new Intent(meTab, qsbk.app.live.ui.family.FamilyDetailActivity.class).putExtra("familyId", family.id);
        Activity badge = Robolectric.buildActivity(qsbk.app.live.ui.family.FamilyDetailActivity.class, byId).setup().get();
        runUntil(() -> shows(badge, "银河"));

        // the family's notices, from the message centre
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/live/message/family").navigation(meTab);
        Activity notices = next(meTab);
        runUntil(() -> shows(notices, member.name + " 被移出了家族 银河"));
        // the family rank, from the me tab
        Activity ranks = tap(meTab, meTab.findViewById(qsbk.app.remix.R.id.rl_family));
        runUntil(() -> shows(ranks, "银河") && shows(ranks, "30"));
    }

    /** Lets replies that change nothing on screen arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
