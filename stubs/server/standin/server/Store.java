package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's database and its SMS gateway: users, sessions (tokens), SMS codes,
 * follows, balances, the gift catalogue, app settings and live rooms, all in memory. The rules of
 * the backend (a code must match, a session must exist, no following oneself …) live here; the
 * HTTP and socket sides only translate.
 */
public final class Store {
    /** Origin of accounts made on this platform (the app builds such users with origin 2). */
    public static final int ORIGIN = 2;
    /** How long an SMS code stays valid, and how soon another may be asked for the same phone. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    static final long CODE_INTERVAL_MS = 60 * 1000L;
    static final int CODE_TRIES = 5;

    /** A request the backend refuses: err code and message, as the app reads them. */
    public static final class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class User {
        public final long id;
        public final int origin = ORIGIN;
        /** Null until a phone number is bound (accounts made by a third-party sign-in). */
        public String phone;
        public String passwordMd5;
        public String name;
        public String headurl = "";
        public String gender = "";
        public String birthday = "";
        public String location = "";
        public String intro = "";
        public int level = 1;
        public int levelAnchor = 1;
        public long coin;
        public long packageCoin;
        /** Gifts received, in all and this week (what a room's counters show of its anchor). */
        public long giftsReceived;
        public long giftsReceivedThisWeek;
        /** Whether the user has ever topped up (until then first-charge offers apply). */
        public boolean recharged;
        public final long registerAt;
        /** Extra profile fields by pid: the chosen (id, value) pairs. */
        public final Map<String, List<String[]>> extra = new LinkedHashMap<>();

        User(long id, String phone, long registerAt) {
            this.id = id;
            this.phone = phone;
            this.registerAt = registerAt;
        }
    }

    static final class Code {
        final String code;
        final String purpose;
        final long issuedAt;
        int tries;

        Code(String code, String purpose, long issuedAt) {
            this.code = code;
            this.purpose = purpose;
            this.issuedAt = issuedAt;
        }
    }

    public static final class Session {
        public final String token;
        public final String userSig;
        public final long userId;

        Session(String token, String userSig, long userId) {
            this.token = token;
            this.userSig = userSig;
            this.userId = userId;
        }
    }

    public static final class Room {
        public final long id;
        public final long anchorId;
        /** "live" for a live room (socket /access), "1v1" for a one-to-one call (/access1v1). */
        public final String kind;
        public final String streamId;
        public final long startedAt;
        public volatile boolean open = true;
        public int likes;
        public long giftCount;
        public long giftTotal;
        /** The 1v1 call state the heartbeat reports (0 none, 2 ringing, 3 accepted, 4 ended). */
        public int callStatus;

        Room(long id, long anchorId, String kind, String streamId, long startedAt) {
            this.id = id;
            this.anchorId = anchorId;
            this.kind = kind;
            this.streamId = streamId;
            this.startedAt = startedAt;
        }
    }

    public static final class Gift {
        public final long id;
        public final String name;
        public final long price;
        public final int type;
        public final long category;
        /** Sent in numbers (cb): the gift box offers a count for it and the room a combo button. */
        public boolean combo;

