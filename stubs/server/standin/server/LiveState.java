package standin.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's records of what users did in live rooms and what they hold there:
 * gifts sent and received (the source of levels and ranks), bag items bought in the market,
 * noble levels, guards, task rewards drawn, and families with their members, value and notices.
 * Kept in {@link Store#live}; the rules (coins debited, a reward drawn once …) live here.
 */
public final class LiveState {
    static final long DAY_MS = 24 * 60 * 60 * 1000L;

    /** One gift (or guard purchase) a user gave an anchor: coins it cost, when. */
    static final class Given {
        final long from;
        final long to;
        final long coins;
        final long at;

        Given(long from, long to, long coins, long at) {
            this.from = from;
            this.to = to;
            this.coins = coins;
            this.at = at;
        }
    }

    /** A market item in a user's bag, until expiresAt (ms); equipped: the one worn. */
    static final class Owned {
        final long itemId;
        long expiresAt;
        boolean equipped;

        Owned(long itemId) {
            this.itemId = itemId;
        }
    }

    /** A user's noble level: open until expiresAt; src 1 when opened by an experience card. */
    static final class Noble {
        final long level;
        long expiresAt;
        int src;
        boolean hasBuy;

        Noble(long level) {
            this.level = level;
        }
    }

    /** A family: its founder, members (founder first) with when each joined, value and notices. */
    public static final class Family {
        public final long id;
        final String name;
        final String badge;
        final long founder;
        final Map<Long, Long> members = new LinkedHashMap<>();
        long value;
        final List<String[]> notices = new ArrayList<>();

        Family(long id, String name, String badge, long founder) {
            this.id = id;
            this.name = name;
            this.badge = badge;
            this.founder = founder;
        }

        int level() {
            return levelOf(value)[0];
        }
    }

    /**
     * A user's one-to-one call settings: price a minute, camera, online (its call room), the
     * privilege to call and take calls (none for a new account: granted once its gallery holds a photo).
     */
    public static final class Ovo {
        public int price = 10;
        /** Whether callers may use free cards (MODIFY_PRICE type -1). */
        public boolean freeCard;
        public boolean online;
        public long roomId;
        public int privilege;
        public String cover = "";
        /** 1 video and audio, 2 audio only. */
        int chatType = 1;
        /** Calls taken, and the grades received. */
        int calls;
        public long scoreSum;
        public int scoreCount;

        /** Takes calls (is1v1): online, or a call room still open. */
        boolean takesCalls() {
            return online || roomId != 0;
        }
    }

    /** "round:user" of each grade given; the reports made. */
    final Set<String> grades = new LinkedHashSet<>();
    public final List<String> reports = new ArrayList<>();

    final List<Given> given = new ArrayList<>();
    /** Coins each user spent in rooms and the market (user experience). */
    final Map<Long, Long> spent = new HashMap<>();
    final Map<Long, List<Owned>> bags = new HashMap<>();
    /** Noble experience cards each user holds, by level. */
    final Map<Long, Set<Long>> nobleCards = new HashMap<>();
    final Map<Long, Map<Long, Noble>> nobles = new HashMap<>();
    /** The noble level each user wears (0 none). */
    final Map<Long, Long> nobleWorn = new HashMap<>();
    /** Guards by anchor: user → until when (ms). */
    final Map<Long, Map<Long, Long>> guards = new HashMap<>();
    /** "anchor:user:day" of each guard pack drawn. */
    final Set<String> guardDraws = new LinkedHashSet<>();
    /** "user:issue:type" of each task reward drawn; pieces each user holds. */
    final Set<String> taskDraws = new LinkedHashSet<>();
    public final Map<Long, Long> pieces = new HashMap<>();
    /** Market purchases each user made. */
    final Map<Long, Integer> purchases = new HashMap<>();
    final Map<Long, Family> families = new LinkedHashMap<>();
    /** One-to-one call settings of each user who has opened them. */
    public final Map<Long, Ovo> ovo = new HashMap<>();
    final Map<Long, Long> familyOf = new HashMap<>();
    private long nextFamilyId = 1;

    /** [level, experience into it, experience the level needs]: level n needs 100 × n. */
    static int[] levelOf(long exp) {
        int level = 1;
        while (exp >= 100L * level) {
            exp -= 100L * level;
            level++;
        }
        return new int[]{level, (int) exp, 100 * level};
    }

    static long weekStart(long now) {
        LocalDate monday = LocalDate.now(ZoneId.systemDefault()).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        return Math.min(now, monday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    static long dayStart(long now) {
        return Math.min(now, LocalDate.now(ZoneId.systemDefault()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** Takes coins from user, refused (-10000, the app's "balance short") when short. */
    void debit(Store.User user, long coins) {
        if (user.coin < coins) {
            throw new Store.Refusal(-10000, "余额不足");
        }
        user.coin -= coins;
        spend(user, coins);
    }

    /** The user's level from the coins spent: [level, experience into it, experience the level needs]. */
    synchronized int[] userLevel(long userId) {
        return levelOf(spent.getOrDefault(userId, 0L));
    }

    /** Counts coins spent towards the user's experience and level. */
    void spend(Store.User user, long coins) {
        long exp = spent.merge(user.id, coins, Long::sum);
        user.level = levelOf(exp)[0];
    }

    /** A gift from user to anchor: experience, the anchor's income and level, the family's value. */
    public synchronized void recordGift(Store.User from, Store.User to, long coins, long now) {
        given.add(new Given(from.id, to.id, coins, now));
        spend(from, coins);
        long received = 0;
        for (Given g : given) {
            received += g.to == to.id ? g.coins : 0;
        }
        to.levelAnchor = levelOf(received)[0];
        Family family = familyOfUser(from.id);
        if (family != null) {
            family.value += coins;
        }
    }

    /** Coins the anchor received in gifts (anchor experience). */
    synchronized long received(long anchor) {
        long sum = 0;
        for (Given g : given) {
            sum += g.to == anchor ? g.coins : 0;
        }
        return sum;
    }

    /** Coins by user since a time: senders (byReceiver false) or receivers; to/from 0 for all. */
    synchronized Map<Long, Long> totals(boolean byReceiver, long since, long peer) {
        Map<Long, Long> sums = new HashMap<>();
        for (Given g : given) {
            if (g.at >= since && (peer == 0 || (byReceiver ? g.from : g.to) == peer)) {
                sums.merge(byReceiver ? g.to : g.from, g.coins, Long::sum);
            }
        }
        return sums;
    }

    public synchronized Family familyOfUser(long user) {
        Long id = familyOf.get(user);
        return id == null ? null : families.get(id);
    }

    synchronized Family found(Store.User founder, String name, String badge, long now) {
        if (familyOf.containsKey(founder.id)) {
            throw new Store.Refusal(-60, "you already have a family");
        }
        for (Family f : families.values()) {
            if (f.name.equals(name)) {
                throw new Store.Refusal(-61, "that family name is taken");
            }
        }
        Family family = new Family(nextFamilyId++, name, badge, founder.id);
        families.put(family.id, family);
        join(family, founder, now);
        return family;
    }

    /** Adds user to family (a user is in one family at a time). */
    public synchronized void join(Family family, Store.User user, long now) {
        if (familyOf.containsKey(user.id)) {
            throw new Store.Refusal(-60, "already in a family");
        }
        family.members.put(user.id, now);
        familyOf.put(user.id, family.id);
        family.notices.add(new String[]{user.name + " 加入了家族 " + family.name, String.valueOf(now / 1000)});
    }

    /** The founder expels a member (not the founder). */
    synchronized void expel(Store.User by, Family family, Store.User member, long now) {
        if (family.founder != by.id) {
            throw new Store.Refusal(-62, "only the family's founder may expel members");
        }
        if (member.id == family.founder || !family.members.containsKey(member.id)) {
            throw new Store.Refusal(-63, "not a member that can be expelled");
        }
        family.members.remove(member.id);
        familyOf.remove(member.id);
        family.notices.add(new String[]{member.name + " 被移出了家族 " + family.name, String.valueOf(now / 1000)});
    }

    synchronized List<Owned> bag(long user, long now) {
        List<Owned> list = bags.computeIfAbsent(user, k -> new ArrayList<>());
        list.removeIf(o -> o.expiresAt <= now);
        return list;
    }

    /** The user's noble levels, open or expired; the worn one is the highest open, or the one chosen. */
    synchronized Map<Long, Noble> nobles(long user) {
        return nobles.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** Opens (or extends) a noble level for days. */
    public synchronized void openNoble(Store.User user, long level, int days, int src, long now) {
        Noble noble = nobles(user.id).computeIfAbsent(level, Noble::new);
        noble.expiresAt = Math.max(noble.expiresAt, now) + days * DAY_MS;
        noble.src = src;
        nobleWorn.put(user.id, level);
    }

    /** The noble level the user wears now, 0 for none. */
    public synchronized long nobleLevel(long user, long now) {
        Long level = nobleWorn.get(user);
        Noble noble = level == null ? null : nobles(user).get(level);
        return noble != null && noble.expiresAt > now ? level : 0;
    }

    /** Makes user the anchor's guard for months, paying coins. */
    synchronized void guard(Store.User user, Store.User anchor, int months, long coins, long now) {
        debit(user, coins);
        given.add(new Given(user.id, anchor.id, coins, now));
        anchor.levelAnchor = levelOf(received(anchor.id))[0];
        Map<Long, Long> of = guards.computeIfAbsent(anchor.id, k -> new LinkedHashMap<>());
        of.put(user.id, Math.max(of.getOrDefault(user.id, 0L), now) + months * 30 * DAY_MS);
    }

    /** Until when user guards anchor (0 never, past when expired). */
    synchronized long guardUntil(long anchor, long user) {
        return guards.getOrDefault(anchor, new HashMap<>()).getOrDefault(user, 0L);
    }
}
