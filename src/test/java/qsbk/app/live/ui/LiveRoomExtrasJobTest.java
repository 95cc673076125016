package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.ui.LiveRoomChatJobTest.enter;
import static qsbk.app.live.ui.LiveRoomChatJobTest.signInWithWallet;
import static qsbk.app.live.ui.LiveRoomChatJobTest.tap;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.JobSetup;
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

        // Two magic boxes (50 each) from the gift box: the room shows the box, then its count grown.
        for (int sent = 1; sent <= 2; sent++) {
            View entry = activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn);
            runUntil(() -> entry != null);
            Thread.sleep(600); // past the app's double-tap guard
            entry.performClick();
            View box = (View) activity.mGiftBox;
            runUntil(() -> find(box, "Magic box") != null);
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
        assertEquals(118, ((BigGiftMessage) first(anchorHeard, BigGiftMessage.class)).getMessageType());
        assertEquals(119, last(anchorHeard, BigGiftMessage.class).getMessageType());

        // Its time over, it opens with what it held: the boxes' 100 coins in one kind of gift.
        runUntil(() -> last(anchorHeard, BoxMessage.class) != null && !(last(anchorHeard, BoxMessage.class) instanceof BigGiftMessage));
        String held = ((BoxMessage) last(anchorHeard, BoxMessage.class)).getDesc();
        assertTrue(held, held.matches("Rose x100|Heart x10|Rocket x1"));
        runUntil(() -> find(activity.findViewById(R.id.big_gift_box), held) != null);
        controller.pause().stop().destroy();
        anchorSocket.disconnect();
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
