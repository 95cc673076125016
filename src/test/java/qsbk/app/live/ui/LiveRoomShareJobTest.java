package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.util.CachePaths;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.remix.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.remix.VideoJobs;
import qsbk.app.remix.ui.SchemeRedirectActivity;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;
import standin.server.Store;

/**
 * The viewer's room on the app booted from its manifest (its own share sheet, small window and
 * screenshots), opened by the app's link to the anchor's room, with the anchor on its own
 * socket.
 */
public class LiveRoomShareJobTest extends VideoJobs {
    /** The room of anchor, opened by the app's link to it (remix://live?creator_id=), its socket connected. */
    private static ActivityController<LivePullActivity> openRoomController(Store.User anchor) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("remix://live?creator_id=" + anchor.id + "&source=" + anchor.origin))
                .setClass(RuntimeEnvironment.getApplication(), SchemeRedirectActivity.class);
        Activity redirect = Robolectric.buildActivity(SchemeRedirectActivity.class, link).setup().get();
        ActivityController<LivePullActivity> controller = Robolectric.buildActivity(LivePullActivity.class, started(redirect)).setup();
        LivePullActivity room = controller.get();
        runUntil(() -> room.mWebSocketPresenter != null && room.mWebSocketPresenter.isConnected()
                && room.mLiveButtonPresenter.getCustomBtn("share") != null);
        return controller;
    }

    @Test
    @Config(qualifiers = "w320dp-h570dp-xhdpi") // a narrow phone: the small window is less than 120dp wide
    public void leavingTheRoomForAnotherScreenShowsItInTheSmallWindowWhichLeadsBack() throws Exception {
        Store.User anchor = signUp("Anchor Sam", 0);
        Store.User viewer = signUp("Viewer Sue", 0);
        Store.Room room = onAir(anchor);
        signInApp(viewer);
        // The device: the room's stream plays as a 720x1280 video, and the app may draw over others (granted in its settings).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                for (String field : new String[]{"videoWidth", "videoHeight"}) {
                    java.lang.reflect.Field size = ShadowMediaPlayer.class.getDeclaredField(field);
                    size.setAccessible(true);
                    size.set(shadow, field.equals("videoWidth") ? 720 : 1280);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LivePullActivity> controller = openRoomController(anchor);
        LivePullActivity activity = controller.get();
        activity.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470); // the room's texture is drawn
        runUntil(() -> activity.mVideoWidth == 720);

        // Leaving the room for another screen (the week's rank) while the live goes on: the small window shows it.
        activity.findViewById(R.id.tv_gift_count_week).performClick();
        Intent rankIntent = started(activity);
        controller.pause();
        Activity rank = Robolectric.buildActivity(LiveRankActivity.class, rankIntent).setup().get();
        controller.stop();
        runUntil(() -> overlay() != null && overlay().isShown());
        View window = overlay();
        // Tapped, it leads back to the room and goes away.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t + 50, action, 50, 50, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        Intent back = started(rank);
        assertEquals(LivePullActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(room.id, ((CommonVideo) back.getSerializableExtra("live")).room_id);
        assertTrue(!window.isShown());
        // Back in the room and out again, the window shows; closed, it says where to turn it off.
        controller.restart().resume();
        activity.findViewById(R.id.tv_gift_count_week).performClick();
        rankIntent = started(activity);
        controller.pause();
        Robolectric.buildActivity(LiveRankActivity.class, rankIntent).setup();
        controller.stop();
        runUntil(() -> overlay().isShown());
        // The window is sized from the stream (on this phone about 106dp wide): its close and sound show inside it.
        Rect bounds = new Rect(0, 0, overlay().getWidth(), overlay().getHeight());
        for (int control : new int[]{R.id.iv_close, R.id.iv_speaker}) {
            View shown = overlay().findViewById(control);
            Rect place = new Rect(0, 0, shown.getWidth(), shown.getHeight());
            ((ViewGroup) overlay()).offsetDescendantRectToMyCoords(shown, place);
            assertTrue(shown.isShown() && !place.isEmpty() && bounds.contains(place));
        }
        overlay().findViewById(R.id.iv_close).performClick();
        assertEquals(List.of("已忽略，可在设置中关闭小窗"), texts(ShadowToast.getLatestToast().getView()));
        assertTrue(!overlay().isShown());
        controller.destroy();
    }

    /** The small window's view (LiveOverlayWindowManager's), or null. */
    private static View overlay() {
        try {
            java.lang.reflect.Field view = LiveOverlayWindowManager.class.getDeclaredField("mOverlayView");
            view.setAccessible(true);
            return (View) view.get(LiveOverlayWindowManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the screen from started next (from it, or from the application). */
    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theRoomIsSharedAndItsScreenshotSavedFromItsButtons() throws Exception {
        Store.User anchor = signUp("Anchor Ann", 0);
        Store.User viewer = signUp("Viewer Vic", 0);
        Store.Room room = onAir(anchor);
        signInApp(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        ActivityController<LivePullActivity> controller = openRoomController(anchor);
        LivePullActivity activity = controller.get();

        // The room's share button opens the share sheet with the room's share block.
        activity.mLiveButtonPresenter.getCustomBtn("share").performClick();
        Activity sheet = next(activity);
        runUntil(() -> texts(sheet).contains("QQ好友"));
        // QQ (its stand-in: QQ is not available) reports the share failed; the room is told of no share (5).
        tap(sheet, "QQ好友");
        runUntil(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains(sheet.getString(R.string.share_fail)));
        runUntil(() -> activity.mWebSocketPresenter.getSendedQueue().isEmpty());
        assertTrue(anchorHeard.stream().noneMatch(m -> m.getMessageType() == 5));

        // The room's menu button opens the menu; its screenshot button saves what the room shows.
        activity.mLiveButtonPresenter.getCustomBtn("task").performClick();
        runUntil(() -> activity.findViewById(R.id.live_menu_screenshot) != null && activity.findViewById(R.id.live_menu_screenshot).isShown());
        ShadowToast.reset();
        activity.findViewById(R.id.live_menu_screenshot).performClick();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(List.of(activity.getString(R.string.screenshot_save_success)), texts(ShadowToast.getLatestToast().getView()));
        String[] saved = new File(CachePaths.getSavePath()).list();
        assertTrue(saved != null && saved.length == 1 && saved[0].endsWith(".png"));
        controller.pause().stop().destroy();
        anchorSocket.disconnect();
    }
}
