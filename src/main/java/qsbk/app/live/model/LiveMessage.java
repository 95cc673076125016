/*
 * Base class for every live-room frame: outgoing frames and local rows are built by the static
 * create methods, and incoming JSON becomes the subclass registered for its type p. Parsing reads
 * the bytes into a tree once, looks the class up in a static type table filled in a static block,
 * then binds that tree to the class while skipping unknown keys. All payload-derived getters go
 * through getLiveMessageContent(), which this class leaves null, so on a bare LiveMessage they
 * answer null, 0 or false. The type constants are package-visible so that subclasses such as
 * GiftMessage4 can test p against them.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CoinItem;
import qsbk.app.core.model.User;

/**
 * 直播间消息：房间 socket 上收发的每一帧。
 * <p>
 * 信封字段见 {@link LiveMessageEnvelope}（p 类型、i 发送者、o 来源、t 时间、clientMessageId），
 * 载荷在各子类自己的字段 m 中，getLiveMessageContent() 返回它。收到的帧按 p 取类
 * （{@link #getMessageClass(int)}），未知类型按本类解析，房间的 filterMessage 默认分支把它丢弃。
 * <p>
 * 发出的帧（create…Message）：
 * <pre>
 *  0   心跳            LiveMessage                 o=来源
 *  1   评论            CouponMessage               m{c 文字, a/o 被 @ 用户}
 *  2   关注主播        LiveRedPacketMessage        m{t 主播 id}
 *  3   点赞            LoveColorMessage            m{l 1, t 颜色}
 *  5   分享            NoticeMessage               m{t 平台}
 *  6   送礼            ExchangeMessage             m{g{i 礼物}, n 数量, s/t 收礼人来源/id, p 0 钻石 1 其它, a 自定义数量}
 *  7/8 禁言/解除禁言   GiftTimeMessage/TimerMessage m{s 来源, t id}
 *  10  领取免费礼物    ExtraMessage
 *  12  关闭房间        CloseMessage
 *  24  弹幕            ChatMessage                 m{c 弹幕类型, t 文字, p 价格, a/o 被 @ 用户}
 *  52  连麦            MicMessage                  m{o 操作, c 频道, s/i 连麦用户来源/id}
 *  56  全麦送礼        ExchangeMessage             m{g{i 礼物}, n 1}
 *  100 发红包          GiftSendMessage             m{p 口令, ii/c/s 红包档位}
 *  101 抢红包          ImageMessage                m{p 口令, i 红包 id}
 *  105 关注提示        ContentMessage              m{t 提示类型}
 *  111 PK              LivePkMessage
 *  116 拆单个红包      RewardMessage3              m{i 红包 id}
 *  205 设置房管        SetUserMessage
 *  226 直播间挂件      ScoreMessage
 * </pre>
 * 本地行（不发出）：-1 连接状态、-2 系统消息、1 自己的评论、3 自己的点赞、17 主播暂停。
 * <p>
 * 帧只由公开字段组成，getter 不参与 JSON。
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LiveMessage extends LiveMessageEnvelope {

    /**
     * Only some codes are named; the rest appear as literals in the class table below and in the
     * create methods.
     */
    static final int TYPE_HEART_BEAT = 0;
    static final int TYPE_CONNECT = -1;
    static final int TYPE_SYSTEM = -2;
    static final int TYPE_COMMENT = 1;
    static final int TYPE_FOLLOW = 2;
    static final int TYPE_LOVE = 3;
    static final int TYPE_ENTER = 4;
    static final int TYPE_SHARE = 5;
    static final int TYPE_GIFT = 6;
    static final int TYPE_SILENT = 7;
    static final int TYPE_SILENT_CANCEL = 8;
    static final int TYPE_FREE_GIFT = 10;
    static final int TYPE_CLOSE = 12;
    static final int TYPE_ANCHOR_SUSPEND = 17;
    static final int TYPE_BARRAGE = 24;
    static final int TYPE_MIC = 52;
    static final int TYPE_GIFT_SEND_ALL = 56;
    static final int TYPE_SEND_RED_ENVELOPES = 100;
    static final int TYPE_ROB_RED_ENVELOPES = 101;
    static final int TYPE_REMIND = 105;
    static final int TYPE_PK = 111;
    static final int TYPE_GUIDE = 133;
    static final int TYPE_ENTER_EFFECT = 144;

    /**
     * 文字重定向：点击该行打开 type/data/uri 指向的页面。
     */
    @JsonProperty("r")
    public ShareLink redirect;

    /**
     * 序列号，大于 0 的是重放消息，房间不处理。
     */
    public long s;

    /**
     * No-argument constructor that Jackson uses to create the instance before it fills the public
     * fields.
     */
    public LiveMessage() {
    }

    public LiveMessage(long sourceId, int type) {
        super(sourceId, type);
    }

    /**
     * 载荷；没有载荷的消息返回 null。子类返回自己的 m。
     */
    public LiveBaseContent getLiveMessageContent() {
        return null;
    }

    public long getUserId() {
        return i;
    }

    public long getOrigin() {
        return o;
    }

    public long getSeqId() {
        return s;
    }

    /**
     * Every user getter below goes through here, so when the payload is null or its u is unset
     * they fall back to null, 0 or false instead of throwing.
     */
    public UserInfo getUser() {
        LiveBaseContent content = getLiveMessageContent();
        return content != null ? content.u : null;
    }

    /**
     * Ignored when there is no payload, so a user cannot be attached to a payload-less message.
     */
    public void setUser(UserInfo user) {
        LiveBaseContent content = getLiveMessageContent();
        if (content != null) {
            content.u = user;
        }
    }

    public String getUserName() {
        UserInfo user = getUser();
        return user != null ? user.getName() : null;
    }

    public String getUserAvatar() {
        UserInfo user = getUser();
        return user != null ? user.getAvatar() : null;
    }

    public int getUserLevel() {
        UserInfo user = getUser();
        return user != null ? user.level : 0;
    }

    public int getUserAdmin() {
        UserInfo user = getUser();
        return user != null ? user.admin : 0;
    }

    public long getNobleLevel() {
        UserInfo user = getUser();
        return user != null ? user.nl : 0;
    }

    /**
     * Null when there is no user; otherwise whatever UserInfo.convertToUser returns.
     */
    public User getConvertedUser() {
        UserInfo user = getUser();
        return user != null ? user.convertToUser() : null;
    }

    public boolean isMysteryMan() {
        UserInfo user = getUser();
        return user != null && user.isMysteryMan();
    }

    /**
     * 行的文字：评论和弹幕的 c，其它载荷的 m。
     */
    public String getContent() {
        // The instanceof check comes first because CouponContent keeps its text in c; e.g. a
        // comment payload with c="hi" gives "hi" whatever its m holds, while any other payload
        // gives its m.
        LiveBaseContent content = getLiveMessageContent();
        if (content instanceof CouponContent) {
            return ((CouponContent) content).c;
        }
        return content != null ? content.m : null;
    }

    /**
     * 只有房间统计消息（19）带这些计数，其它消息为 0。
     */
    public long getOnlineUserCount() {
        // Overridden by LiveDataMessage, so a caller can read the counters from any message
        // without first checking its type.
        return 0;
    }

    public long getReceivedGiftCount() {
        return 0;
    }

    public long getReceivedGiftWeekCount() {
        return 0;
    }

    public boolean isCommentMessage() {
        return p == TYPE_COMMENT;
    }

    /**
     * 进房时服务器补发的历史评论，clientMessageId 为 -1。
     */
    public boolean isHistoryCommentMessage() {
        // Both checks are needed: p=1 with clientMessageId -1 gives true, while p=1 with any other
        // id, or another type with -1, gives false.
        return p == TYPE_COMMENT && clientMessageId == -1;
    }

    public boolean isLoveMessage() {
        return p == TYPE_LOVE;
    }

    public boolean isGiftMessage() {
        return p == TYPE_GIFT;
    }

    /**
     * Covers both enter variants, 4 and 144, which the table also maps to the same class.
     */
    public boolean isEnterMessage() {
        return p == TYPE_ENTER || p == TYPE_ENTER_EFFECT;
    }

    public boolean isConnectMessage() {
        return p == TYPE_CONNECT;
    }

    public boolean isRemindMessage() {
        return p == TYPE_REMIND;
    }

    public boolean isGuideMessage() {
        return p == TYPE_GUIDE;
    }

    /*------------------------------- 收到的帧 ------------------------------------*/

    private static final Map<Integer, Class<? extends LiveMessage>> MESSAGE_CLASSES = new HashMap<>();

    /**
     * A later put for the same type replaces an earlier one, so a type listed twice in the static
     * block would end up with the class listed last.
     */
    private static void map(Class<? extends LiveMessage> clazz, int... types) {
        for (int type : types) {
            MESSAGE_CLASSES.put(type, clazz);
        }
    }

    static {
        // Runs once while the class initializes; map() is private and called only from this block,
        // so the table is not changed afterwards and lookups see it complete. This first row
        // covers the text-only types, including the local rows and the pause/resume pair 17 and
        // 18.
        map(LiveContentMessage.class, TYPE_SYSTEM, TYPE_CONNECT, 7, 8, 12, 17, 18, 21, 23, 27, 28, 51, 104, 138, 154, 400);
        map(CommentMessage.class, TYPE_COMMENT);
        map(LiveRedPacketMessage.class, TYPE_FOLLOW);
        map(NoticeMessage.class, TYPE_SHARE);
        map(LoveColorMessage.class, TYPE_LOVE);
        map(FamilyEnterEffect.class, TYPE_ENTER, TYPE_ENTER_EFFECT);
        map(GiftMessage4.class, TYPE_GIFT, TYPE_GIFT_SEND_ALL);
        map(LiveErrorMessage.class, 9);
        map(FreeGiftMessage.class, 10, 14, 202);
        map(ListMessage2.class, 11);
        map(ModeMessage.class, 13, 55);
        map(FilterMessage.class, 16);
        map(LiveDataMessage.class, 19);
        map(OnlineUsersMessage.class, 22);
        map(BarrageMessage.class, TYPE_BARRAGE);
        map(GlobalGift.class, 29);
        map(TopMessage.class, 41);
        map(GameBetDataMessage.class, 42);
        map(RoundMessage.class, 43, 44, 45, 46, 49, 153, 222);
        map(BetUserInfo.class, 47, 48);
        map(MicMessage.class, TYPE_MIC, 53);
        map(RankMessage.class, 57);
        map(TipMessage.class, 58);
        map(GiftRankMessage.class, 59);
        map(WebMessage.class, 61);
        map(DurationMessage.class, 71);
        map(GiftMessage.class, 72);
        map(GiftCountMessage.class, 73);
        map(BackgroundMessage.class, 74);
        map(AnchorMessage.class, 97);
        map(BannerMessage.class, 117);
        map(RedEnvelopeMessage.class, 98, 103);
        map(RedEnvelopeMessage3.class, 102);
        map(RedEnvelopeMessage2.class, 115);
        map(RewardMessage3.class, 116);
        map(ContentMessage.class, TYPE_REMIND, TYPE_GUIDE);
        map(LivePkMessage.class, TYPE_PK);
        map(PkMessage.class, 112);
        map(BigGiftMessage.class, 118, 119);
        map(BoxMessage.class, 131);
        map(LiveAlertMessage.class, 122);
        map(GameMessage.class, 124);
        map(GiftEffectMessage.class, 134);
        map(GiftMessage2.class, 136);
        map(TaskMessage.class, 139);
        map(NobleMessage.class, 140);
        map(HintMessage.class, 142);
        map(GuardMessage.class, 150);
        map(MicRequestMessage.class, 203);
        map(GiftMessage3.class, 208);
        map(ListMessage.class, 211);
        map(InviteMessage2.class, 212);
        map(EffectMessage.class, 215);
        map(MoneyMessage.class, 220);
        map(NobleInfo.class, 221);
        map(RedirectMessage.class, 225);
        map(ScoreMessage.class, 226);
    }

    /**
     * 类型 → 类；未知类型为 LiveMessage。
     */
    public static Class<? extends LiveMessage> getMessageClass(int type) {
        // Example: getMessageClass(47) gives BetUserInfo, while an unregistered type such as 999
        // gives LiveMessage, whose null payload makes every user getter return null.
        Class<? extends LiveMessage> clazz = MESSAGE_CLASSES.get(type);
        return clazz != null ? clazz : LiveMessage.class;
    }

    /**
     * 把收到的一帧 JSON 解析为它类型对应的消息类；类里没有的键（服务器附带的、未知类型的载荷）跳过。
     */
    public static LiveMessage parseMessage(ObjectMapper mapper, byte[] bytes) throws IOException {
        // Reading a tree first lets the type be read before the target class is chosen, and
        // readValue then binds that same tree instead of re-reading the bytes. A frame without p
        // reads as 0 through path().asInt() and so parses as a plain LiveMessage; malformed JSON
        // throws IOException to the caller.
        JsonNode frame = mapper.readTree(bytes);
        // without(FAIL_ON_UNKNOWN_PROPERTIES) applies to this reader only and leaves the shared
        // mapper's settings unchanged.
        return mapper.readerFor(getMessageClass(frame.path("p").asInt()))
                .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(frame);
    }

    /*------------------------------- 发出的帧和本地行 ------------------------------------*/

    public static LiveMessage createHeartBeatMessage(long origin) {
        // The heartbeat uses sender 0, carries the caller-supplied origin in o and has no payload;
        // being type 0, it is not queued for an echo by WebSocketHandler.sendMessage.
        LiveMessage message = new LiveMessage(0, TYPE_HEART_BEAT);
        message.o = origin;
        return message;
    }

    /**
     * A local connection-state row with sender 0; incoming type -1 also maps to LiveContentMessage
     * in the table.
     */
    public static LiveMessage createConnectMessage(String text) {
        return createTextMessage(0, TYPE_CONNECT, text);
    }

    /**
     * Built as a ModeMessage with a TypeContent payload whose m holds the text.
     */
    public static LiveMessage createSystemMessage(long userId, String text) {
        TypeContent content = new TypeContent();
        content.m = text;
        return new ModeMessage(userId, TYPE_SYSTEM, content);
    }

    public static LiveMessage createAnchorSuspendMessage(long userId, String text) {
        return createTextMessage(userId, TYPE_ANCHOR_SUSPEND, text);
    }

    /** 18: the anchor is back (the pause of 17 is over). */
    public static LiveMessage createAnchorResumeMessage(long userId, String text) {
        return createTextMessage(userId, 18, text);
    }

    /**
     * Shared by the connect, pause and resume rows: the text goes into a plain LiveBaseContent's
     * m, which getContent() then returns.
     */
    private static LiveMessage createTextMessage(long userId, int type, String text) {
        LiveBaseContent content = new LiveBaseContent();
        content.m = text;
        return new LiveContentMessage(userId, type, content);
    }

    /**
     * The comment builder that can carry an @ user; createCommentLiveMessage below builds a plain
     * CommentMessage, and both use type 1.
     */
    public static CouponMessage createCommentMessage(long userId, String text, User atUser) {
        return new CouponMessage(userId, TYPE_COMMENT, text, atUser);
    }

    public static LiveMessage createCommentLiveMessage(long userId, String text) {
        return new CommentMessage(userId, TYPE_COMMENT, text);
    }

    public static ChatMessage createBarrageMessage(long userId, String text, String barrageType, long price, User atUser) {
        return new ChatMessage(userId, TYPE_BARRAGE, barrageType, text, price, atUser);
    }

    /**
     * A single like: count 1, so createLoveMessage(5, c) builds the same message as
     * createLoveLiveMessage(5, 1, c).
     */
    public static LoveColorMessage createLoveMessage(long userId, int color) {
        return createLoveLiveMessage(userId, 1, color);
    }

    public static LoveColorMessage createLoveLiveMessage(long userId, int count, int color) {
        return new LoveColorMessage(userId, TYPE_LOVE, count, color);
    }

    public static LiveMessage createFollowMessage(long userId, long anchorId) {
        return new LiveRedPacketMessage(userId, TYPE_FOLLOW, anchorId);
    }

    /**
     * The four envelope fields come from a fresh LiveMessageEnvelope built with the sender and
     * type 105 and are copied one by one. p itself is not copied, so the message keeps the type
     * that ContentMessage.create gave it.
     */
    public static LiveMessage createFollowHintMessage(long userId, int hintType) {
        ContentMessage message = ContentMessage.create(hintType, null);
        LiveMessageEnvelope envelope = new LiveMessageEnvelope(userId, TYPE_REMIND);
        message.clientMessageId = envelope.clientMessageId;
        message.i = envelope.i;
        message.o = envelope.o;
        message.t = envelope.t;
        return message;
    }

    public static NoticeMessage createShareMessage(long userId, String platform) {
        return new NoticeMessage(userId, TYPE_SHARE, platform);
    }

    /**
     * The argument order differs between these two builders: GiftTimeMessage takes origin then id,
     * while TimerMessage below takes id then origin.
     */
    public static LiveMessageEnvelope createSilentMessage(long userId, long origin, long id) {
        return new GiftTimeMessage(userId, TYPE_SILENT, origin, id);
    }

    public static LiveMessageEnvelope createSilentCancelMessage(long userId, long origin, long id) {
        return new TimerMessage(userId, TYPE_SILENT_CANCEL, id, origin);
    }

    public static LiveMessage createAdminMessage(long userId, long id, long origin, boolean admin) {
        return new SetUserMessage(admin, id, origin);
    }

    public static ExtraMessage createFreeGiftMessage(long userId) {
        return new ExtraMessage(userId, TYPE_FREE_GIFT);
    }

    public static CloseMessage createCloseMessage(long userId) {
        return new CloseMessage(userId, TYPE_CLOSE);
    }

    /**
     * usingDiamond：0 用钻石，1 用其它（背包币）。
     */
    public static ExchangeMessage createGiftMessage(long userId, long giftId, long toOrigin, long toId, long count, long usingDiamond) {
        // Every argument is passed through unchanged; the count is not checked here, so zero or
        // negative values are not rejected.
        return new ExchangeMessage(userId, TYPE_GIFT, toOrigin, toId, giftId, count, usingDiamond);
    }

    /**
     * Single-gift form that fixes the count at 1.
     */
    public static ExchangeMessage createGiftMessage(long userId, long giftId, long toOrigin, long toId, long usingDiamond) {
        return createGiftMessage(userId, giftId, toOrigin, toId, 1, usingDiamond);
    }

    /**
     * 语音房给全部麦上用户送礼。
     */
    public static ExchangeMessage createGiftSendAllMessage(long userId, long giftId) {
        // Receiver origin and id are both 0, the count is fixed at 1 and usingDiamond is 0, so the
        // gift is paid with diamonds.
        return new ExchangeMessage(userId, TYPE_GIFT_SEND_ALL, 0, 0, giftId, 1, 0);
    }

    public static MicMessage createMicMessage(long userId, int operation, String channel, long origin, long id) {
        return new MicMessage(userId, TYPE_MIC, operation, channel, origin, id);
    }

    /**
     * No sender id is taken; the frame is described by the action and the from and to anchor,
     * origin and room values.
     */
    public static LivePkMessage createPkMessage(int action, long fromAnchorId, long fromSource, long fromRoomId, long toAnchorId, long toSource, long toRoomId) {
        return new LivePkMessage(TYPE_PK, action, fromAnchorId, fromSource, fromRoomId, toAnchorId, toSource, toRoomId);
    }

    /**
     * Type 226 is passed as a literal because it has no named constant.
     */
    public static ScoreMessage createLiveWidgetMessage(long userId, int count, int level, double rate, double weight, String label) {
        return new ScoreMessage(userId, 226, count, level, rate, weight, label);
    }

    public static GiftSendMessage createSendRedEnvelopesMessage(long userId, String content, CoinItem item) {
        return new GiftSendMessage(userId, TYPE_SEND_RED_ENVELOPES, content, item);
    }

    public static ImageMessage createRobRedEnvelopesMessage(long userId, String content, long id) {
        return new ImageMessage(userId, TYPE_ROB_RED_ENVELOPES, content, id);
    }

    /**
     * Only the sender and the packet id are passed; the type is not given here.
     */
    public static RewardMessage3 createUnfoldRedEnvelopesMessage(long userId, long id) {
        return new RewardMessage3(userId, id);
    }
}
