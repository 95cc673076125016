package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.JobSetup;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.live.R;
import qsbk.app.live.model.BetUserInfo;
import qsbk.app.live.model.LiveMessage;
import standin.server.Store;

/**
 * The lottery in a live room (the room's game 1024): refused before a first charge; after it,
 * the boxes show their prices, a draw debits the price, shows the rewards and credits them; with
 * too few coins the draw is refused and the pay prompt opens. The room's other viewer (on its
 * own socket) hears the draw settled.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class LotteryGameJobTest extends JobSetup {

    @Test
    public void refusedBeforeAFirstChargeThenDrawsAndIsRefusedWhenShort() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001911");
        Store.User viewer = signUp("13900001912");
        Store.User other = signUp("13900001913");
        viewer.coin = 25;
        Store.Room room = store.openLiveRoom(anchor, "stream-1911", System.currentTimeMillis());
        signIn(viewer);
        ConfigManager.instance().updateConfigInfo(true);
        runUntil(() -> ConfigManager.instance().isFirstCharge());
        LivePullActivity activity = LiveRoomChatJobTest.enter(room, anchor).get();
        runUntil(() -> activity.mWebSocketPresenter.isConnected());

        activity.doGameOption(1024L);
        assertEquals("首充后才能参与游戏", toast());

        // The first charge (set on the server), the live config fetched again.
        viewer.recharged = true;
        ConfigManager.instance().updateConfigInfo(true);
        runUntil(() -> !ConfigManager.instance().isFirstCharge());
        activity.doGameOption(1024L);
        ViewGroup item1 = activity.findViewById(R.id.item_1);
        runUntil(() -> "10".equals(((TextView) item1.getChildAt(item1.getChildCount() - 1)).getText().toString()));
        TextView balance = activity.findViewById(R.id.tv_game_balance);
        assertEquals("25", balance.getText().toString());
        // The luck reads its value and its maximum apart.
        assertEquals(List.of("幸运值 200", "0", "/", "200"), texts((android.view.View) activity.findViewById(R.id.tv_progress).getParent()));

        List<LiveMessage> heard = new CopyOnWriteArrayList<>(); // the room's other viewer, on its own socket
        openRoomSocket(other, room, heard);
        item1.performClick();
        ViewGroup cards = activity.findViewById(R.id.fl_my_anim);
        runUntil(() -> cards.isShown() && cards.getChildCount() > 0); // the draw answered (a 10 prize leaves 25)
        assertTrue(viewer.coin >= 25 - 10 + 2); // the price paid, at least the smallest prize won
        runUntil(() -> String.valueOf(viewer.coin).equals(balance.getText().toString()));
        // The room's other viewer hears the draw settled: who drew which item, and the coins won.
        runUntil(() -> last(heard, BetUserInfo.class) != null && last(heard, BetUserInfo.class).getMessageType() == 47);
        BetUserInfo settled = (BetUserInfo) last(heard, BetUserInfo.class);
        assertEquals(viewer.id, settled.getGameUserId());
        assertEquals(1, settled.getRoleId());
        assertEquals(viewer.coin - 15, settled.getWinNum());
        runUntil(() -> {
            cards.performClick(); // closes the cards once they have come in
            return !cards.isShown();
        });

        // Too few coins for a box: refused, and the pay prompt opens.
        viewer.coin = 5;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the box items come back after showing what they held
        activity.findViewById(R.id.item_1).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        assertEquals(5, viewer.coin);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
