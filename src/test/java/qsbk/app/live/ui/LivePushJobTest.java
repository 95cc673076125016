package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.JobSetup;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.MicMessage;
import qsbk.app.core.model.User;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.live.LiveEntryActivity;
import standin.server.Store;

/**
 * The anchor's side of a live, from the app's start: the launcher's "开始直播" shortcut
 * (LiveEntryActivity) opens the push room's start panel; an empty title is refused; with a title
 * the anchor goes on air, and a viewer in the room (on its own socket) chats with the anchor, sees
 * the notice change, the pause and the resume, and the end; the anchor sees the summary.
 */
public class LivePushJobTest extends JobSetup {
    @Test
    public void anAnchorGoesOnAirChatsChangesTheNoticePausesAndEndsWithTheSummary() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001701");
        store.edit(anchor, "headurl", server.httpBase() + "/static/avatar/1701.png");
        Store.User viewer = signUp("13900001702");
        signInTheApp(anchor);

        LivePushActivity push = startFromTheShortcut();
        EditText title = push.findViewById(R.id.et_push_title);
        push.findViewById(R.id.btn_push_start).performClick();
        assertEquals("标题不能为空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(null, store.liveRoomOf(anchor.id));

        title.setText("晚上好");
        push.findViewById(R.id.btn_push_start).performClick();
        runUntil(() -> push.mWebSocketPresenter.isConnected());
        Store.Room room = store.liveRoomOf(anchor.id);
        assertNotNull(room);
        assertEquals("晚上好", store.lives.get(room.id).title);

        // A viewer in the room chats with the anchor.
        List<LiveMessage> heard = join(room, viewer);
        ((EditText) push.findViewById(R.id.et_comment)).setText("欢迎");
        push.findViewById(R.id.btn_send).performClick();
        runUntil(() -> heard(heard, 1, "欢迎"));
        // (the viewer's reply is heard by the anchor's room)
        runUntil(() -> push.mOnlineUserCount == 1);

        // The notice, changed from the push room, reaches the viewer.
        push.findViewById(R.id.btn_live_notice).performClick();
        Intent noticeIntent = shadowOf(push).getNextStartedActivityForResult().intent;
        LiveNoticeActivity notice = Robolectric.buildActivity(LiveNoticeActivity.class, noticeIntent).setup().get();
        notice.change("今晚八点抽奖");
        runUntil(notice::isFinishing);
        shadowOf(push).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        runUntil(() -> heard(heard, 21, "今晚八点抽奖"));

        // Beauty: the level set in the panel is kept for the next live.
        push.findViewById(R.id.btn_beauty).performClick();
        Dialog beauty = ShadowDialog.getLatestDialog();
        assertTrue(beauty.isShowing());
        org.adw.library.widgets.discreteseekbar.DiscreteSeekBar eye = beauty.findViewById(R.id.seekbar_eye);
        eye.setProgress(80);
        assertEquals(0.8f, PreferenceStore.instance().getFloat("beauty_eye", 0f), 0.001f);
        beauty.dismiss();

        // Pause and resume: the viewer hears both.
        TextView pause = push.findViewById(R.id.btn_live_pause);
        pause.performClick();
        assertEquals("继续", pause.getText().toString());
        runUntil(() -> heard(heard, 17, "主播暂时离开，马上回来"));
        pause.performClick();
        runUntil(() -> heard(heard, 18, "主播回来了"));

        // Closing: confirmed, the room ends for the viewer and the anchor sees the summary.
        for (int tap = 0; tap < 2 && ShadowDialog.getLatestDialog().findViewById(R.id.positive) == null; tap++) {
            push.findViewById(R.id.btn_close).performClick(); // the first tap may only close the input
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        runUntil(() -> heard(heard, 12, null) && !room.open);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("直播已结束", ((TextView) summary.findViewById(R.id.tv_title)).getText().toString());
        summary.findViewById(R.id.btn_confirm).performClick();
        assertTrue(push.isFinishing());
    }

    @Test
    public void anAnchorWithNoAvatarPicksACoverGoesOnAirAndAViewerJoinsFromTheHomeList() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001705");
        anchor.headurl = ""; // no avatar: LIVE_COVER_DATA offers no cover
        Store.User viewer = signUp("13900001706");
        signInTheApp(anchor);
        LivePushActivity push = open(shortcut());
        ((EditText) push.findViewById(R.id.et_push_title)).setText("新封面");
        push.findViewById(R.id.btn_push_start).performClick();
        assertEquals("选择封面", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(null, store.liveRoomOf(anchor.id));

        // The cover: the sheet's album, a photo picked there, then cropped (each screen's result as Android hands it back).
        push.findViewById(R.id.iv_push_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        java.io.File photo = pickPhoto(push);

        // Started: the cover goes up (LIVE_COVER_UPLOAD), then the live is made with it.
        push.findViewById(R.id.btn_push_start).performClick();
        runUntil(() -> push.mWebSocketPresenter.isConnected());
        Store.Room room = store.liveRoomOf(anchor.id);
        String cover = store.lives.get(room.id).cover;
        assertTrue(cover, cover.contains("/files/"));
        assertEquals(photo.length(), server.uploads().file(Long.parseLong(cover.replaceAll(".*/files/(\\d+)/.*", "$1"))).bytes.length);

        // The anchor's phone stays in its room (here a socket of its own: this one app turns viewer,
        // and the app keeps one room open at a time).
        List<LiveMessage> anchorHears = join(room, anchor);
        // The viewer (the app signed in as the viewer) finds the room's card, with that cover, in the home tab's list and taps it.
        AccountManager.getInstance().clearAccount(false);
        signInTheApp(viewer);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the anchor's side started before are not the viewer's
        }
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/home/tab").withString("tab", "live").navigation(RuntimeEnvironment.getApplication());
        Activity main = open(nextStarted());
        runUntil(() -> find(main.getWindow().getDecorView(), anchor.name) != null);
        android.view.View card = find(main.getWindow().getDecorView(), anchor.name);
        while (!(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            card = (android.view.View) card.getParent();
        }
        card.performClick();
        Intent entered = nextStarted();
        assertEquals(LivePullActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals(cover, ((qsbk.app.core.model.CommonVideo) entered.getSerializableExtra("live")).thumbnail_url);
        LivePullActivity watching = open(entered);
        runUntil(() -> watching.mWebSocketPresenter.isConnected());
        ((EditText) watching.findViewById(R.id.et_comment)).setText("封面好看");
        watching.findViewById(R.id.btn_send).performClick();
        runUntil(() -> heard(anchorHears, 1, "封面好看"));
    }

    @Test
    public void theAnchorInvitesAViewerToConnectWhoAcceptsThenRefuses() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001903");
        store.edit(anchor, "headurl", server.httpBase() + "/static/avatar/1903.png");
        Store.User viewer = signUp("13900001904");
        signInTheApp(anchor);
        LivePushActivity push = startFromTheShortcut();
        ((EditText) push.findViewById(R.id.et_push_title)).setText("连麦吗");
        push.findViewById(R.id.btn_push_start).performClick();
        runUntil(() -> push.mWebSocketPresenter.isConnected());
        Store.Room room = store.liveRoomOf(anchor.id);
        List<LiveMessage> heard = new CopyOnWriteArrayList<>();
        qsbk.app.live.match.WebSocketHandler viewerSocket = openRoomSocket(viewer, room, heard);

        // From the viewer's card the anchor invites; the viewer (its own socket) accepts with video.
        inviteFromTheCard(push, viewer);
        runUntil(() -> micFrom(heard, anchor.id, 1) != null);
        String channel = ((MicMessage) micFrom(heard, anchor.id, 1)).getChannel();
        viewerSocket.sendMessage(LiveMessage.createMicMessage(viewer.id, 2, channel, viewer.origin, viewer.id));
        runUntil(() -> push.isMicConnecting() && push.findViewById(R.id.mic_user_close).isShown());

        // The anchor closes it: confirmed, the viewer hears the close.
        push.findViewById(R.id.mic_user_close).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        runUntil(() -> micFrom(heard, anchor.id, 5) != null && !push.isMicConnecting());

        // Invited again, the viewer refuses: the anchor is told the viewer is busy.
        heard.clear();
        inviteFromTheCard(push, viewer);
        runUntil(() -> micFrom(heard, anchor.id, 1) != null);
        viewerSocket.sendMessage(LiveMessage.createMicMessage(viewer.id, 4, channel, viewer.origin, viewer.id));
        runUntil(() -> ShadowToast.getLatestToast() != null && "对方正忙，请稍后再试".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
        assertFalse(push.isMicConnecting());
    }

    private static void inviteFromTheCard(LivePushActivity push, Store.User viewer) throws InterruptedException {
        User who = user(viewer);
        who.name = viewer.name;
        push.onUserNameClicked(who);
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_mic) != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_mic).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_mic).performClick();
    }

