package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.ui.LiveRoomChatJobTest.enter;
import static qsbk.app.live.ui.LiveRoomChatJobTest.signInWithWallet;
import static qsbk.app.live.ui.LiveRoomChatJobTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.android.volley.RequestQueue;

import qsbk.app.JobSetup;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.ui.noble.NoblePrivilegeDialog;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.BigGiftMessage;
import qsbk.app.live.model.BoxMessage;
import qsbk.app.live.model.LiveMessage;
import standin.server.Store;

/**
 * The viewer's room beyond chat and gifts, on the stand-in server with the anchor on its own
 * socket: the big gift box, following the anchor, hearts, share, the rank, the small window,
 * screenshots, nobles and guards.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class LiveRoomExtrasJobTest extends JobSetup {
    @Test
    public void magicBoxesPutTheBigGiftBoxInTheRoomUntilItOpens() throws Exception {
        Store store = server.store();
        store.bigGiftBoxWaitSeconds = 6;
        Store.User anchor = signUp("13900016101");
        Store.User viewer = signUp("13900016102");
        viewer.coin = 120;
        Store.Room room = onAir(anchor);
        signInWithWallet(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();
        // The box asks for the user's level each time it opens (my_level): a person sends once the box has its answer.
        AtomicInteger levelsAnswered = new AtomicInteger();
        RequestQueue.RequestEventListener levels = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && "my_level".equals(request.getTag())) levelsAnswered.incrementAndGet();
        };
        requests().addRequestEventListener(levels);

        // Two magic boxes (50 each) from the gift box: the room shows the box, then its count grown.
        for (int sent = 1; sent <= 2; sent++) {
            View entry = activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn);
            runUntil(() -> entry != null);
            Thread.sleep(600); // past the app's double-tap guard
            entry.performClick();
            View box = (View) activity.mGiftBox;
            int opened = sent;
            runUntil(() -> find(box, "Magic box") != null && levelsAnswered.get() == opened);
            if (sent == 1) { // it stays picked when the box opens again
                tap(find(box, "Magic box"));
            }
            activity.findViewById(R.id.gift_send).performClick();
            long left = 120 - 50 * sent;
            String count = viewer.name + " x" + sent;
            runUntil(() -> viewer.coin == left && activity.findViewById(R.id.big_gift_box) != null
                    && activity.findViewById(R.id.big_gift_box).getVisibility() == View.VISIBLE
                    && find(activity.findViewById(R.id.big_gift_box), count) != null);
        }
        assertEquals(100, anchor.giftsReceived);
        // The second raised the viewer to level 2 (100 coins spent): the room heard it (23), the popup showed it, so does the box's level line.
        android.widget.TextView popupLevel = (android.widget.TextView) ((android.view.ViewGroup) activity.findViewById(R.id.level_up_view)).getChildAt(2);
        runUntil(() -> heard(anchorHeard, 23) == 1 && "Lv.2".contentEquals(popupLevel.getText()));
        assertEquals("Lv.2", ((android.widget.TextView) ((View) activity.mGiftBox).findViewById(R.id.tv_user_lv)).getText().toString());
        assertEquals(118, ((BigGiftMessage) first(anchorHeard, BigGiftMessage.class)).getMessageType());
        assertEquals(119, last(anchorHeard, BigGiftMessage.class).getMessageType());

        // Its time over, it opens with what it held: the boxes' 100 coins in one kind of gift.
        runUntil(() -> last(anchorHeard, BoxMessage.class) != null && !(last(anchorHeard, BoxMessage.class) instanceof BigGiftMessage));
        String held = ((BoxMessage) last(anchorHeard, BoxMessage.class)).getDesc();
        assertTrue(held, held.matches("Rose x100|Heart x10|Rocket x1|Star mic x5"));
        runUntil(() -> find(activity.findViewById(R.id.big_gift_box), held) != null);
        requests().removeRequestEventListener(levels);
        controller.pause().stop().destroy();
        anchorSocket.disconnect();
    }

    @Test
    public void aViewerFollowsTheAnchorSendsHeartsByTappingAndOpensTheWeekRank() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900016111");
        Store.User other = signUp("13900016112");
        Store.User viewer = signUp("13900016113");
        Store.User fan = signUp("13900016114");
        long now = System.currentTimeMillis();
        store.live.recordGift(fan, anchor, 30, now);
        store.live.recordGift(fan, other, 80, now);
        viewer.coin = 100;
        Store.Room room = onAir(anchor);
        signIn(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();
        // its window shown, as on a phone (Robolectric leaves it app-invisible, where no flipper turns)
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));

        // 关注 in the anchor bar: followed on the server, the room told (2), the button turns to its followed state.
        View follow = activity.findViewById(R.id.fl_follow_anchor);
        follow.performClick();
        runUntil(() -> store.follows(viewer.id, anchor.id) && heard(anchorHeard, 2) == 1
                && activity.findViewById(R.id.btn_follow_anchor).isSelected());

        // Two taps on the room: a heart each, heard by the anchor and counted in the room's likes.
        for (int i = 0; i < 2; i++) {
            View room_ = activity.findViewById(R.id.touch_view);
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(t, t + 50, action, 300, 600, 0);
                room_.dispatchTouchEvent(event);
                event.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        runUntil(() -> heard(anchorHeard, 3) == 2 && room.likes == 2);

        // The week's gift counter opens the rank of the week's receivers: the other anchor (80) above this one (30).
        activity.findViewById(R.id.tv_gift_count_week).performClick();
        Intent rankIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRankActivity.class.getName(), rankIntent.getComponent().getClassName());
        Activity rank = Robolectric.buildActivity(LiveRankActivity.class, rankIntent).setup().get();
        runUntil(() -> find(rank.getWindow().getDecorView(), other.name) != null && find(rank.getWindow().getDecorView(), anchor.name) != null);
        List<String> shown = texts(rank.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.indexOf(other.name) < shown.indexOf(anchor.name));

        // The room's menu: its tools under their title, the screenshot in words; back closes it.
        activity.mLiveButtonPresenter.getCustomBtn("task").performClick();
        runUntil(() -> find(activity.findViewById(R.id.container_menu), "截屏") != null);
        assertTrue(texts(activity.findViewById(R.id.container_menu)).contains("工具"));
        activity.onBackPressed();
        // Before any week-star gift the counts row stays, past the flipper's 4 s.
        View counts = activity.findViewById(R.id.rl_gift_count), starPanel = activity.findViewById(R.id.fl_zhouxing);
        boolean countsShown = counts.isShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(countsShown && counts.isShown());

        // A Rocket (100, the week-star gift): the anchor moves up the week's receivers, and the room shows
        // its place there and the week star with its place among the Rocket's receivers (the first).
        activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn).performClick();
        runUntil(() -> find(activity.getWindow().getDecorView(), "Rocket") != null);
        tap(find(activity.getWindow().getDecorView(), "Rocket"));
        activity.findViewById(R.id.gift_send).performClick();
        TextView week = activity.findViewById(R.id.tv_gift_count_week);
        TextView star = activity.findViewById(R.id.tv_gift_zhouxing);
        runUntil(() -> week.getText().toString().contains("  |  周榜第") && star.getText().toString().equals("1 上榜")
                && starPanel.isShown() && !counts.isShown());
        // The star and the counts take turns; after the hint (58) its rank and hint stay right of its label 周星 No.
        runUntil(() -> counts.isShown() && !starPanel.isShown());
        runUntil(() -> starPanel.isShown());
        assertTrue(star.getX() >= ((ViewGroup) star.getParent()).getChildAt(0).getRight());
        controller.pause().stop().destroy();
        anchorSocket.disconnect();
    }

    @Test
    public void theRoomsNobleListLeadsToAPrivilegeAndItsGuardCounterToAGuardBoughtWithCoins() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900016121");
        Store.User noble = signUp("13900016122");
        Store.User viewer = signUp("13900016123");
        long now = System.currentTimeMillis();
        store.live.openNoble(noble, 2, 30, 1, now);
        store.live.recordGift(noble, anchor, 40, now);
        viewer.coin = 500;
        Store.Room room = onAir(anchor);
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user(viewer), store.openSession(viewer).token) {
            @Override
            public long getBalance() {
                return viewer.coin;
            }
        });
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        // The nobles counter: this week's nobles giving to the anchor.
        activity.findViewById(R.id.tv_noble_count).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof NobleListDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), noble.name) != null);
        // Its button opens the noble levels; a privilege there opens its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_redirect).performClick();
        Activity nobles = Robolectric.buildActivity(NobleActivity.class, started(activity)).setup().get();
        runUntil(() -> find(nobles.getWindow().getDecorView(), "进场特效") != null);
        tap(find(nobles.getWindow().getDecorView(), "进场特效"));
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof NoblePrivilegeDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "子爵及以上贵族享有进场特效") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // The guard counter opens the anchor's guard page: a month bought with 300 of the 500 coins.
        activity.findViewById(R.id.tv_guard_count_1).performClick();
        Activity guard = Robolectric.buildActivity(GuardActivity.class, started(activity)).setup().get();
        runUntil(() -> guard.findViewById(R.id.btn_pay) != null && guard.findViewById(R.id.btn_pay).isShown());
        guard.findViewById(R.id.btn_pay).performClick();
        runUntil(() -> viewer.coin == 200);
        // the page shows the guard's term
        runUntil(() -> texts(guard.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("有效期至")));
        controller.pause().stop().destroy();
    }

    /** The intent of the screen from started next (from it, or from the application). */
    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int heard(List<LiveMessage> heard, int type) {
        int n = 0;
        for (LiveMessage message : heard) {
            if (message.getMessageType() == type) {
                n++;
            }
        }
        return n;
    }

    private static LiveMessage first(List<LiveMessage> heard, Class<? extends LiveMessage> type) {
        for (LiveMessage message : heard) {
            if (type.isInstance(message)) {
                return message;
            }
        }
        return null;
    }
}