        public Gift(long id, String name, long price, int type, long category) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.type = type;
            this.category = category;
        }
    }

    /** A kind of paid barrage: its type, name, price per line and input hint. */
    public static final class Barrage {
        public final String type;
        public final String name;
        public final long price;
        public final String hint;

        public Barrage(String type, String name, long price, String hint) {
            this.type = type;
            this.name = name;
            this.price = price;
            this.hint = hint;
        }
    }

    /** One field of the profile editor's extra settings: its options (id → name), and the values each option offers. */
    public static final class ExtraField {
        public final String pid;
        public final String name;
        /** 1 single choice, 2 multiple choice. */
        public final int ty;
        public final Map<String, String> options = new LinkedHashMap<>();
        public final Map<String, List<String>> choices = new LinkedHashMap<>();

        public ExtraField(String pid, String name, int ty) {
            this.pid = pid;
            this.name = name;
            this.ty = ty;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long nextRoomId = 50001;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> usersByPhone = new HashMap<>();
    /** Accounts made by a third-party sign-in, by "sns:openid". */
    private final Map<String, Long> usersBySns = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    /** When a code was last sent to each phone (used or not). */
    private final Map<String, Long> lastSentAt = new HashMap<>();
    /** Who each user follows, and each user's followers, in the order the follows were made. */
    private final Map<Long, LinkedHashSet<Long>> following = new HashMap<>();
    private final Map<Long, LinkedHashSet<Long>> followers = new HashMap<>();
    /** Whom each user blocked (their blacklist), in the order they were blocked. */
    public final Map<Long, Set<Long>> blacklists = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** Codes sent, newest last: the SMS gateway's outbox (phone, code). */
    private final List<String[]> outbox = new ArrayList<>();
    /** Crash reports the crash collector received, oldest first (each the JSON text as sent). */
    private final List<String> crashReports = new ArrayList<>();

    /** Gift catalogue, by id; the gift box tabs (category id → name); the counts a gift can be sent in. */
    public final Map<Long, Gift> gifts = new LinkedHashMap<>();
    public final Map<Long, String> giftCategories = new LinkedHashMap<>();
    public final List<Integer> giftCounts = new ArrayList<>();
    public final List<Barrage> barrages = new ArrayList<>();
    /** The profile editor's extra fields, the title of their group, and the version of that setting. */
    public final List<ExtraField> extraFields = new ArrayList<>();
    public String extraFieldsTitle = "更多资料";
    public int extraFieldsVersion = 1;
    /** App version codes that are under store review. */
    public final Set<Integer> reviewVersions = new LinkedHashSet<>();
    public boolean showOneVsOne = true;
    /** Launch tab setting: the tab shown first, its order, its background, the audio list. */
    public int launchTabIndex = 0;
    public String launchTabOrder = "[\"live\",\"video\",\"feed\",\"chat\",\"message\",\"me\"]";
    public String launchTabBg = "";
    public int launchAudioListShow = 1;
    /** Coins a new account starts with. */
    public long welcomeCoins = 0;

    public Store() {
        gifts.put(1L, new Gift(1, "Rose", 1, 0, 1));
        gifts.put(2L, new Gift(2, "Heart", 10, 0, 1));
        gifts.put(3L, new Gift(3, "Rocket", 100, 0, 1));
        gifts.get(1L).combo = gifts.get(2L).combo = true;
        giftCategories.put(1L, "Gifts");
        giftCounts.addAll(List.of(1, 10, 66, 188));
        barrages.add(new Barrage("1", "Barrage", 1, "1 coin a line"));
        ExtraField hobby = new ExtraField("hobby", "Hobbies", 2);
        hobby.options.put("1", "Music");
        hobby.options.put("2", "Sport");
        hobby.options.put("3", "Travel");
        hobby.choices.put("1", List.of("Pop", "Rock", "Jazz"));
        hobby.choices.put("2", List.of("Football", "Swimming", "Running"));
        hobby.choices.put("3", List.of("Beach", "Mountains"));
        extraFields.add(hobby);
    }

    // ---------------------------------------------------------------- SMS codes

    /** Issues a 6-digit code for phone and purpose ("codesign" or "retrieve") and "sends" it. */
    public synchronized String issueCode(String phone, String purpose, long now) {
        checkPhone(phone);
        if (!"codesign".equals(purpose) && !"retrieve".equals(purpose) && !"bind".equals(purpose)) {
            throw new Refusal(-10, "unknown code purpose");
        }
        if ("retrieve".equals(purpose) && !usersByPhone.containsKey(phone)) {
            throw new Refusal(-5, "no account with this phone number");
        }
        Long last = lastSentAt.get(phone);
        if (last != null && now - last < CODE_INTERVAL_MS) {
            throw new Refusal(-6, "a code was sent less than a minute ago");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, purpose, now));
        lastSentAt.put(phone, now);
        outbox.add(new String[]{phone, code});
        return code;
    }

    /** The last code sent to phone, or null: what the phone would have received. */
    public synchronized void keepCrashReport(String report) {
        crashReports.add(report);
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized String lastCodeSentTo(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phone)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** Uses up the code on success; a wrong one counts a try, and too many tries void it. */
    private void useCode(String phone, String purpose, String code, long now) {
        Code issued = codes.get(phone);
        if (issued == null || !issued.purpose.equals(purpose) || now - issued.issuedAt > CODE_LIFETIME_MS) {
            throw new Refusal(-3, "the code has expired or was not requested");
        }
        if (!issued.code.equals(code)) {
            if (++issued.tries >= CODE_TRIES) {
                codes.remove(phone);
            }
            throw new Refusal(-3, "wrong verification code");
        }
        codes.remove(phone);
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refusal(-10, "invalid phone number");
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    /** Signs in by SMS code, making the account if the phone is new. Returns [user, isNew]. */
    public synchronized Object[] signInByCode(String phone, String code, long now) {
        checkPhone(phone);
        useCode(phone, "codesign", code, now);
        Long id = usersByPhone.get(phone);
        if (id != null) {
            return new Object[]{users.get(id), false};
        }
        User user = newUser(phone, now);
        usersByPhone.put(phone, user.id);
        return new Object[]{user, true};
    }

    /**
     * Signs in with a third-party account (sns: the platform the app names, openid: the account
     * there; the platform's token is not checked here), making the account the first time.
     * Returns [user, isNew].
     */
    public synchronized Object[] signInBySns(String sns, String openid, String token, long now) {
        if (sns == null || sns.isEmpty() || openid == null || openid.isEmpty() || token == null || token.isEmpty()) {
            throw new Refusal(-10, "the third-party sign-in is incomplete");
        }
        Long id = usersBySns.get(sns + ":" + openid);
        if (id != null) {
            return new Object[]{users.get(id), false};
        }
        User user = newUser(null, now);
        usersBySns.put(sns + ":" + openid, user.id);
        return new Object[]{user, true};
    }

    private User newUser(String phone, long now) {
        User user = new User(nextUserId++, phone, now);
        user.name = "user" + user.id;
        user.headurl = defaultAvatar;
        user.coin = welcomeCoins;
        users.put(user.id, user);
        return user;
    }

    /** Sets a new password (the app sends its MD5) after checking a "retrieve" code. */
    public synchronized User resetPassword(String phone, String code, String passwordMd5, long now) {
        checkPhone(phone);
        if (passwordMd5 == null || passwordMd5.isEmpty()) {
            throw new Refusal(-10, "a new password is required");
        }
        useCode(phone, "retrieve", code, now);
        Long id = usersByPhone.get(phone);
        if (id == null) {
            throw new Refusal(-5, "no account with this phone number");
        }
        User user = users.get(id);
        user.passwordMd5 = passwordMd5;
        return user;
    }

    public synchronized User signInByPassword(String phone, String passwordMd5) {
        Long id = phone == null ? null : usersByPhone.get(phone);
        User user = id == null ? null : users.get(id);
        if (user == null || user.passwordMd5 == null || !user.passwordMd5.equalsIgnoreCase(String.valueOf(passwordMd5))) {
            throw new Refusal(-4, "wrong phone number or password");
        }
        return user;
    }

    public synchronized Session openSession(User user) {
        Session session = new Session(randomHex(16), randomHex(16), user.id);
        sessions.put(session.token, session);
        return session;
    }

    /** The session of token, or null. */
    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** The user known by (origin, id within origin), or null. */
    public synchronized User user(long origin, long originId) {
        return origin == ORIGIN ? users.get(originId) : null;
    }

    /** Changes one profile field (by the names the profile editor sends). */
    public synchronized void edit(User user, String field, String value) {
        switch (field) {
            case "name":
                if (value.trim().isEmpty()) {
                    throw new Refusal(-10, "the name may not be empty");
                }
                user.name = value.trim();
                break;
            case "headurl":
                user.headurl = value;
                break;
            case "gender":
                user.gender = value;
                break;
            case "birthday":
                user.birthday = value;
                break;
            case "location":
                user.location = value;
                break;
            case "intro":
                user.intro = value;
                break;
            default:
                throw new Refusal(-10, "unknown field " + field);
        }
    }

    /** Sets the chosen options of an extra field; each chosen id must be one of its options. */
    public synchronized void editExtra(User user, String pid, List<String[]> chosen) {
        ExtraField field = null;
        for (ExtraField f : extraFields) {
            if (f.pid.equals(pid)) {
                field = f;
            }
        }
        if (field == null) {
            throw new Refusal(-10, "unknown field " + pid);
        }
        if (field.ty == 1 && chosen.size() > 1) {
            throw new Refusal(-10, field.name + " takes one choice");
        }
        for (String[] c : chosen) {
            if (!field.options.containsKey(c[0])) {
                throw new Refusal(-10, "unknown choice " + c[0]);
            }
        }
        user.extra.put(pid, new ArrayList<>(chosen));
    }

    /** Binds phone to user with a code sent for "bind"; a number can belong to one account only. */
    public synchronized void bindPhone(User user, String phone, String code, long now) {
        checkPhone(phone);
        if (usersByPhone.containsKey(phone)) {
            throw new Refusal(-8, "this phone number is bound to another account");
        }
        useCode(phone, "bind", code, now);
        if (user.phone != null) {
            usersByPhone.remove(user.phone);
        }
        user.phone = phone;
        usersByPhone.put(phone, user.id);
    }

    /** Users whose name holds key, or whose id is key, in sign-up order. */
    public synchronized List<User> searchUsers(String key) {
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            if ((user.name != null && user.name.contains(key)) || String.valueOf(user.id).equals(key)) {
                found.add(user);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- follows

    public synchronized void follow(User who, User whom) {
        if (who.id == whom.id) {
            throw new Refusal(-7, "you cannot follow yourself");
        }
        following.computeIfAbsent(who.id, k -> new LinkedHashSet<>()).add(whom.id);
        followers.computeIfAbsent(whom.id, k -> new LinkedHashSet<>()).add(who.id);
        followedAt.put(who.id + ":" + whom.id, System.currentTimeMillis());
    }

    public synchronized void unfollow(User who, User whom) {
        Set<Long> set = following.get(who.id);
        if (set != null) {
            set.remove(whom.id);
        }
        set = followers.get(whom.id);
        if (set != null) {
            set.remove(who.id);
        }
    }

    public synchronized boolean follows(long who, long whom) {
        Set<Long> set = following.get(who);
        return set != null && set.contains(whom);
    }

    /** Whom user follows, most recent first. */
    public synchronized List<User> followingOf(long user) {
        List<User> list = new ArrayList<>();
        Set<Long> set = following.get(user);
        if (set != null) {
            for (Long id : set) {
                list.add(users.get(id));
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Who follows user, most recent first. */
    public synchronized List<User> followersOf(long user) {
        List<User> list = new ArrayList<>();
        Set<Long> set = followers.get(user);
        if (set != null) {
            for (Long id : set) {
                list.add(users.get(id));
            }
        }
        Collections.reverse(list);
        return list;
    }

    // ---------------------------------------------------------------- rooms

    /** Opens (or reopens) the anchor's live room for a stream. */
    public synchronized Room openLiveRoom(User anchor, String streamId, long now) {
        for (Room room : rooms.values()) {
            if (room.open && room.anchorId == anchor.id && room.kind.equals("live")) {
                if (room.streamId.equals(streamId)) {
                    return room;
                }
                room.open = false;
            }
        }
        Room room = new Room(nextRoomId++, anchor.id, "live", streamId, now);
        rooms.put(room.id, room);
        return room;
    }

    /** Opens the anchor's one-to-one call room. */
    public synchronized Room openOneVsOneRoom(User anchor, long now) {
        for (Room room : rooms.values()) {
            if (room.open && room.anchorId == anchor.id && room.kind.equals("1v1")) {
                return room;
            }
        }
        Room room = new Room(nextRoomId++, anchor.id, "1v1", "", now);
        rooms.put(room.id, room);
        return room;
    }

    public synchronized void closeRoom(Room room) {
        room.open = false;
    }

    public synchronized Room room(long id) {
        return rooms.get(id);
    }

    /** The anchor's open live room, or null. */
    public synchronized Room liveRoomOf(long anchorId) {
        for (Room room : rooms.values()) {
            if (room.open && room.anchorId == anchorId && room.kind.equals("live")) {
                return room;
            }
        }
        return null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- start area: StartEndpoints' state

    /** The avatar a new account starts with (a placeholder image this server serves). */
    public String defaultAvatar = "";
    /** The newest app version code the server offers (UPDATE); 0 offers none. */
    public volatile int latestVersionCode;
    /** Users in adolescent mode, with the password that turns it off. */
    public final Map<Long, String> adolescentPasswords = new java.util.concurrent.ConcurrentHashMap<>();

    /** Every account, oldest first. */
    public synchronized List<User> allUsers() {
        return new ArrayList<>(users.values());
    }

    // ---------------------------------------------------------------- videos and messages

    /** The short videos, their likes, gifts and comments. */
    public final VideoEndpoints.Videos videos = new VideoEndpoints.Videos();
    /** When each follow was made ("who:whom" to ms), for the followed user's messages. */
    private final Map<String, Long> followedAt = new HashMap<>();

    public synchronized long followedAt(long who, long whom) {
        return followedAt.getOrDefault(who + ":" + whom, 0L);
    }

    // ---------------------------------------------------------------- anchors' lives

    /** A live an anchor made (NEW_LIVE_PUSH) in its room: title, cover, notice, voice or video. */
    public static final class Live {
        public final Room room;
        /** A voice room (made with contact_type 1), else a video live. */
        public final boolean voice;
        public volatile String title;
        public volatile String cover;
        public volatile String city;
        /** The room's notice; null until the anchor sets one. */
        public volatile String notice;
        /** When the anchor ended it (0 while on air). */
        public volatile long closedAt;
        /** A voice room's nine seats (seat 0 the emcee's): who sits there (0 empty), whose mic is off. */
        public final long[] seats = new long[9];
        public final boolean[] muted = new boolean[9];
        /** A voice room's emcees (set by its anchor), who may take seat 0 and seat others. */
        public final Set<Long> emcees = new LinkedHashSet<>();
        /** Who was invited to which seat, until they take it. */
        public final Map<Long, Integer> invited = new HashMap<>();

        Live(Room room, boolean voice) {
            this.room = room;
            this.voice = voice;
        }
    }

    /** The lives by room id, in the order they were made. */
    public final Map<Long, Live> lives = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Makes the anchor's live: a new stream and its open room. */
    public synchronized Live newLive(User anchor, boolean voice, long now) {
        Room room = openLiveRoom(anchor, "s" + anchor.id + "-" + randomHex(4), now);
        Live live = new Live(room, voice);
        lives.put(room.id, live);
        return live;
    }

    /** The anchor's last live, or null: its cover and title are offered for the next one. */
    public synchronized Live lastLiveOf(long anchorId) {
        Live last = null;
        for (Live live : lives.values()) {
            if (live.room.anchorId == anchorId) {
                last = live;
            }
        }
        return last;
    }
    // ---------------------------------------------------------------- live features

    /** Gifts given, levels, bag, nobles, guards, tasks and families. */
    public final LiveState live = new LiveState();

    // ---------------------------------------------------------------- live lists and the viewer's room

    /** The open live rooms, newest first. */
    public synchronized List<Room> openLiveRooms() {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.open && room.kind.equals("live")) {
                list.add(0, room);
            }
        }
        return list;
    }

    /** The anchor's own room notice: the one set on the anchor's live, else the anchor's intro, else a welcome naming the anchor. */
    public synchronized String liveNotice(User anchor) {
        Live live = lastLiveOf(anchor.id);
        if (live != null && live.notice != null && !live.notice.isEmpty()) {
            return live.notice;
        }
        return anchor.intro != null && !anchor.intro.isEmpty() ? anchor.intro : "Welcome to " + anchor.name + "'s live room";
    }

    /** The admins each anchor made (anchor id to user ids, in the order made). */
    public final Map<Long, Set<Long>> liveAdmins = new java.util.concurrent.ConcurrentHashMap<>();
    /** The users silenced in each room (room id to user ids). */
    public final Map<Long, Set<Long>> silenced = new java.util.concurrent.ConcurrentHashMap<>();
    /** Reports made in rooms: reporter id, reported id, reason. */
    public final List<String[]> liveReports = Collections.synchronizedList(new ArrayList<>());
    /** What was said in each room, oldest first: its hot words are the lines said most. */
    public final Map<Long, List<String>> roomChat = new java.util.concurrent.ConcurrentHashMap<>();

    /** The red envelope in the gift box (picking it opens the send dialog) and the free gift. */
    {
        gifts.put(90L, new Gift(90, "Red envelope", 0, 1, 1));
        gifts.put(91L, new Gift(91, "Free rose", 0, 0, 1));
    }

    /** The free gift viewers collect in rooms: its id, the seconds a round waits, the gifts a round gives. */
    public long freeGiftId = 91;
    public long freeGiftWaitSeconds = 180;
    public long freeGiftsPerRound = 1;
    /** Each user's free gifts: how many held, when the current round began (ms). */
    public final Map<Long, long[]> freeGifts = new java.util.concurrent.ConcurrentHashMap<>();

    /** The red envelopes sent in rooms, by id. */
    public final Map<Long, RedEnvelopes.Envelope> redEnvelopes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether user is the anchor's admin. */
    public boolean isLiveAdmin(long anchorId, long userId) {
        Set<Long> admins = liveAdmins.get(anchorId);
        return admins != null && admins.contains(userId);
    }

    /** The magic box in the gift box, the big gift box waiting in each room (room id to box) and how long it waits before it opens. */
    {
        gifts.put(92L, new Gift(92, "Magic box", 50, BigGiftBoxes.MAGIC_BOX, 1));
    }
    public final Map<Long, BigGiftBoxes.Box> bigGiftBoxes = new java.util.HashMap<>();
    public long bigGiftBoxWaitSeconds = 10;

    /** The rooms' special gifts (LIVE_SPEC_GIFT): a gift of no tab, to the tab it shows first in. */
    public final Map<Long, Long> specialGifts = new java.util.concurrent.ConcurrentHashMap<>();
    {
        gifts.put(93L, new Gift(93, "Star mic", 20, 0, 0));
        specialGifts.put(93L, 1L);
    }

    /**
     * The week star (WeekStars): the week-star gifts (a new store has one), each of them given to an anchor (gift, anchor,
     * coins, when), the week's place each anchor's room was last told, each anchor's place in each such gift, the page's base.
     */
    public final Set<Long> weekStarGifts = new LinkedHashSet<>(List.of(3L));
    final List<long[]> weekStarGiven = new ArrayList<>();
    final Map<Long, Integer> weekRanksTold = new HashMap<>();
    final Map<String, Integer> weekStarPlaces = new HashMap<>();
    String weekStarBase = "";

    // ---------------------------------------------------------------- the live list's carousel
    /** A banner of the live list's carousel: its picture, height over width, and where a tap leads ("web": the page at redirectUrl). */
    public static final class Banner {
        public final String url;
        public final double ratio;
        public final String redirectType;
        public final String redirectUrl;

        public Banner(String url, double ratio, String redirectType, String redirectUrl) {
            this.url = url;
            this.ratio = ratio;
            this.redirectType = redirectType;
            this.redirectUrl = redirectUrl;
        }
    }

    /** The banners the operator put on the carousel (the live list's first row, with the search bar): the invite page's. */
    public final List<Banner> banners = Collections.synchronizedList(new ArrayList<>(List.of(
            new Banner("", 0.3, "web", qsbk.app.core.request.ApiUrls.INVITE_PAGE))));

    // ---------------------------------------------------------------- system notices
    /** A system notice for one user (0: every user): its sender's name, text, when, and where a tap leads (Message.redirect_type, redirect_id). */
    public static final class Notice {
        public final long userId;
        public final String from;
        public final String text;
        public final long time;
        public final String redirectType;
        public final String redirectId;

        public Notice(long userId, String from, String text, long time, String redirectType, String redirectId) {
            this.userId = userId;
            this.from = from;
            this.text = text;
            this.time = time;
            this.redirectType = redirectType;
            this.redirectId = redirectId;
        }
    }

    /** The system notices sent (the message tab lists them): one asking every user for feedback. */
    public final List<Notice> notices = Collections.synchronizedList(new ArrayList<>(List.of(
            new Notice(0, "官方通知", "用得怎么样？点这里告诉我们你的意见和建议", System.currentTimeMillis(), "feedback", ""))));
}
