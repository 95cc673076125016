package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.util.CachePaths;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.remix.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.remix.VideoJobs;
import qsbk.app.remix.ui.SchemeRedirectActivity;
import standin.server.Store;

/**
 * The viewer's room on the app booted from its manifest (its own share sheet, small window and
 * screenshots), opened by the app's link to the anchor's room, with the anchor on its own
 * socket.
 */
public class LiveRoomShareJobTest extends VideoJobs {
    /** The room of anchor, opened by the app's link to it (remix://live?creator_id=), its socket connected. */
    private static LivePullActivity openRoom(Store.User anchor) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("remix://live?creator_id=" + anchor.id + "&source=" + anchor.origin))
                .setClass(RuntimeEnvironment.getApplication(), SchemeRedirectActivity.class);
        Activity redirect = Robolectric.buildActivity(SchemeRedirectActivity.class, link).setup().get();
        LivePullActivity room = (LivePullActivity) next(redirect);
        runUntil(() -> room.mWebSocketPresenter != null && room.mWebSocketPresenter.isConnected()
                && room.mLiveButtonPresenter.getCustomBtn("share") != null);
        return room;
    }

    @Test
    public void theRoomIsSharedAndItsScreenshotSavedFromItsButtons() throws Exception {
        Store.User anchor = signUp("Anchor Ann", 0);
        Store.User viewer = signUp("Viewer Vic", 0);
        Store.Room room = onAir(anchor);
        signInApp(viewer);
        List<LiveMessage> anchorHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(anchor, room, anchorHeard);
        LivePullActivity activity = openRoom(anchor);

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
        anchorSocket.disconnect();
    }
}
