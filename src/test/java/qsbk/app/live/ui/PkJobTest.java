package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.JobSetup;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.PkMessage;
import qsbk.app.live.widget.pk.PkListDialog;
import qsbk.app.live.widget.pk.PkRejectDialog;
import qsbk.app.live.widget.pk.PkValueView;
import standin.server.Store;

/**
 * PK between two rooms: the app's anchor on air opens the PK list from its tools and invites the
 * other anchor on air (its own socket), who refuses, then, invited again, accepts; a viewer's gift moves the app anchor's score;
 * the app's anchor ends the PK, the other room hears it closed. Then a random match pairs them.
 */
public class PkJobTest extends JobSetup {
    @Test
    public void twoAnchorsPkInvitedAcceptedScoredEndedThenMatched() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900002401");
        Store.User other = signUp("13900002402");
        store.edit(other, "name", "对面主播");
        Store.User viewer = signUp("13900002403");
        store.edit(viewer, "name", "送礼物的名字特别长的一位热心观众");
        viewer.coin = 35;
        LivePushJobTest.signInTheApp(anchor);
        LivePushActivity push = LivePushJobTest.startFromTheShortcut();
        ((EditText) push.findViewById(R.id.et_push_title)).setText("来PK");
        push.findViewById(R.id.btn_push_start).performClick();
        runUntil(() -> push.mWebSocketPresenter.isConnected());
        Store.Room room = store.liveRoomOf(anchor.id);
        Store.Room otherRoom = store.newLive(other, false, System.currentTimeMillis()).room;
        List<LiveMessage> otherHeard = new CopyOnWriteArrayList<>();
        WebSocketHandler otherSocket = openRoomSocket(other, otherRoom, otherHeard);
        WebSocketHandler viewerSocket = openRoomSocket(viewer, room, new CopyOnWriteArrayList<>());
        // Out of a PK a viewer with a short name, then one with a long name give gifts (10 coins) into the same lane: each banner shows whole beside the anchor's tools.
        Store.User small = signUp("13900002404");
        store.edit(small, "name", "小观众");
        small.coin = 10;
        openRoomSocket(small, room, new CopyOnWriteArrayList<>()).sendMessage(LiveMessage.createGiftMessage(small.id, 2, anchor.origin, anchor.id, 1, 0));
        bannerBesideTheTools(push);
        runUntil(() -> !((ViewGroup) push.findViewById(R.id.fl_gift_anim)).getChildAt(0).isShown());
        viewerSocket.sendMessage(LiveMessage.createGiftMessage(viewer.id, 2, anchor.origin, anchor.id, 1, 0));
        bannerBesideTheTools(push);

        // The PK list shows the other anchor; the app's anchor invites.
        RecyclerView list = openPkList(push).findViewById(R.id.recyclerview);
        runUntil(() -> list.getChildCount() == 1);
        assertEquals("对面主播", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.tv_action).performClick();
        runUntil(() -> pk(otherHeard, 1) != null);
        assertEquals(anchor.id, ((LivePkMessage) pk(otherHeard, 1)).getInitiator().AnchorId);

        // The other anchor refuses: the app's anchor is told, and invites again from the refusal.
        otherSocket.sendMessage(LiveMessage.createPkMessage(5, anchor.id, anchor.origin, room.id, other.id, other.origin, otherRoom.id));
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof PkRejectDialog && ShadowDialog.getLatestDialog().isShowing());
        otherHeard.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_other).performClick();
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        runUntil(() -> again.getChildCount() == 1);
        again.getChildAt(0).findViewById(R.id.tv_action).performClick();
        runUntil(() -> pk(otherHeard, 1) != null);

        // The other anchor accepts: both rooms are in the PK.
        otherSocket.sendMessage(LiveMessage.createPkMessage(4, anchor.id, anchor.origin, room.id, other.id, other.origin, otherRoom.id));
        runUntil(() -> push.isInPkMode() && pkRoom(otherHeard, 6));
        PkValueView value = push.findViewById(R.id.view_pk_value);

        // A viewer's gift (10 coins) in the app anchor's room scores for its side.
        viewerSocket.sendMessage(LiveMessage.createGiftMessage(viewer.id, 2, anchor.origin, anchor.id, 1, 0));
        runUntil(() -> value.getOwnerPoint() == 10 && value.getOtherPoint() == 0 && viewer.coin == 15);
        bannerBesideTheTools(push);
        // Both scores and the other anchor show: the anchor's tools and the room's buttons cover none of them.
        for (int covering : new int[]{R.id.ll_anchor_tools, R.id.ll_custom_buttons}) {
            for (int shown : new int[]{R.id.ll_pk_info_other, R.id.tv_pk_value_owner, R.id.tv_pk_value_other}) {
                assertFalse(onScreen(push, covering).intersect(onScreen(push, shown)));
            }
        }

        // The app's anchor ends the PK (confirmed); the other room hears it closed.
        push.findViewById(R.id.btn_close_pk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        runUntil(() -> !push.isInPkMode() && pkRoom(otherHeard, 12) && pkRoom(otherHeard, 10));

        // A random match: the other anchor waits, the app's anchor matches from the list.
        otherHeard.clear();
        otherSocket.sendMessage(LiveMessage.createPkMessage(15, other.id, other.origin, otherRoom.id, 0, 0, 0));
        runUntil(() -> pk(otherHeard, 15) != null);
        openPkList(push).findViewById(R.id.btn_pk_match).performClick();
        runUntil(() -> push.isInPkMode() && pkRoom(otherHeard, 6));
        assertEquals(0, value.getOwnerPoint());
    }

    private static Rect onScreen(LivePushActivity push, int id) {
        Rect rect = new Rect();
        push.findViewById(id).getGlobalVisibleRect(rect);
        return rect;
    }

    /** The gift banner (of a sender with a long name) has slid in whole; the anchor's tools cover none of it. */
    private static void bannerBesideTheTools(LivePushActivity push) throws InterruptedException {
        View banner = ((ViewGroup) push.findViewById(R.id.fl_gift_anim)).getChildAt(0);
        LiveRoomChatJobTest.bannerShownWhole(push);
        Rect shown = new Rect();
        banner.getGlobalVisibleRect(shown);
        assertFalse(onScreen(push, R.id.ll_anchor_tools).intersect(shown));
    }

    private static Dialog openPkList(LivePushActivity push) {
        push.findViewById(R.id.btn_live_pk).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PkListDialog && dialog.isShowing());
        return dialog;
    }

    private static LiveMessage pk(List<LiveMessage> heard, int status) {
        for (LiveMessage message : heard) {
            if (message instanceof LivePkMessage && ((LivePkMessage) message).getPkStatus() == status) {
                return message;
            }
        }
        return null;
    }

    private static boolean pkRoom(List<LiveMessage> heard, int status) {
        for (LiveMessage message : heard) {
            if (message instanceof PkMessage && ((PkMessage) message).getPkStatus() == status) {
                return true;
            }
        }
        return false;
    }
}
