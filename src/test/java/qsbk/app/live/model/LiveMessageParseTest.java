/*
 * Parses hand-written room frames with LiveMessage.parseMessage. Checks that the 'p' type code
 * picks the exact message class and that short payload keys reach the getters. Frames are written
 * with single quotes, which parse swaps for double quotes before decoding. User 7 of origin 2 is
 * signed in once for the class, so mic and PK frames from 7 read as the user's own. One test walks
 * every mapped type code; the others each take one area of the room.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Received room frames: each type code turns into the class its handlers cast to, with its short keys read. */
public class LiveMessageParseTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeClass
    public static void signIn() {
        // Signed in once for the whole class. The from-me checks on mic and PK frames depend on
        // it.
        RoomUser.signIn(7, 2);
    }

    private static LiveMessage parse(String frame) throws Exception {
        // Frame text can't hold an apostrophe, since every single quote becomes a double quote.
        return LiveMessage.parseMessage(MAPPER, frame.replace('\'', '"').getBytes("UTF-8"));
    }

    @Test
    public void everyHandledTypeParsesToTheClassItsHandlerCastsTo() throws Exception {
        Map<Integer, Class<?>> expected = new LinkedHashMap<>();
        // These sixteen codes all parse to LiveContentMessage.
        for (int type : new int[]{-2, -1, 7, 8, 12, 17, 18, 21, 23, 27, 28, 51, 104, 138, 154, 400}) {
            expected.put(type, LiveContentMessage.class);
        }
        // Several classes serve more than one code, such as 4 and 144 for FamilyEnterEffect, or
        // 10, 14 and 202 for FreeGiftMessage. The class alone doesn't tell the code, which is why
        // getMessageType is checked too.
        expected.put(1, CommentMessage.class);
        expected.put(2, LiveRedPacketMessage.class);
        expected.put(5, NoticeMessage.class);
        expected.put(3, LoveColorMessage.class);
        expected.put(4, FamilyEnterEffect.class);
        expected.put(144, FamilyEnterEffect.class);
        expected.put(6, GiftMessage4.class);
        expected.put(56, GiftMessage4.class);
        expected.put(9, LiveErrorMessage.class);
        expected.put(10, FreeGiftMessage.class);
        expected.put(14, FreeGiftMessage.class);
        expected.put(202, FreeGiftMessage.class);
        expected.put(11, ListMessage2.class);
        expected.put(13, ModeMessage.class);
        expected.put(55, ModeMessage.class);
        expected.put(16, FilterMessage.class);
        expected.put(19, LiveDataMessage.class);
        expected.put(22, OnlineUsersMessage.class);
        expected.put(24, BarrageMessage.class);
        expected.put(29, GlobalGift.class);
        expected.put(41, TopMessage.class);
        expected.put(42, GameBetDataMessage.class);
        // Seven game codes share RoundMessage.
        for (int type : new int[]{43, 44, 45, 46, 49, 153, 222}) {
            expected.put(type, RoundMessage.class);
        }
        expected.put(47, BetUserInfo.class);
        expected.put(48, BetUserInfo.class);
        expected.put(52, MicMessage.class);
        expected.put(53, MicMessage.class);
        expected.put(57, RankMessage.class);
        expected.put(58, TipMessage.class);
        expected.put(59, GiftRankMessage.class);
        expected.put(61, WebMessage.class);
        expected.put(71, DurationMessage.class);
        expected.put(72, GiftMessage.class);
        expected.put(73, GiftCountMessage.class);
        expected.put(74, BackgroundMessage.class);
        expected.put(97, AnchorMessage.class);
        expected.put(117, BannerMessage.class);
        expected.put(98, RedEnvelopeMessage.class);
        expected.put(103, RedEnvelopeMessage.class);
        expected.put(102, RedEnvelopeMessage3.class);
        expected.put(115, RedEnvelopeMessage2.class);
        expected.put(116, RewardMessage3.class);
        expected.put(105, ContentMessage.class);
        expected.put(133, ContentMessage.class);
        expected.put(111, LivePkMessage.class);
        expected.put(112, PkMessage.class);
        expected.put(118, BigGiftMessage.class);
        expected.put(119, BigGiftMessage.class);
        expected.put(131, BoxMessage.class);
        expected.put(122, LiveAlertMessage.class);
        expected.put(124, GameMessage.class);
        expected.put(134, GiftEffectMessage.class);
        expected.put(136, GiftMessage2.class);
        expected.put(139, TaskMessage.class);
        expected.put(140, NobleMessage.class);
        expected.put(142, HintMessage.class);
        expected.put(150, GuardMessage.class);
        expected.put(203, MicRequestMessage.class);
        expected.put(208, GiftMessage3.class);
        expected.put(211, ListMessage.class);
        expected.put(212, InviteMessage2.class);
        expected.put(215, EffectMessage.class);
        expected.put(220, MoneyMessage.class);
        expected.put(221, NobleInfo.class);
        expected.put(225, RedirectMessage.class);
        expected.put(226, ScoreMessage.class);

        for (Map.Entry<Integer, Class<?>> entry : expected.entrySet()) {
            // Each code is parsed from a bare envelope with no 'm' payload. So the class comes
            // from 'p' alone, and sender 8 and origin 2 must still read through.
            LiveMessage message = parse("{'p':" + entry.getKey() + ",'i':8,'o':2,'t':1700000000000,'clientMessageId':1700000000000}");
            // assertSame rather than instanceof: a subclass would fail, so each code is pinned to
            // one exact class.
            assertSame("type " + entry.getKey(), entry.getValue(), message.getClass());
            assertEquals(entry.getKey().intValue(), message.getMessageType());
            assertEquals(8, message.getUserId());
            assertEquals(2, message.getOrigin());
        }
    }

    @Test
    public void unknownTypesAreBareMessagesThatCarryNoPayload() throws Exception {
        // An unknown code keeps only its envelope. The payload and the extra top-level key are
        // dropped without an error, and the getters give null, 0 or false.
        LiveMessage message = parse("{'p':999,'i':8,'o':2,'m':{'x':[1,2],'y':'z'},'extra':true}");
        assertSame(LiveMessage.class, message.getClass());
        assertEquals(999, message.getMessageType());
        assertNull(message.getLiveMessageContent());
        assertNull(message.getContent());
        assertNull(message.getUser());
        assertEquals(0, message.getOnlineUserCount());
        assertFalse(message.isGiftMessage() || message.isCommentMessage() || message.isEnterMessage());

        // A heartbeat reply carries no type at all.
        assertSame(LiveMessage.class, parse("{'i':0,'o':2}").getClass());
    }

    @Test
    public void chatRowsCarryTheirTextSenderAndRedirect() throws Exception {
        // This frame, with clientMessageId -1, reads as a history comment. The one below, with a
        // timestamp id, does not.
        LiveMessage comment = parse("{'p':1,'i':7,'o':2,'clientMessageId':-1,'s':0,'m':{'c':'hello',"
                + "'u':{'i':7,'n':'Ann','a':'http://img.example/7.png','l':12,'m':1,'ms':0,'or':2}}}");
        assertEquals("hello", comment.getContent());
        assertTrue(comment.isCommentMessage());
        assertTrue(comment.isHistoryCommentMessage());
        assertEquals("Ann", comment.getUserName());
        assertEquals("http://img.example/7.png", comment.getUserAvatar());
        assertEquals(12, comment.getUserLevel());
        assertEquals(1, comment.getUserAdmin());
        assertFalse(comment.isMysteryMan());
        // getConvertedUser builds a User from the 'u' block, whose origin id is its 'i', 7.
        assertEquals(7, comment.getConvertedUser().getOriginId());
        // 's' of 0 gives seq id 0, and 's' of 12 below gives a positive one.
        assertEquals(0, comment.getSeqId());

        assertTrue(parse("{'p':1,'s':12,'m':{'c':'replay'}}").getSeqId() > 0);
        assertFalse(parse("{'p':1,'clientMessageId':1700000000000,'m':{'c':'live'}}").isHistoryCommentMessage());

        // In a barrage, 'c' is the text and 't' the barrage kind. 'b' is not checked.
        BarrageMessage barrage = (BarrageMessage) parse("{'p':24,'m':{'c':'hi all','t':'b2','b':'gold'}}");
        assertEquals("hi all", barrage.getContent());
        assertEquals("b2", barrage.getBarrageType());

        // In the love payload, 't' is the colour and 'l' the level.
        LoveColorMessage love = (LoveColorMessage) parse("{'p':3,'i':7,'m':{'e':0,'l':1,'t':5}}");
        assertTrue(love.isLoveMessage());
        assertEquals(5, love.getLoveColor());
        assertEquals(1, love.getLiveMessageContent().level);

        // A close frame keeps its text in 'm' inside 'm', not in 'c'.
        LiveMessage closed = parse("{'p':12,'m':{'m':'The live has ended'}}");
        assertEquals("The live has ended", closed.getContent());

        // The payload's 'rt' and 'ru' give the redirect type and URL. The top-level 'r' block is
        // read separately into redirect, with 't' as its type and 'a' as its data.
        RedirectMessage redirect = (RedirectMessage) parse("{'p':225,'m':{'rt':2,'ru':'http://web.example/a','m':'open'},"
                + "'r':{'t':9,'d':'','a':'main','u':''}}");
        assertEquals("http://web.example/a", redirect.getRedirectUrl());
        assertEquals(2, redirect.getRedirectType());
        assertEquals(9, redirect.redirect.type);
        assertEquals("main", redirect.redirect.data);

        // A 105 frame with 't' 3 reads as a remind, not a guide. A 133 frame with 't' 4 reads as a
        // guide.
        ContentMessage remind = (ContentMessage) parse("{'p':105,'m':{'t':3,'c':'Follow the anchor?'}}");
        assertTrue(remind.isRemindMessage());
        assertFalse(remind.isGuideMessage());
        assertEquals(3, remind.getType());
        assertEquals("Follow the anchor?", remind.getContent());
        assertTrue(parse("{'p':133,'m':{'t':4}}").isGuideMessage());
    }

    @Test
    public void giftFramesCarryGiftCountTargetAndDoodle() throws Exception {
        // Gift payload: 'g' holds the gift id and 'lr'. Then 'c' is the count, 'a' the combo, 't'
        // the receiver, 'w' and 'm' the two texts, and 'gf' the doodle with float points.
        GiftMessage4 gift = (GiftMessage4) parse("{'p':6,'i':7,'o':2,'m':{'g':{'i':9,'n':'Rose','lr':5},'c':99,'a':12,"
                + "'t':100,'w':'sent','m':'Rose x99','gf':{'sw':100,'sh':200,'ps':[{'x':1.5,'y':2.5}]},'u':{'i':7,'l':3}}}");
        assertTrue(gift.isGiftMessage());
        assertFalse(gift.isGroupSend());
        assertEquals(9, gift.getGiftId());
        assertEquals(99, gift.getGiftCount());
        assertEquals(12, gift.getComboCount());
        assertEquals(100, gift.getToId());
        assertEquals("sent", gift.getGiftShowContent());
        assertEquals("Rose x99", gift.getGiftContent());
        assertEquals(5, gift.getLuckyReward());
        assertEquals(3, gift.getUserLevel());
        assertEquals(1.5f, gift.getGiftDoodlePoints().get(0).x, 0f);
        assertEquals(2.5f, gift.getGiftDoodlePoints().get(0).y, 0f);

        // isGroupSend and isGiftMessage split 56 from 6. With no 'gf', the doodle points are null
        // rather than empty.
        GiftMessage4 groupGift = (GiftMessage4) parse("{'p':56,'m':{'g':{'i':9},'c':1}}");
        assertTrue(groupGift.isGroupSend());
        assertFalse(groupGift.isGiftMessage());
        assertNull(groupGift.getGiftDoodlePoints());

        GiftCountMessage count = (GiftCountMessage) parse("{'p':73,'m':{'g':9,'n':2,'r':true}}");
        assertEquals(9, count.getGiftId());
        assertEquals(2, count.getGiftCount());
        assertTrue(count.hasNextRound());

        // The same keys give different balances by type: type 14 reads 'c' (500), type 10 below
        // reads 'cn' (400). Inside 'm', 'p' is the package coin, 20, not a type.
        FreeGiftMessage balance = (FreeGiftMessage) parse("{'p':14,'m':{'c':500,'cn':400,'n':3,'g':9,'p':20}}");
        assertEquals(500, balance.getBalance());
        assertEquals(20, balance.getPackageCoin());
        assertEquals(3, balance.getFreeGiftCount());
        assertEquals(400, ((FreeGiftMessage) parse("{'p':10,'m':{'c':500,'cn':400}}")).getBalance());
    }

    @Test
    public void roomStateFramesUpdateCountersUsersAndServer() throws Exception {
        // Inside 'm', 'p' is an ordinary counter, 8888, unrelated to the top-level type. 'i' 321
        // is the online count, and 'g' and 'w' are the two gift totals.
        LiveMessage stats = parse("{'p':19,'m':{'i':321,'c':40,'d':3600,'v':1000,'p':8888,'g':70000,'w':1200}}");
        assertEquals(321, stats.getOnlineUserCount());
        assertEquals(70000, stats.getReceivedGiftCount());
        assertEquals(1200, stats.getReceivedGiftWeekCount());
        LiveDataContent data = (LiveDataContent) stats.getLiveMessageContent();
        assertEquals(40, data.c);
        assertEquals(3600, data.d);
        assertEquals(1000, data.v);
        assertEquals(8888, data.p);

        // Online users read 'i', 's', 'a' and 'ms' as id, source, avatar and mysteryMan.
        OnlineUsersMessage online = (OnlineUsersMessage) parse("{'p':22,'m':{'r':[{'i':5,'s':2,'a':'http://img.example/5.png','ms':1}]}}");
        OnlineUser user = online.getOnlineUsers().get(0);
        assertEquals(5, user.id);
        assertEquals(2, user.source);
        assertEquals("http://img.example/5.png", user.avatar);
        assertEquals(1, user.mysteryMan);

        // A type 11 frame puts 'r' in rank, the host and port string 'i' in title, and 'c' in
        // count.
        ListContent2 reboot = (ListContent2) parse("{'p':11,'m':{'r':8001,'i':'room2.example:9000','c':5}}").getLiveMessageContent();
        assertEquals(8001, reboot.rank);
        assertEquals("room2.example:9000", reboot.title);
        assertEquals(5, reboot.count);

        assertEquals(-34, ((LiveErrorMessage) parse("{'p':9,'m':{'e':-34}}")).getErrorCode());

        // 't' 1 makes this system message a popup.
        ModeMessage system = (ModeMessage) parse("{'p':13,'m':{'t':1,'m':'Be nice'}}");
        assertTrue(system.isPopupWindowType());
        assertEquals("Be nice", system.getContent());

        ToggleInfo toggle = (ToggleInfo) parse("{'p':16,'m':{'f':'rose','b':true}}").getLiveMessageContent();
        assertEquals("rose", toggle.filter);
        assertTrue(toggle.beauty);
    }

    @Test
    public void enterFramesTellTheEntranceAnimation() throws Exception {
        // Here 'ld' is the entrance animation id and 'l' the activity level. This type 4 frame
        // with 's' 3 reads as a small frame animation, and the 144 frame with 's' 2 as frame or
        // SVGA.
        FamilyEnterEffect small = (FamilyEnterEffect) parse("{'p':4,'i':7,'o':2,'m':{'u':{'i':7,'l':30,'ld':88,'s':3,'or':2}}}");
        assertTrue(small.isEnterMessage());
        assertEquals(88, small.getEnterAnimId());
        assertEquals(30, small.getActivityLevel());
        assertTrue(small.isSmallFrameAnim());
        assertFalse(small.isFrameOrSVGAAnim());

        FamilyEnterEffect svga = (FamilyEnterEffect) parse("{'p':144,'m':{'u':{'i':7,'ld':90,'s':2}}}");
        assertTrue(svga.isEnterMessage());
        assertTrue(svga.isFrameOrSVGAAnim());
        assertFalse(svga.isSmallFrameAnim());

        // With no 'ld', the animation id is 0 and neither kind applies.
        FamilyEnterEffect plain = (FamilyEnterEffect) parse("{'p':4,'m':{'u':{'i':9}}}");
        assertEquals(0, plain.getEnterAnimId());
        assertFalse(plain.isFrameOrSVGAAnim() || plain.isSmallFrameAnim());
    }

    @Test
    public void gameFramesCarryRoundBetsAndSettlement() throws Exception {
        RoundMessage round = (RoundMessage) parse("{'p':44,'m':{'g':1024,'r':55}}");
        assertEquals(1024, round.getGameId());
        assertEquals(55, round.getGameRoundId());

        // In a bets frame, 'p' inside 'm' is the list of per-role states: role 'i', the user's bet
        // 's' and the total 'v'.
        GameBetDataMessage bets = (GameBetDataMessage) parse("{'p':42,'m':{'g':1024,'r':55,'p':[{'i':1,'s':100,'v':900,'t':1.5}]}}");
        assertEquals(1024, bets.getGameId());
        GameState state = bets.getGameRoleBetData().get(0);
        assertEquals(1, state.getRoleId());
        assertEquals(100, state.getMeBet());
        assertEquals(900, state.getTotalBet());

        // In the bettor's 'u' block, 'or' gives the origin, 2.
        BetUserInfo bet = (BetUserInfo) parse("{'p':48,'m':{'g':1024,'r':55,'i':3,'c':600,'u':{'i':7,'or':2,'a':'http://img.example/7.png'}}}");
        assertEquals(55, bet.getGameRoundId());
        assertEquals(3, bet.getRoleId());
        assertEquals(600, bet.getGameRoleBetTotal());
        assertEquals(7, bet.getGameUserId());
        assertEquals(2, bet.getGameUserOrigin());
        assertEquals("http://img.example/7.png", bet.getUserAvatar());
        // Type 47 carries the win amount in 'w'.
        assertEquals(1500, ((BetUserInfo) parse("{'p':47,'m':{'g':1024,'r':55,'w':1500}}")).getWinNum());
    }

    @Test
    public void micAndPkFramesNameTheirPartiesAndChannel() throws Exception {
        // Sent by 7, the signed-in user, so isMicMsgFromMe is true. The same frame from sender 8
        // is not. The mic user is built from the payload's 'i', 's', 'n', 'a' and 'l'.
        MicMessage mic = (MicMessage) parse("{'p':52,'i':7,'o':2,'m':{'o':3,'c':'ch-1','i':8,'s':2,'n':'Bob','a':'http://img.example/8.png','l':4}}");
        assertEquals(3, mic.getOperation());
        assertEquals("ch-1", mic.getChannel());
        assertEquals(8, mic.getSourceId());
        assertEquals(2, mic.getSource());
        assertEquals("Bob", mic.getMicUser().name);
        assertEquals(8, mic.getMicUser().getOriginId());
        assertEquals(2, mic.getMicUser().getOrigin());
        assertTrue(mic.isMicMsgFromMe());
        assertFalse(((MicMessage) parse("{'p':52,'i':8,'o':2,'m':{'o':5}}")).isMicMsgFromMe());

        // PK keys come in pairs: 'ii' and 'ir' for the initiator's id and room, 'ri' and 'rr' for
        // the receiver's. Initiator 7 makes the signed-in user the initiator.
        LivePkMessage invite = (LivePkMessage) parse("{'p':111,'m':{'ps':4,'ii':7,'is':2,'ir':100,'ri':8,'rs':2,'rr':200,'c':'pk-ch','pl':60,'r':9}}");
        assertEquals(4, invite.getPkStatus());
        assertEquals("pk-ch", invite.getChannel());
        assertEquals(60, invite.getPkLeftTime());
        assertEquals(9, invite.getRoundId());
        assertTrue(invite.isInitiator());
        assertEquals(100, invite.getInitiator().room_id);
        assertEquals(8, invite.getReceiver().AnchorId);
        assertEquals(200, invite.getReceiver().room_id);

        // 'il' fills the initiator's gift rank, and 'ift' its fog times. With no receiver fog
        // block, the receiver fog time reads -1.
        PkMessage room = (PkMessage) parse("{'p':112,'m':{'ps':6,'ii':7,'is':2,'il':[{'i':5,'s':2,'a':'http://img.example/5.png','ms':0}],"
                + "'ift':{'ms':30,'ss':10},'rr':200}}");
        assertEquals(6, room.getPkStatus());
        assertEquals(5, room.getInitiator().gift_rank.get(0).id);
        assertEquals(30, room.getInitiatorFogTime());
        assertEquals(10, room.getInitiatorFogDisableTime());
        assertEquals(-1, room.getReceiverFogTime());

        // 's' 2 reads as PkConstants.PK_EFFECT_MVP, and 'tr' gives the room.
        GiftEffectMessage effect = (GiftEffectMessage) parse("{'p':134,'m':{'s':2,'tr':200,'u':{'i':5,'n':'Cat','or':2}}}");
        assertEquals(PkConstants.PK_EFFECT_MVP, effect.getType());
        assertEquals(200, effect.getRoomId());
        assertEquals("Cat", effect.getGiftUser().name);
        assertEquals(5, effect.getGiftUser().getOriginId());
    }

    @Test
    public void redEnvelopeFramesCarryIdsTimesAndMoney() throws Exception {
        // getNum counts every entry in 'ei', including one with 0 seconds left. getRedEnvelopes
        // gives the first entry.
        RedEnvelopeMessage available = (RedEnvelopeMessage) parse("{'p':98,'m':{'ei':[{'i':31,'l':10},{'i':32,'l':0}]}}");
        assertEquals(2, available.getNum());
        assertEquals(31, available.getRedEnvelopes().id);
        assertEquals(10, available.getRedEnvelopes().leftSeconds);

        RedEnvelopeMessage3 robbed = (RedEnvelopeMessage3) parse("{'p':102,'m':{'i':31,'c':66}}");
        assertEquals(31, robbed.getRedEnvelopesId());
        assertEquals(66, robbed.getCoin());

        // A preparing envelope carries its id in 'i', stay seconds in 's' and waiting seconds in
        // 'w'.
        RedEnvelopeMessage2 prepare = (RedEnvelopeMessage2) parse("{'p':115,'m':{'i':33,'s':5,'w':20}}");
        assertEquals(33, prepare.getRedEnvelopesId());
        assertEquals(5, prepare.getStaySeconds());
        assertEquals(20, prepare.getWaitingSeconds());

        assertEquals(1234, ((RewardMessage3) parse("{'p':116,'m':{'i':33,'r':1234}}")).getRewardMoney());
    }

    @Test
    public void oneVsOneAndAudioRoomFramesCarryTheirState() throws Exception {
        // In a 122 alert, 'p' inside 'm' is the dial status, not a type. 'j' is the heartbeat
        // status, 'i' the round, 'z' the alert text and 'm' the mic anchor id.
        LiveAlertMessage heartBeat = (LiveAlertMessage) parse("{'p':122,'m':{'p':999,'j':1,'i':77,'z':'Ringing','m':6}}");
        assertEquals(999, heartBeat.getDialStatus());
        assertEquals(1, heartBeat.getHeartBeatStatus());
        assertEquals(77, heartBeat.getRoundId());
        assertEquals("Ringing", heartBeat.getAlert());
        assertEquals(6, heartBeat.getMicAnchorId());

        // This frame reads as one-to-one enabled, and its 'q' as the content.
        GameMessage game = (GameMessage) parse("{'p':124,'m':{'p':1,'q':'Your first crush?','o':1}}");
        assertTrue(game.isOneVsOneEnable());
        assertEquals("Your first crush?", game.getContent());

        // time reads 20 although the frame has no key for it, so the value comes from the content
        // class itself.
        MicRequestContent request = (MicRequestContent) parse("{'p':203,'m':{'i':2,'r':true,'u':8,'s':2}}").getLiveMessageContent();
        assertEquals(2, request.pos);
        assertEquals(8, request.user_id);
        assertEquals(20, request.time);

        // filter reads true with no key in the frame setting it.
        GiftMessage3 express = (GiftMessage3) parse("{'p':208,'i':8,'m':{'i':5,'p':'http://img.example/dice.png'}}");
        assertEquals(5, express.getId());
        assertEquals("http://img.example/dice.png", express.getResultPic());
        assertTrue(express.filter);

        // A null entry in 'ms' stays null at its index, so seat positions keep their place. 'd' is
        // the seat's user id.
        ListContent seats = (ListContent) parse("{'p':211,'m':{'ms':[{'d':8,'s':2,'m':0,'c':10},null]}}").getLiveMessageContent();
        assertEquals(8, seats.ms.get(0).user_id);
        assertTrue(seats.ms.get(0).isMicOpen());
        assertNull(seats.ms.get(1));

        assertEquals(8, ((InviteMessage2) parse("{'p':212,'m':{'ivt':1,'u':8,'s':2}}")).m.user_id);
    }

    @Test
    public void bannerRankAndPanelFramesCarryTheirFields() throws Exception {
        // Only 'c' and 'g' are sent, yet the origin reads 2 and the room tag "audio".
        AnchorMessage anchor = (AnchorMessage) parse("{'p':97,'m':{'c':8,'g':1}}");
        assertEquals(8, anchor.getAnchorId());
        assertEquals(2, anchor.getAnchorOrigin());
        assertEquals("audio", anchor.getRoomTag());

        // 'hw' is a width:height string: "16:9" gives a ratio of 16/9, about 1.778.
        BannerMessage banner = (BannerMessage) parse("{'p':117,'m':{'g':4,'d':'Lottery!','hw':'16:9','wu':'http://web.example/b'}}");
        assertEquals(4, banner.getRedirectType());
        assertEquals("Lottery!", banner.getContent());
        assertEquals(16f / 9f, banner.getRatio(), 0.001f);

        assertEquals(2, ((TopMessage) parse("{'p':41,'m':{'r':2,'d':'No. 2'}}")).getTopNumber());
        assertEquals(3, ((RankMessage) parse("{'p':57,'m':{'r':3}}")).getRank());
        TipMessage tip = (TipMessage) parse("{'p':58,'m':{'m':'Week star!','t':5000}}");
        assertEquals("Week star!", tip.getHint());
        assertEquals(5000, tip.getShowTime());
        assertEquals(1, ((GiftRankMessage) parse("{'p':59,'m':{'i':9,'r':1,'g':'http://img.example/g.png'}}")).getRank());
        assertEquals("http://web.example/act", ((WebMessage) parse("{'p':61,'m':{'e':'http://web.example/act','t':8}}")).getWebUrl());
        assertEquals("Box", ((BigGiftMessage) parse("{'p':118,'m':{'r':1,'i':2,'n':'Box'}}")).getName());
        assertEquals(1, ((TaskMessage) parse("{'p':139,'m':{'r':1,'d':'Tasks'}}")).getRedDotState());
        assertEquals(12, ((NobleMessage) parse("{'p':140,'m':{'c':12}}")).getNobleCount());
        HintMessage hint = (HintMessage) parse("{'p':142,'m':{'dt':'b2','d':'Gold barrage'}}");
        assertEquals("b2", hint.getType());
        assertEquals("Gold barrage", hint.getHint());
        assertEquals(4, ((GuardMessage) parse("{'p':150,'m':{'c':4}}")).getGuardCount());
        assertEquals("http://img.example/fx.zip", ((EffectMessage) parse("{'p':215,'m':{'g':{'i':1,'r':'http://img.example/fx.zip'}}}")).getEffectUrl());
        // 'mn' 1250 comes back from getMoney as 12.5, a hundredth of the sent value.
        assertEquals(12.5f, ((MoneyMessage) parse("{'p':220,'m':{'gd':9,'mn':1250}}")).getMoney(), 0f);
        assertEquals("noble", ((NobleInfo) parse("{'p':221,'m':{'nl':3,'rt':'noble'}}")).getRedirectType());
        // The type 226 content reads 'l' as a double, 0.5.
        assertEquals(0.5, ((ScoreInfo) parse("{'p':226,'m':{'k':1,'l':0.5}}").getLiveMessageContent()).l, 0);
    }
}
