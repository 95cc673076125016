/*
 * Builds outgoing frames with the LiveMessage.create… factories, serialises them with Jackson, and
 * checks the short keys each frame carries. Several frames are also parsed back with parseMessage
 * to check the class and values a received frame of that shape yields. User 7 of origin 2 is
 * signed in before each test, so the envelope check expects 'o' of 2, and mic and PK frames sent
 * by 7 read back as the user's own. The last test covers rows built locally for the chat list
 * rather than sent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;

import qsbk.app.core.model.CoinItem;
import qsbk.app.core.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The frames the room sends, as the create…Message factories build them, and the local rows they show. */
public class LiveMessageFactoryTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private User me;

    @Before
    public void signIn() {
        // Signs in user 7 of origin 2 before every test.
        me = RoomUser.signIn(7, 2);
    }

    private static JsonNode frame(Object message) throws Exception {
        // Writes the message to JSON and reads it back as a tree, so the asserts see exactly the
        // keys the serialised frame has.
        return MAPPER.readTree(MAPPER.writeValueAsString(message));
    }

    private static LiveMessage echo(Object message) throws Exception {
        // Serialises and parses back with parseMessage. The result has the class and values a
        // received frame of this shape would get.
        return LiveMessage.parseMessage(MAPPER, MAPPER.writeValueAsBytes(message));
    }

    /**
     * Every sent frame shares this envelope: the type in 'p', the sender in 'i', 'o' of 2, and a
     * positive clientMessageId that 't' repeats.
     */
    private static void assertEnvelope(JsonNode frame, int type, long sender) {
        assertEquals(type, frame.get("p").asInt());
        assertEquals(sender, frame.get("i").asLong());
        assertEquals(2, frame.get("o").asLong());
        assertTrue(frame.get("clientMessageId").asLong() > 0);
        assertEquals(frame.get("clientMessageId").asLong(), frame.get("t").asLong());
    }

    @Test
    public void chatFramesCarryTextTargetAndColour() throws Exception {
        User ann = new User();
        ann.origin_id = 9;
        ann.origin = 2;

        // The target user's origin_id and origin go in 'a' and 'o' of the payload. With a null
        // target, 'a' is 0.
        JsonNode comment = frame(LiveMessage.createCommentMessage(7, "@Ann hi", ann));
        assertEnvelope(comment, 1, 7);
        assertEquals("@Ann hi", comment.at("/m/c").asText());
        assertEquals(9, comment.at("/m/a").asLong());
        assertEquals(2, comment.at("/m/o").asLong());
        assertEquals(0, frame(LiveMessage.createCommentMessage(7, "hi", null)).at("/m/a").asLong());
        // The room's echo of the user's own comment reads back as a comment row, the @ keys skipped.
        LiveMessage echoed = echo(LiveMessage.createCommentMessage(7, "@Ann hi", ann));
        assertSame(CommentMessage.class, echoed.getClass());
        assertEquals("@Ann hi", echoed.getContent());

        // Barrage arguments land as: text in 't', barrage kind "b2" in 'c', 30 in 'p', and the
        // target's id in 'a'.
        JsonNode barrage = frame(LiveMessage.createBarrageMessage(7, "hello all", "b2", 30, ann));
        assertEnvelope(barrage, 24, 7);
        assertEquals("b2", barrage.at("/m/c").asText());
        assertEquals("hello all", barrage.at("/m/t").asText());
        assertEquals(30, barrage.at("/m/p").asLong());
        assertEquals(9, barrage.at("/m/a").asLong());

        // createLoveMessage(7, 5) puts the colour 5 in 't' and sets 'l' to 1. Parsing it back
        // gives colour 5 again.
        LoveColorMessage love = LiveMessage.createLoveMessage(7, 5);
        JsonNode loveFrame = frame(love);
        assertEnvelope(loveFrame, 3, 7);
        assertEquals(5, loveFrame.at("/m/t").asInt());
        assertEquals(1, loveFrame.at("/m/l").asInt());
        // Only fields go out: no helper getter leaks into the frame.
        assertFalse(loveFrame.has("loveColor") || loveFrame.has("content") || loveFrame.has("user"));
        assertEquals(5, ((LoveColorMessage) echo(love)).getLoveColor());

        JsonNode share = frame(LiveMessage.createShareMessage(7, "wechat"));
        assertEnvelope(share, 5, 7);
        assertEquals("wechat", share.at("/m/t").asText());

        // The followed user's id, 8, goes in 't'.
        JsonNode follow = frame(LiveMessage.createFollowMessage(7, 8));
        assertEnvelope(follow, 2, 7);
        assertEquals(8, follow.at("/m/t").asLong());
    }

    @Test
    public void giftFramesNameGiftCountReceiverAndPayment() throws Exception {
        // By the asserts below: sender 7, gift 9 in 'g/i', the third argument 2 in 's', receiver 8
        // in 't', count 99 in 'n', payment 0 in 'p'.
        ExchangeMessage gift = LiveMessage.createGiftMessage(7, 9, 2, 8, 99, 0);
        // 'a' is set on the payload after creation and still reaches the frame.
        gift.m.a = 1;
        JsonNode frame = frame(gift);
        assertEnvelope(frame, 6, 7);
        assertEquals(9, frame.at("/m/g/i").asLong());
        assertEquals(99, frame.at("/m/n").asLong());
        assertEquals(2, frame.at("/m/s").asLong());
        assertEquals(8, frame.at("/m/t").asLong());
        assertEquals(0, frame.at("/m/p").asLong());
        assertEquals(1, frame.at("/m/a").asLong());
        // Read back, the frame is a GiftMessage4 whose gift id and receiver survived the round
        // trip.
        GiftMessage4 echoed = (GiftMessage4) echo(gift);
        assertEquals(9, echoed.getGiftId());
        assertEquals(8, echoed.getToId());

        // The five-argument overload yields 1 in both 'n' and 'p'.
        JsonNode single = frame(LiveMessage.createGiftMessage(7, 9, 2, 8, 1L));
        assertEquals(1, single.at("/m/n").asLong());
        assertEquals(1, single.at("/m/p").asLong());

        // Send-to-all is type 56 and carries receiver 0 in 't'.
        JsonNode all = frame(LiveMessage.createGiftSendAllMessage(7, 9));
        assertEnvelope(all, 56, 7);
        assertEquals(9, all.at("/m/g/i").asLong());
        assertEquals(0, all.at("/m/t").asLong());
    }

    @Test
    public void roomControlFramesNameTheirTarget() throws Exception {
        // Silence and its cancel share one payload: target 8 in 't' and the 2 in 's'. Only the
        // type differs, 7 against 8.
        JsonNode silent = frame(LiveMessage.createSilentMessage(7, 2, 8));
        assertEnvelope(silent, 7, 7);
        assertEquals(8, silent.at("/m/t").asLong());
        assertEquals(2, silent.at("/m/s").asLong());
        JsonNode cancel = frame(LiveMessage.createSilentCancelMessage(7, 2, 8));
        assertEnvelope(cancel, 8, 7);
        assertEquals(8, cancel.at("/m/t").asLong());
        assertEquals(2, cancel.at("/m/s").asLong());

        // The boolean goes out as 'set': 1 for true, 0 for false.
        JsonNode admin = frame(LiveMessage.createAdminMessage(7, 8, 2, true));
        assertEnvelope(admin, 205, 7);
        assertEquals(1, admin.at("/m/set").asInt());
        assertEquals(8, admin.at("/m/t").asLong());
        assertEquals(0, frame(LiveMessage.createAdminMessage(7, 8, 2, false)).at("/m/set").asInt());

        assertEnvelope(frame(LiveMessage.createFreeGiftMessage(7)), 10, 7);
        assertEnvelope(frame(LiveMessage.createCloseMessage(7)), 12, 7);

        JsonNode hint = frame(LiveMessage.createFollowHintMessage(7, 3));
        assertEnvelope(hint, 105, 7);
        assertEquals(3, hint.at("/m/t").asInt());

        // The heartbeat has type 0 and the origin, but not the full envelope, so assertEnvelope is
        // not used for it.
        JsonNode heartBeat = frame(LiveMessage.createHeartBeatMessage(2));
        assertEquals(0, heartBeat.get("p").asInt());
        assertEquals(2, heartBeat.get("o").asLong());

        // The widget arguments after the sender map in order to 'i', 'k', 'l', 't' and 's'. The
        // two doubles stay doubles.
        JsonNode widget = frame(LiveMessage.createLiveWidgetMessage(7, 3, 2, 0.5, 1.5, "hot"));
        assertEnvelope(widget, 226, 7);
        assertEquals(3, widget.at("/m/i").asInt());
        assertEquals(2, widget.at("/m/k").asInt());
        assertEquals(0.5, widget.at("/m/l").asDouble(), 0);
        assertEquals(1.5, widget.at("/m/t").asDouble(), 0);
        assertEquals("hot", widget.at("/m/s").asText());
    }

    @Test
    public void micAndPkFramesComeBackAsTheyWereSent() throws Exception {
        // A mic frame from sender 7 parses back as type 52 and reads as sent by the signed-in
        // user.
        MicMessage mic = (MicMessage) echo(LiveMessage.createMicMessage(7, 2, "ch-1", 2, 8));
        assertEquals(52, mic.getMessageType());
        assertEquals(2, mic.getOperation());
        assertEquals("ch-1", mic.getChannel());
        assertEquals(8, mic.getSourceId());
        assertEquals(2, mic.getSource());
        assertTrue(mic.isMicMsgFromMe());

        // A PK launch from user 7 reads back with the signed-in user as initiator, in room 100.
        // The receiver is anchor 8 in room 200.
        LivePkMessage pk = (LivePkMessage) echo(LiveMessage.createPkMessage(PkConstants.PK_OPT_INIT_LAUNCH, 7, 2, 100, 8, 2, 200));
        assertEquals(111, pk.getMessageType());
        assertEquals(PkConstants.PK_OPT_INIT_LAUNCH, pk.getPkStatus());
        assertTrue(pk.isInitiator());
        assertEquals(100, pk.getInitiator().room_id);
        assertEquals(8, pk.getReceiver().AnchorId);
        assertEquals(200, pk.getReceiver().room_id);
        // getInitiator and getChannel work on the parsed message. They add no keys when it is
        // written out.
        assertFalse(frame(pk).has("initiator") || frame(pk).has("channel"));
    }

    @Test
    public void redEnvelopeFramesCarryPasswordTierAndId() throws Exception {
        CoinItem tier = new CoinItem();
        tier.id = 3;
        tier.coin = 1000;
        tier.size = 10;
        // The tier's id, coin and size go in 'ii', 'c' and 's', and the password in 'p'.
        JsonNode send = frame(LiveMessage.createSendRedEnvelopesMessage(7, "lucky", tier));
        assertEnvelope(send, 100, 7);
        assertEquals("lucky", send.at("/m/p").asText());
        assertEquals(3, send.at("/m/ii").asLong());
        assertEquals(1000, send.at("/m/c").asLong());
        assertEquals(10, send.at("/m/s").asLong());

        // Robbing names the envelope by id in 'i' and repeats the password in 'p'.
        JsonNode rob = frame(LiveMessage.createRobRedEnvelopesMessage(7, "lucky", 31));
        assertEnvelope(rob, 101, 7);
        assertEquals("lucky", rob.at("/m/p").asText());
        assertEquals(31, rob.at("/m/i").asLong());

        // Type 116 reads back as RewardMessage3, with the envelope id 33 in m.id.
        RewardMessage3 unfold = (RewardMessage3) echo(LiveMessage.createUnfoldRedEnvelopesMessage(7, 33));
        assertEquals(116, unfold.getMessageType());
        assertEquals(33, unfold.m.id);
    }

    @Test
    public void localRowsShowTheirTextAndType() throws Exception {
        // Local rows are built without an envelope check, since they are made for the list and not
        // sent.
        LiveMessage connect = LiveMessage.createConnectMessage("Connected");
        assertTrue(connect.isConnectMessage());
        assertEquals("Connected", connect.getContent());

        LiveMessage system = LiveMessage.createSystemMessage(7, "Welcome");
        // A system row is a ModeMessage of type -2, of the normal display kind.
        assertSame(ModeMessage.class, system.getClass());
        assertEquals(-2, system.getMessageType());
        assertTrue(((ModeMessage) system).isNormalType());
        assertEquals("Welcome", system.getContent());

        LiveMessage suspend = LiveMessage.createAnchorSuspendMessage(7, "Back soon");
        assertEquals(17, suspend.getMessageType());
        assertEquals("Back soon", suspend.getContent());

        // A locally built comment is not a history comment. It has no user until one is set, and
        // getUserName then reads the set UserInfo.
        LiveMessage comment = LiveMessage.createCommentLiveMessage(7, "hi");
        assertTrue(comment.isCommentMessage());
        assertFalse(comment.isHistoryCommentMessage());
        assertEquals("hi", comment.getContent());
        assertEquals(7, comment.getUserId());
        assertNull(comment.getUser());
        UserInfo info = new UserInfo();
        info.name = "Me";
        comment.setUser(info);
        assertEquals("Me", comment.getUserName());

        // createLoveLiveMessage(7, 1, 4) keeps 4 as the love colour.
        LoveColorMessage love = LiveMessage.createLoveLiveMessage(7, 1, 4);
        assertTrue(love.isLoveMessage());
        assertEquals(4, love.getLoveColor());
    }
}
