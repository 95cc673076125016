/*
 * Drives the app's RequestManager and room WebSocketHandler against the server inherited from
 * JobSetup, and asserts the error codes and payloads the app sees. Before each test, a
 * SignedInUser installed in AppHelper carries the caller's user and token. signIn swaps those
 * fields between calls, so one test can act as several accounts. Accounts are created by SMS-code
 * sign-in, with the code read back from the server's store for that phone. Each call waits in
 * runUntil for the callback's onFinished, so requests run one after another.
 */
package qsbk.app.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.JobSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.match.WebSocketHandler;
import qsbk.app.live.model.CommentMessage;
import qsbk.app.live.model.CouponMessage;
import qsbk.app.live.model.LiveDataMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.OnlineUser;
import qsbk.app.live.model.OnlineUsersMessage;
import standin.server.Store;

/**
 * The app's request layer and room socket client against the stand-in server, started in-process
 * and reached through the domains the app's network setting holds.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class StandInServerTest extends JobSetup {
    /**
     * Installed as the user-info provider in setUp; its fields are what signIn and
     * signUpThroughTheApp change.
     */
    private SignedInUser host;

    @Before
    public void setUp() throws Exception {
        // A new provider with neither user nor token, so every test starts signed out and no
        // sign-in carries over from an earlier test.
        host = new SignedInUser(null, null);
        AppHelper.getInstance().setUserInfoProvider(host);
    }

    @Test
    public void signsInBySmsCodeReadsTheUserAndFollowsAnother() throws Exception {
        String phone = "13900000001";
        // A code must be requested before sign-in; the test then reads it from the server's store
        // with lastCodeSentTo.
        assertEquals(0, call(false, ApiUrls.GET_CODE, "phone_number", phone, "source", "codesign").err);
        String code = server.store().lastCodeSentTo(phone);
        // Picks a code that surely differs from the real one: if the sent code is 000000, 111111
        // is used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        Result refused = call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", wrong);
        assertEquals(-3, refused.err);

        Result signedIn = call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", code);
        assertEquals(0, signedIn.err);
        BaseResponse response = new BaseResponse(signedIn.json);
        // A first sign-in for this phone reports isnewid 1, meaning the account was just created.
        assertEquals(1, response.getSimpleDataInt("isnewid"));
        User me = response.getResponse("user", new TypeToken<User>() {});
        assertTrue(me.getOriginId() > 0);
        // Kept because signUpThroughTheApp below switches the host to the other account;
        // signIn(me, token) restores it.
        String token = response.getSimpleDataStr("token");
        // The code is used up.
        assertEquals(-3, call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", code).err);

        // Leaves the host signed in as the new account, hence the signIn on the next line to act
        // as me again.
        User other = signUpThroughTheApp("13900000002");
        signIn(me, token);
        User read = readUser(other);
        assertEquals(other.getName(), read.getName());
        assertFalse(read.isFollow());

        // Follow takes the target's origin and origin id as strings; afterwards, reading the user
        // shows isFollow true and followed_count 1.
        assertEquals(0, call(true, ApiUrls.USER_FOLLOW_NEW, "f_source", "" + other.getOrigin(), "f_uid", "" + other.getOriginId()).err);
        read = readUser(other);
        assertTrue(read.isFollow());
        assertEquals(1, read.followed_count);
        // USER_FOLLOW_LIST is a format string filled with my platform id; page 1 with count 20
        // holds the single followed account.
        Result follows = call(false, String.format(ApiUrls.USER_FOLLOW_LIST, me.getPlatformId()), "page", "1", "count", "20");
        List<User> list = new BaseResponse(follows.json).getListResponse("data", new TypeToken<List<User>>() {});
        assertEquals(1, list.size());
        assertEquals(other.getOriginId(), list.get(0).getOriginId());
    }

    @Test
    public void refusesWhatTheBackendRefuses() throws Exception {
        // Copied out before the next sign-up overwrites host.token.
        User me = signUpThroughTheApp("13900000011");
        String token = host.token;
        // Not signed in, or with another user's token: the app's "please log in" code.
        signIn(null, null);
        assertEquals(-20, call(true, ApiUrls.USER_FOLLOW_NEW, "f_source", "" + me.getOrigin(), "f_uid", "" + me.getOriginId()).err);
        assertEquals(-20, call(false, ApiUrls.GET_BALANCE).err);
        // Signs up a second account and leaves its token in host, so the next signIn pairs me with
        // another user's token.
        signUpThroughTheApp("13900000013");
        signIn(me, host.token);
        assertEquals(-20, call(false, ApiUrls.GET_BALANCE).err);
        signIn(me, token);
        assertEquals(0, call(false, ApiUrls.GET_BALANCE).err);
        // Following one's own account is refused with -7, even though the signed-in balance call
        // just succeeded.
        assertEquals(-7, call(true, ApiUrls.USER_FOLLOW_NEW, "f_source", "" + me.getOrigin(), "f_uid", "" + me.getOriginId()).err);
        // A second code within the minute is refused; a sign-in code does not reset a password.
        assertEquals(-6, call(false, ApiUrls.GET_CODE, "phone_number", "13900000011", "source", "retrieve").err);
        assertEquals(0, call(false, ApiUrls.GET_CODE, "phone_number", "13900000012", "source", "codesign").err);
        // The code was issued for source codesign, so MOBILE_FORGET_PWD rejects it with -3.
        assertEquals(-3, call(true, ApiUrls.MOBILE_FORGET_PWD, "phone_number", "13900000012",
                "ident_code", server.store().lastCodeSentTo("13900000012"), "password", "e14fcd72fc01736928c70c08a0328de5").err);
        // After sign-out the token opens nothing.
        assertEquals(0, call(true, ApiUrls.LOGOUT).err);
        // The host still holds the same token, so -20 here means the server dropped it on logout.
        assertEquals(-20, call(false, ApiUrls.GET_BALANCE).err);
    }

    @Test
    public void roomSocketRelaysAChatFrameBetweenTwoClients() throws Exception {
        User anchor = signUpThroughTheApp("13900000021");
        // Each sign-up overwrites host.token, so both tokens are copied out right after their
        // sign-ups.
        String anchorToken = host.token;
        User viewer = signUpThroughTheApp("13900000022");
        String viewerToken = host.token;

        signIn(anchor, anchorToken);
        // Sent as the anchor; the reply parses straight into a LiveRoom, with no wrapper key.
        Result created = call(true, ApiUrls.LIVE_ROOM_CREATE, "userID", "" + anchor.getOriginId(), "streamID", "stream-1", "filter", "None");
        LiveRoom anchorRoom = new BaseResponse(created.json).getResponse(new TypeToken<LiveRoom>() {});
        signIn(viewer, viewerToken);
        // Read as the viewer with room_type 1; the room must match the anchor's id and report
        // status 1.
        Result source = call(false, ApiUrls.LIVE_ROOM_SOURCE, "room_id", "" + anchorRoom.roomID, "room_type", "1");
        LiveRoom room = new BaseResponse(source.json).getResponse(new TypeToken<LiveRoom>() {});
        assertEquals(anchorRoom.roomID, room.roomID);
        assertEquals(1, room.room_status.status);

        // The room data must point clients at the socket address of this same in-process server.
        assertEquals(server.socketAddress(), room.srvIP);
        // openRoomSocket takes the store's own records of the room and users, not the parsed
        // replies.
        Store.Room stored = server.store().room(room.roomID);
        // Lists handed to openRoomSocket to collect what each client hears; the waits below poll
        // them through last.
        List<LiveMessage> anchorHeard = new ArrayList<>();
        List<LiveMessage> viewerHeard = new ArrayList<>();
        WebSocketHandler anchorSocket = openRoomSocket(server.store().user(anchor.getOriginId()), stored, anchorHeard);
        WebSocketHandler viewerSocket = openRoomSocket(server.store().user(viewer.getOriginId()), stored, viewerHeard);
        // The anchor is told who came: the online list (22), then the counters (19).
        runUntil(() -> last(anchorHeard, LiveDataMessage.class) != null
                && ((LiveDataMessage) last(anchorHeard, LiveDataMessage.class)).getOnlineUserCount() == 1);
        // Only the viewer is counted online, so the first entry of the latest online list must be
        // the viewer.
        OnlineUser online = ((OnlineUsersMessage) last(anchorHeard, OnlineUsersMessage.class)).getOnlineUsers().get(0);
        assertEquals(viewer.getOriginId(), online.id);

        // The host is set to the viewer before the comment is built and sent.
        signIn(viewer, viewerToken);
        // createCommentMessage returns a CouponMessage here; its client message id is checked
        // against the echo below.
        CouponMessage comment = LiveMessage.createCommentMessage(viewer.getOriginId(), "hello room", null);
        assertTrue(viewerSocket.sendMessage(comment));
        // Both clients, the sender included, must hear the comment.
        runUntil(() -> last(anchorHeard, CommentMessage.class) != null && last(viewerHeard, CommentMessage.class) != null);
        for (List<LiveMessage> heard : Arrays.asList(anchorHeard, viewerHeard)) {
            LiveMessage got = last(heard, CommentMessage.class);
            assertEquals("hello room", got.getContent());
            assertEquals(viewer.getOriginId(), got.getUserId());
            assertEquals(viewer.getName(), got.getUserName());
        }
        // The sender's echo carries the client message id it sent, which lets the echo be matched
        // to the frame that was sent.
        assertEquals(comment.getClientMessageId(), last(viewerHeard, CommentMessage.class).getClientMessageId());
        anchorSocket.disconnect();
        viewerSocket.disconnect();
    }

    /**
     * Signs out first, so the code and sign-in requests carry no token, then leaves the host
     * signed in as the new user.
     */
    private User signUpThroughTheApp(String phone) throws Exception {
        signIn(null, null);
        assertEquals(0, call(false, ApiUrls.GET_CODE, "phone_number", phone, "source", "codesign").err);
        Result result = call(true, ApiUrls.MOBILE_CODE_SIGNIN, "phone_number", phone, "ident_code", server.store().lastCodeSentTo(phone));
        BaseResponse response = new BaseResponse(result.json);
        User user = response.getResponse("user", new TypeToken<User>() {});
        signIn(user, response.getSimpleDataStr("token"));
        return user;
    }

    /**
     * Only writes the host's fields; no request is sent.
     */
    private void signIn(User user, String token) {
        host.user = user;
        host.token = token;
    }

    /**
     * USER_INFO is formatted with the target's platform id and queried by origin and origin id;
     * any nonzero err fails the test here.
     */
    private User readUser(User user) throws Exception {
        Result result = call(false, String.format(ApiUrls.USER_INFO, user.getPlatformId()),
                "query_source", "" + user.getOrigin(), "query_source_id", "" + user.getOriginId());
        assertEquals(0, result.err);
        User read = new BaseResponse(result.json).getResponse("user", new TypeToken<User>() {});
        assertNotNull(read);
        return read;
    }

    /**
     * err stays 0 on success because only onFailed sets it; finished is set only by onFinished.
     */
    private static final class Result {
        JSONObject json;
        int err;
        String message;
        boolean finished;
    }

    /** One request through RequestManager: the reply, or the refusal's code. */
    private static Result call(boolean post, String url, String... kv) throws Exception {
        final Result result = new Result();
        final Map<String, String> params = new HashMap<>();
        // Reads kv as key, value pairs; a trailing key without a value is dropped because i + 1
        // must stay in range, e.g. (a, 1, b) gives {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                result.json = response;
            }

            @Override
            public void onFailed(int code, String msg) {
                result.err = code;
                result.message = msg;
            }

            @Override
            public void onFinished() {
                result.finished = true;
            }
        };
        if (post) {
            RequestManager.getInstance().post(url, callback, null, true);
        } else {
            RequestManager.getInstance().get(url, callback, null, true);
        }
        // If onFinished never fires, the assertion after this names the URL.
        runUntil(() -> result.finished);
        assertTrue("no reply from " + url, result.finished);
        // An err of -1 also counts as no reply.
        assertNotEquals("no reply from " + url, -1, result.err);
        return result;
    }
}