    /** The mic frame (52) of this operation the anchor sent, as the viewer heard it. */
    private static LiveMessage micFrom(List<LiveMessage> heard, long anchorId, int operation) {
        for (LiveMessage message : heard) {
            if (message instanceof MicMessage && message.getUserId() == anchorId && ((MicMessage) message).getOperation() == operation) {
                return message;
            }
        }
        return null;
    }

    /** The launcher's shortcut intent (res/xml/shortcuts.xml) opens the push room with no live. */
    static LivePushActivity startFromTheShortcut() throws Exception {
        LivePushActivity push = open(shortcut());
        // The cover offered by LIVE_COVER_DATA (the anchor's avatar before a first live).
        runUntil(() -> ((com.facebook.drawee.view.SimpleDraweeView) push.findViewById(R.id.iv_push_cover)).getController() != null);
        assertFalse(push.isFinishing());
        return push;
    }

    /** What the launcher's shortcut (LiveEntryActivity) starts. */
    private static Intent shortcut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName(app, LiveEntryActivity.class.getName());
        Activity entry = Robolectric.buildActivity(LiveEntryActivity.class, shortcut).setup().get();
        assertTrue(entry.isFinishing());
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** Starts the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** What the sign-in screen saves: the user and the session's token. */
    static void signInTheApp(Store.User stored) {
        AccountManager.getInstance().setUser(user(stored));
        AccountManager.getInstance().setToken(server.store().openSession(stored).token);
    }

    /** A viewer's own socket in the room; returns what it hears. */
    static List<LiveMessage> join(Store.Room room, Store.User viewer) throws InterruptedException {
        List<LiveMessage> heard = new CopyOnWriteArrayList<>();
        openRoomSocket(viewer, room, heard);
        return heard;
    }

    static boolean heard(List<LiveMessage> heard, int type, String content) {
        for (LiveMessage message : heard) {
            if (message.getMessageType() == type && (content == null || content.equals(message.getContent()))) {
                return true;
            }
        }
        return false;
    }
}
