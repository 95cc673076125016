/*
 * Drives the live room's socket two ways. In the first test, a viewer signed into the server's
 * room sends a heartbeat and a comment, then reads the comment back. In the second, frames go
 * straight to parseMessage, and avatars are rebuilt from a template map attached to the handler.
 * The live test leans on JobSetup's signUp, user, server and runUntil, and on openRoomSocket and
 * last, which the class inherits from JobSetup.
 */
package qsbk.app.live.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.JobSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.CouponMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import standin.server.Store;

/**
 * The live room's socket (what LiveSocketPresenter drives) against the stand-in server's room.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class WebSocketHandlerTest extends JobSetup {
    @Test
    public void aViewerSendsAChatCommentAndGetsItBackFromTheRoom() throws Exception {
        long now = System.currentTimeMillis();
        Store.User anchor = signUp("13900000031");
        Store.User viewer = signUp("13900000032");
        Store.Room room = server.store().openLiveRoom(anchor, "stream-31", now);
        User me = user(viewer);
        // The viewer is signed in before the socket opens. Frames the socket hands back land in
        // received, and last() reads them from there.
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(me, null));
        final List<LiveMessage> received = new ArrayList<>();
        WebSocketHandler handler = openRoomSocket(viewer, room, received);

        // A heartbeat waits for nothing; a comment waits in the sent queue for the room's echo.
        assertTrue(handler.sendMessage(LiveMessage.createHeartBeatMessage(me.getOrigin())));
        // The heartbeat went out without being queued. Only the comment below waits in the sent
        // queue until the room echoes it.
        assertTrue(handler.getSendedQueue().isEmpty());
        CouponMessage comment = LiveMessage.createCommentMessage(me.getOriginId(), "hello anchor", null);
        assertTrue(handler.sendMessage(comment));
        assertEquals(1, handler.getSendedQueue().size());
        // The queue holds envelopes, and the head carries the same clientMessageId as the comment
        // just sent. That id is what the echo is matched on below.
        assertEquals(comment.getClientMessageId(), ((LiveMessageEnvelope) handler.getSendedQueue().peekFirst()).getClientMessageId());

        // Polls until the room's echo arrives. The comment was built with only the origin id and
        // the text, so the echo's user name comes from the room.
        runUntil(() -> last(received, CommentMessage.class) != null);
        LiveMessage echo = last(received, CommentMessage.class);
        assertEquals(comment.getClientMessageId(), echo.getClientMessageId());
        assertEquals("hello anchor", echo.getContent());
        assertEquals(viewer.id, echo.getUserId());
        assertEquals(viewer.name, echo.getUserName());
        // isConnected reads false straight after disconnect, with no wait.
        handler.disconnect();
        assertFalse(handler.isConnected());
    }

    @Test
    public void avatarsAreMadeWholeFromTheRoomsImageTemplates() throws Exception {
        // The handler has no socket open here. attach with a null first argument still installs
        // the template map. The map is used by reference: the put below takes effect on the next
        // parse without attaching again.
        WebSocketHandler handler = WebSocketHandler.create();
        Map<String, String> templates = new HashMap<>();
        handler.attach(null, templates);
        // In the user block, 'a' is the bare avatar file name and 't' is the template key.
        String frame = "{\"p\":1,\"i\":5,\"o\":2,\"m\":{\"c\":\"hi\",\"u\":{\"i\":5,\"n\":\"five\",\"a\":\"a5.jpg\",\"t\":\"1\"}}}";

        // Templates not known yet (the room's address hasn't come back): the avatar stays as sent.
        LiveMessage before = (LiveMessage) handler.parseMessage(frame.getBytes(StandardCharsets.UTF_8));
        assertEquals("a5.jpg", before.getUser().getAvatar());

        templates.put("1", "https://img.example/avatar/$?w=100");
        LiveMessage after = (LiveMessage) handler.parseMessage(frame.getBytes(StandardCharsets.UTF_8));
        assertEquals("https://img.example/avatar/a5.jpg?w=100", after.getUser().getAvatar());

        // A key with no template leaves the avatar as sent, just as the empty map did.
        String other = frame.replace("\"t\":\"1\"", "\"t\":\"9\"");
        assertEquals("a5.jpg", ((LiveMessage) handler.parseMessage(other.getBytes(StandardCharsets.UTF_8))).getUser().getAvatar());
    }
}
