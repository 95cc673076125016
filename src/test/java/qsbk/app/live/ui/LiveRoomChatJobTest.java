package qsbk.app.live.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.drawee.view.SimpleDraweeView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.JobSetup;
import qsbk.app.core.model.CoinItem;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.live.R;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.BarrageMessage;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveErrorMessage;
import qsbk.app.live.model.RedEnvelopeMessage;
import qsbk.app.live.model.RedEnvelopeMessage3;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.live.LiveEndedDialog;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesResultDialog;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesSendDialog;
import qsbk.app.live.widget.redenvelopes.RobRedEnvelopesDialog;
import qsbk.app.live.model.LiveMessage;
import standin.server.Store;

/**
 * The job: a viewer enters a live room (/live/detail) on the stand-in server, sends a chat
 * comment and sees it come back through the room.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class LiveRoomChatJobTest extends JobSetup {
    @Test
    public void aViewerSendsACommentInTheRoomAndSeesItComeBack() throws Exception {
        Store.User anchor = signUp("13900000041");
        Store.User viewer = signUp("13900000042");
        Store.Room room = onAir(anchor);
        User me = signIn(viewer);

        // The anchor's side of the room, to see what the viewer says.
        final List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);

        ActivityController<LivePullActivity> controller = enter(room, anchor);
        final LivePullActivity activity = controller.get();

        // In the room: its address from LIVE_ROOM_SOURCE, the room socket connected.
        assertEquals(room.id, activity.mWebSocketPresenter.getLiveRoom().roomID);

        // The room's notice opens the chat.
        runUntil(() -> !activity.mItems.isEmpty());

        ((EditText) activity.findViewById(R.id.et_comment)).setText("hello anchor");
        activity.findViewById(R.id.btn_send).performClick();

        // The anchor hears it from the viewer; the viewer's own comment comes back (its sent copy
        // leaves the queue) and the chat shows it once.
        runUntil(() -> heard(anchorHeard, "hello anchor") != null
                && activity.mWebSocketPresenter.getSendedQueue().isEmpty()
                && shown(activity, "hello anchor") == 1);
        assertEquals(viewer.name, heard(anchorHeard, "hello anchor").getUserName());
        assertEquals(me.getOriginId(), heard(anchorHeard, "hello anchor").getUserId());
        // Once back from the room it is not shown a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shown(activity, "hello anchor"));

        // Viewers give gifts (10 coins) into the same lane, a short name then a long one: each banner shows whole beside the room's buttons.
        List<WebSocketHandler> givers = new ArrayList<>();
        for (String name : new String[]{"小观众", "送礼物的名字特别长的一位热心观众"}) {
            runUntil(() -> !((ViewGroup) activity.findViewById(R.id.fl_gift_anim)).getChildAt(0).isShown()); // the lane is free
            Store.User giver = signUp("1390000004" + (3 + givers.size()));
            server.store().edit(giver, "name", name);
            giver.coin = 10;
            givers.add(openRoomSocket(giver, room, new ArrayList<>()));
            givers.get(givers.size() - 1).sendMessage(LiveMessage.createGiftMessage(giver.id, 2, anchor.origin, anchor.id, 1, 0));
            bannerShownWhole(activity);
        }

        controller.pause().stop().destroy();
        anchorSocket.disconnect();
        givers.forEach(WebSocketHandler::disconnect);
    }

    /** The gift banner has slid in: its sender's name on one line, the gift and its count inside the screen, off the room's buttons. */
    static void bannerShownWhole(LiveBaseActivity room) throws InterruptedException {
        ViewGroup banner = (ViewGroup) ((ViewGroup) room.findViewById(R.id.fl_gift_anim)).getChildAt(0);
        ViewGroup buttons = room.findViewById(R.id.ll_custom_buttons);
        runUntil(() -> banner.isShown() && banner.getTranslationX() == 0 && buttons.getChildCount() > 0);
        TextView name = (TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
        assertEquals(1, name.getLineCount());
        // the whole name, or as much as the lane's width leaves beside the gift and its count
        ViewGroup lanes = (ViewGroup) banner.getParent();
        assertTrue(name.getWidth() >= name.getPaint().measureText(name.getText().toString()) || banner.getWidth() == lanes.getWidth() - lanes.getPaddingLeft() - lanes.getPaddingRight());
        Rect shown = new Rect();
        for (View whole : new View[]{banner.getChildAt(2), banner.getChildAt(3)}) {
            assertTrue(whole.getGlobalVisibleRect(shown) && whole.getWidth() > 0
                    && shown.width() == whole.getWidth() && shown.height() == whole.getHeight());
        }
        Rect column = new Rect();
        banner.getGlobalVisibleRect(shown);
        buttons.getGlobalVisibleRect(column);
        assertFalse(Rect.intersects(shown, column));
    }

    @Test
    public void giftsAreDebitedAndAShortBalanceOpensThePayPrompt() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000046");
        Store.User viewer = signUp("13900000047");
        viewer.coin = 25;
        Store.Room room = onAir(anchor);
        signIn(viewer);
        final List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        // The gift box: Heart (10) once (the combo button offers another), then Rose (1) sent as a
        // group of 10 picked from the count picker.
        runUntil(() -> activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn) != null);
        activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn).performClick();
        runUntil(() -> find(activity.getWindow().getDecorView(), "Heart") != null);
        // The box covers the room (its chat, its comment bar) with its own background.
        assertEquals(PixelFormat.OPAQUE, ((View) activity.mGiftBox).findViewById(R.id.bg_gift_box).getBackground().getOpacity());
        tap(find(activity.getWindow().getDecorView(), "Heart"));
        activity.findViewById(R.id.gift_send).performClick();
        runUntil(() -> viewer.coin == 15 && "15".equals(((TextView) activity.findViewById(R.id.tv_balance)).getText().toString()));
        runUntil(() -> activity.findViewById(R.id.fl_send_continue).isShown());
        tap(find(activity.getWindow().getDecorView(), "Rose"));
        assertTrue(activity.findViewById(R.id.tv_send_count).isShown());
        tap(activity.findViewById(R.id.tv_send_count));
        tap(find(activity.findViewById(R.id.barrage_list), "10"));
        activity.findViewById(R.id.gift_send).performClick();
        runUntil(() -> viewer.coin == 5 && "5".equals(((TextView) activity.findViewById(R.id.tv_balance)).getText().toString()));
        // The open box's experience line follows the gifts: 20 of the 100 that Lv.2 needs.
        runUntil(() -> "距升级还差80经验".equals(((TextView) activity.findViewById(R.id.tv_level_progress)).getText().toString()));
        // The anchor is credited and the room's counters move.
        assertEquals(20, anchor.giftsReceived);
        assertEquals(11, room.giftCount);
        runUntil(() -> anchorHeard.stream().anyMatch(m -> m instanceof GiftMessage4 && ((GiftMessage4) m).getGiftCount() == 10));

        // Heart again with 5 coins left: refused, nothing taken, the pay prompt opens.
        tap(find(activity.getWindow().getDecorView(), "Heart"));
        activity.findViewById(R.id.gift_send).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.live_balance_not_sufficient_hint)) != null);
        assertEquals(5, viewer.coin);
        assertEquals(20, anchor.giftsReceived);

        controller.pause().stop().destroy();
        anchorSocket.disconnect();
    }

    @Test
    public void theAnchorsCardOpensFromTheRoomAndReportsTheAnchor() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000048");
        Store.User viewer = signUp("13900000049");
        Store.Room room = onAir(anchor);
        signIn(viewer);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        activity.findViewById(R.id.ll_live_user_info).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        // A viewer may report the anchor, not silence it.
        assertEquals(View.GONE, card.findViewById(R.id.btn_silent).getVisibility());
        card.findViewById(R.id.btn_report).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String reason = activity.getResources().getStringArray(R.array.live_report_types)[3];
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        runUntil(() -> !store.liveReports.isEmpty());
        assertArrayEquals(new String[]{"" + viewer.id, "" + anchor.id, reason}, store.liveReports.get(0));
        runUntil(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).toString().contains(reason));
        controller.pause().stop().destroy();
    }

    @Test
    public void anAdminSilencesAViewerWhoseCommentsAreThenRefused() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000050");
        Store.User viewer = signUp("13900000051");
        Store.User other = signUp("13900000052");
        Store.Room room = onAir(anchor);
        signIn(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        List<LiveMessage> otherHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        WebSocketHandler otherSocket = openRoomSocket(other, room, otherHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        // A plain viewer's card for another viewer offers no silence, and the room refuses one sent anyway.
        activity.onUserNameClicked(user(other));
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_silent).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        otherSocket.sendMessage(LiveMessage.createSilentMessage(other.id, viewer.origin, viewer.id));
        runUntil(() -> last(otherHeard, LiveErrorMessage.class) != null);
        assertTrue(store.silenced.getOrDefault(room.id, java.util.Collections.emptySet()).isEmpty());

        // The anchor makes the viewer an admin: the viewer is told (27) and can silence the other.
        anchorSocket.sendMessage(LiveMessage.createAdminMessage(anchor.id, viewer.id, viewer.origin, true));
        runUntil(() -> activity.mUser.isAdmin());
        activity.onUserNameClicked(user(other));
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_silent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(activity);
        runUntil(() -> store.silenced.getOrDefault(room.id, java.util.Collections.emptySet()).contains(other.id));

        // The silenced viewer's comment is refused and never reaches the room.
        otherSocket.sendMessage(LiveMessage.createCommentMessage(other.id, "still here", null));
        runUntil(() -> last(otherHeard, LiveErrorMessage.class) != null && ((LiveErrorMessage) last(otherHeard, LiveErrorMessage.class)).getErrorCode() == -13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shown(activity, "still here"));
        assertNull(heard(anchorHeard, "still here"));

        controller.pause().stop().destroy();
        anchorSocket.disconnect();
        otherSocket.disconnect();
    }

    @Test
    public void whenTheAnchorEndsTheLiveTheViewerSeesTheEndedCard() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000053");
        Store.User viewer = signUp("13900000054");
        Store.User next = signUp("13900000055");
        onlyOpenRooms();
        Store.Room room = onAir(anchor);
        onAir(next);
        signIn(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        anchorSocket.sendMessage(LiveMessage.createCloseMessage(anchor.id));
        // The room shows its end: the living bar goes, the ended card offers the other open room.
        runUntil(() -> activity.findViewById(R.id.ll_living).getVisibility() != View.VISIBLE
                && ShadowDialog.getLatestDialog() instanceof LiveEndedDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ended = ShadowDialog.getLatestDialog();
        runUntil(() -> find(ended.getWindow().getDecorView(), next.name) != null);
        // Its button leaves the room.
        ended.findViewById(R.id.btn_confirm).performClick();
        runUntil(activity::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void aRedEnvelopeIsSentGrabbedAndItsRecordShown() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000056");
        Store.User viewer = signUp("13900000057");
        Store.User other = signUp("13900000058");
        viewer.coin = 150;
        Store.Room room = onAir(anchor);
        signInWithWallet(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        List<LiveMessage> otherHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        WebSocketHandler otherSocket = openRoomSocket(other, room, otherHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        // The red envelope in the gift box opens the send dialog: 100 coins in 5 shares, password "lucky".
        runUntil(() -> activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn) != null);
        activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn).performClick();
        runUntil(() -> find(activity.getWindow().getDecorView(), "Red envelope") != null);
        tap(find(activity.getWindow().getDecorView(), "Red envelope"));
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof RedEnvelopesSendDialog);
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.tv_pwd)).setText("lucky");
        send.findViewById(R.id.btn_send).performClick();
        runUntil(() -> store.redEnvelopes.size() == 1 && viewer.coin == 50 && last(otherHeard, RedEnvelopeMessage.class) != null);
        long id = ((RedEnvelopeMessage) last(otherHeard, RedEnvelopeMessage.class)).getRedEnvelopes().id;

        // Another viewer grabs it: a wrong password is refused, the right one gives a share.
        otherSocket.sendMessage(LiveMessage.createRobRedEnvelopesMessage(other.id, "nope", id));
        runUntil(() -> last(otherHeard, LiveErrorMessage.class) != null);
        otherSocket.sendMessage(LiveMessage.createRobRedEnvelopesMessage(other.id, "lucky", id));
        runUntil(() -> last(otherHeard, RedEnvelopeMessage3.class) != null);
        long otherShare = ((RedEnvelopeMessage3) last(otherHeard, RedEnvelopeMessage3.class)).getCoin();
        assertTrue(otherShare > 0);
        assertEquals(otherShare, other.coin);

        // The sender grabs one too from the room's envelope badge; the result shows the record of both.
        View badge = activity.findViewById(R.id.fl_red_envelopes);
        runUntil(() -> badge.isShown() && badge.getTop() > 0); // in its place under the top bar
        // The room's buttons leave it uncovered, so the tap reaches it.
        Rect onScreen = new Rect(), buttons = new Rect();
        badge.getGlobalVisibleRect(onScreen);
        activity.findViewById(R.id.ll_custom_buttons).getGlobalVisibleRect(buttons);
        assertFalse(Rect.intersects(onScreen, buttons));
        badge.performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof RobRedEnvelopesDialog);
        Dialog rob = ShadowDialog.getLatestDialog();
        ((EditText) rob.findViewById(R.id.et_content)).setText("lucky");
        rob.findViewById(R.id.btn_rob).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof RedEnvelopesResultDialog && viewer.coin > 50);
        Dialog result = ShadowDialog.getLatestDialog();
        result.findViewById(R.id.btn_view_others).performClick();
        TextView size = result.findViewById(R.id.tv_size);
        runUntil(() -> "已领取2/5个".equals(size.getText().toString())); // two of the five shares taken
        result.findViewById(R.id.iv_close).performClick();

        // Two envelopes with words from two others: the viewer, who sent neither, grabs them one after
        // the other from the badge, each dialog showing its sender and words, the hint left as it is.
        Store.User third = signUp("13900003301");
        other.coin += 100;
        third.coin = 100;
        store.edit(other, "headurl", server.httpBase() + "/files/avatar.png?of=" + other.id);
        store.edit(third, "headurl", server.httpBase() + "/files/avatar.png?of=" + third.id);
        WebSocketHandler thirdSocket = openRoomSocket(third, room, new ArrayList<>());
        CoinItem kind = new CoinItem();
        kind.id = 1;
        kind.coin = 100;
        kind.size = 5;
        otherSocket.sendMessage(LiveMessage.createSendRedEnvelopesMessage(other.id, "Happy new year", kind));
        runUntil(() -> store.redEnvelopes.size() == 2);
        thirdSocket.sendMessage(LiveMessage.createSendRedEnvelopesMessage(third.id, "Thanks for watching", kind));
        TextView num = badge.findViewById(R.id.tv_red_envelopes_num);
        runUntil(() -> badge.isShown() && num.isShown() && "2".contentEquals(num.getText()));
        for (Store.User sender : new Store.User[]{other, third}) {
            String words = sender == other ? "Happy new year" : "Thanks for watching";
            long before = viewer.coin;
            if (sender == third) { // the next one, the badge's count gone with the one taken
                runUntil(() -> badge.isShown() && !num.isShown());
            }
            assertEquals(activity.getString(R.string.live_red_envelopes_rob), ((TextView) badge.findViewById(R.id.tv_red_envelopes_status)).getText().toString());
            badge.performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof RobRedEnvelopesDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog grab = ShadowDialog.getLatestDialog();
            assertEquals(sender.name, ((TextView) grab.findViewById(R.id.tv_name)).getText().toString());
            SimpleDraweeView avatar = grab.findViewById(R.id.iv_avatar);
            assertTrue(avatar.getController() != null && avatar.getController().toString().contains(sender.headurl));
            assertEquals(words, ((EditText) grab.findViewById(R.id.et_content)).getHint().toString());
            grab.findViewById(R.id.btn_rob).performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof RedEnvelopesResultDialog && ShadowDialog.getLatestDialog().isShowing() && viewer.coin > before);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        }
        runUntil(() -> !badge.isShown()); // none left for this viewer

        controller.pause().stop().destroy();
        anchorSocket.disconnect();
        otherSocket.disconnect();
        thirdSocket.disconnect();
    }

    @Test
    public void aFreeGiftIsCollectedOnceItsRoundIsOver() throws Exception {
        Store store = server.store();
        store.freeGiftWaitSeconds = 2;
        Store.User anchor = signUp("13900000059");
        Store.User viewer = signUp("13900000060");
        Store.Room room = onAir(anchor);
        signIn(viewer);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        // The round is shown on joining; collecting before it is over is refused.
        runUntil(() -> activity.findViewById(R.id.ll_free_gift).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ll_free_gift).performClick();
        runUntil(() -> activity.mWebSocketPresenter.getSendedQueue().isEmpty());
        assertEquals(0, store.freeGifts.get(viewer.id)[0]);
        // Once it is over the gift is collected and the gift box counts it.
        Thread.sleep(2100);
        activity.findViewById(R.id.ll_free_gift).performClick();
        runUntil(() -> ConfigManager.instance().getGiftCountById(store.freeGiftId) == 1);
        assertEquals(1, store.freeGifts.get(viewer.id)[0]);
        // A second round collected, then the gift box opened for the first time: it lists the gift.
        Thread.sleep(2100);
        activity.findViewById(R.id.ll_free_gift).performClick();
        runUntil(() -> ConfigManager.instance().getGiftCountById(store.freeGiftId) == 2);
        activity.findViewById(R.id.ll_custom_buttons).findViewById(R.id.live_gift_entry_btn).performClick();
        runUntil(() -> find(activity.mGiftBox, "Free rose") != null);
        controller.pause().stop().destroy();
        store.freeGiftWaitSeconds = 180;
    }

    @Test
    public void swipingUpMovesToTheNextOpenRoom() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000061");
        Store.User next = signUp("13900000062");
        Store.User viewer = signUp("13900000063");
        onlyOpenRooms();
        LiveHelper.clearSwitchLives();
        Store.Room room = onAir(anchor);
        Store.Room nextRoom = onAir(next);
        signIn(viewer);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();
        // The next rooms come from ONLINE_ANCHOR_LIST.
        runUntil(() -> LiveHelper.getNextLive(false) != null);

        // A finger drags the room up by half the screen and lets go.
        View room_ = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int[][] path = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 560}, {MotionEvent.ACTION_MOVE, 450}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}};
        for (int[] step : path) {
            MotionEvent event = MotionEvent.obtain(t, t += 30, step[0], 160, step[1], 0);
            activity.mLiveTouchPresenter.onTouch(room_, event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        runUntil(() -> activity.mWebSocketPresenter.getLiveRoom() != null && activity.mWebSocketPresenter.getLiveRoom().roomID == nextRoom.id
                && activity.mWebSocketPresenter.isConnected());
        assertEquals(next.id, activity.mLive.author.getOriginId());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPaidBarrageIsDebitedAndAShortBalanceOpensThePayPrompt() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900000064");
        Store.User viewer = signUp("13900000065");
        viewer.coin = 1;
        Store.Room room = onAir(anchor);
        signInWithWallet(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        ActivityController<LivePullActivity> controller = enter(room, anchor);
        LivePullActivity activity = controller.get();

        // The barrage switch on, a line costs its price (1 coin).
        activity.findViewById(R.id.btn_comment).performClick();
        activity.findViewById(R.id.tv_barrage_switch).performClick();
        ((EditText) activity.findViewById(R.id.et_comment)).setText("hello barrage");
        activity.findViewById(R.id.btn_send).performClick();
        runUntil(() -> viewer.coin == 0 && last(anchorHeard, BarrageMessage.class) != null);
        assertEquals("hello barrage", last(anchorHeard, BarrageMessage.class).getContent());
        assertEquals("1", ((BarrageMessage) last(anchorHeard, BarrageMessage.class)).getBarrageType());
        // With nothing left the next line opens the pay prompt and nothing is taken.
        runUntil(() -> activity.mWebSocketPresenter.getSendedQueue().isEmpty());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("one more");
        activity.findViewById(R.id.btn_send).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.live_balance_not_sufficient_hint)) != null);
        assertEquals(0, viewer.coin);
        controller.pause().stop().destroy();
        anchorSocket.disconnect();
    }

    /** Signs in as stored with a wallet that keeps the balance the room reports (the signed-in stand-in keeps none), as the app's account does. */
    static void signInWithWallet(Store.User stored) {
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(user(stored), server.store().openSession(stored).token) {
            long coins;

            @Override
            public long getBalance() {
                return coins;
            }

            @Override
            public void setBalance(long balance, long packageCoin) {
                coins = balance;
            }
        });
    }

    /** Ends the lives earlier tests left open, so the lists hold only this test's rooms. */
    static void onlyOpenRooms() {
        for (Store.Room open : server.store().openLiveRooms()) {
            server.store().closeRoom(open);
        }
    }

    /** Taps the positive button of the confirm dialog the room shows. */
    static void confirm(androidx.fragment.app.FragmentActivity activity) throws InterruptedException {
        runUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View positive = find(((DialogFragment) f).getDialog().getWindow().getDecorView(), activity.getString(R.string.setting_confirm));
                tap(positive != null ? positive : ((DialogFragment) f).getDialog().findViewById(android.R.id.button1));
            }
        }
    }

    /** Taps a view the way a finger does: on the nearest clickable view holding it. */
    static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The viewer's room opened with the live as a list hands it on (/live/detail), its socket connected. */
    public static ActivityController<LivePullActivity> enter(Store.Room room, Store.User anchor) throws InterruptedException {
        CommonVideo live = new CommonVideo();
        live.room_id = room.id;
        live.room_type = 1;
        live.status = 1;
        live.stream_id = room.streamId;
        live.author = user(anchor);
        live.author.name = anchor.name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class).putExtra("live", live);
        ActivityController<LivePullActivity> controller = Robolectric.buildActivity(LivePullActivity.class, intent).setup();
        runUntil(() -> controller.get().mWebSocketPresenter.isConnected());
        return controller;
    }

    private static int shown(LivePullActivity activity, String text) {
        int shown = 0;
        for (LiveMessage message : new ArrayList<>(activity.mItems)) {
            if (message.getMessageType() == 1 && text.equals(message.getContent())) {
                shown++;
            }
        }
        return shown;
    }

    private static LiveMessage heard(List<LiveMessage> heard, String text) {
        for (LiveMessage message : heard) {
            if (message instanceof CommentMessage && text.equals(message.getContent())) {
                return message;
            }
        }
        return null;
    }
}
