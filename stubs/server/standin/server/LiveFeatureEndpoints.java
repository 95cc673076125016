/*
 * Each live-feature URL is bound to a handler on one shared instance at registration, and every
 * handler reads or changes the store's shared LiveState. Changes that must happen as one step,
 * such as a debit with its bag entry or a once-only draw, run inside synchronized (live). Prices
 * come from the static tables. A market offer costs perDay × days × percent paid / 100, so item 2
 * for 30 days is 30 × 30 × 90 / 100 = 810 coins. A noble level costs 100 × level² on first
 * purchase and 80% of that to renew, so level 3 is 900 and then 720. A bought noble card is held
 * as a single number, level × 1000 + days, which the bag listing and equipNoble split back into
 * level and days. Once-only draws add a string key of anchor, user and day (guards) or of user,
 * issue and task type (tasks) to a set, and a failed add is refused. Daily task issues carry the
 * day number, so they come round again each day.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's live-room extras on {@link LiveState}: levels from the coins users
 * spent and received, the week's gift ranks, the market (entry effects and noble experience cards
 * bought with coins for a number of days) and the bag they go into, noble levels (config, status,
 * the nobles around an anchor; their payment is ordered and left unpaid), guards (bought with
 * coins, a daily group-gift draw, member and month ranks) and user tasks with rewards drawn once.
 */
final class LiveFeatureEndpoints {
    /** A market item: id, name, coins a day; noble > 0 for a noble experience card of that level. */
    static final class Item {
        final long id;
        final String name;
        final long perDay;
        final long noble;

        Item(long id, String name, long perDay, long noble) {
            this.id = id;
            this.name = name;
            this.perDay = perDay;
            this.noble = noble;
        }
    }

    static final Item[] MARKET = {
            new Item(1, "白马座驾", 10, 0),
            new Item(2, "跑车座驾", 30, 0),
            new Item(3, "骑士体验卡", 20, 1),
    };
    /** The days an item is sold for, and the discount (percent paid) each gets. */
    static final int[] DAYS = {7, 30, 90};
    static final int[] PAID = {100, 90, 80};
    static final String[] NOBLES = {"", "骑士", "子爵", "伯爵", "侯爵"};
    static final String[] PRIVILEGES = {"", "专属勋章", "进场特效", "防禁言", "神秘人"};
    /** Guard offers: pid, months, coins. */
    static final int[][] GUARD_OFFERS = {{1, 1, 300}, {2, 3, 800}, {3, 12, 3000}};
    /**
     * User tasks: issue, type, cycle (1 newbie, 2 daily), title, needed count, reward pieces, and
     * where it is done (jump type and url, as UserTaskHelper opens them: the live list, whose rooms
     * offer the market and guards; a room's gift box, else the live tab).
     */
    static final Object[][] TASKS = {
            {"n1", 1, 1, "购买一件商城道具", 1, 20, "livelist", ""},
            {"n2", 2, 1, "开通一次守护", 1, 50, "livelist", ""},
            {"d1", 3, 2, "送出礼物 10 金币", 10, 5, "giftlist", "live"},
            {"d2", 4, 2, "送出礼物 100 金币", 100, 15, "giftlist", "live"},
    };

    private final Store store;
    private final LiveState live;
    private final Endpoints users;

    private LiveFeatureEndpoints(Store store, Endpoints users) {
        this.store = store;
        this.live = store.live;
        this.users = users;
    }

    static void register(ApiServer api, Store store, Endpoints users) {
        LiveFeatureEndpoints e = new LiveFeatureEndpoints(store, users);
        api.on(ApiUrls.USER_EXP, e::exp);
        api.on(ApiUrls.LIVE_RANK_SEND_WEEK, e::weekRank);
        api.on(ApiUrls.LIVE_MARKET, e::market);
        api.on(ApiUrls.LIVE_MARKET_PRICE, e::marketPrice);
        api.on(ApiUrls.LIVE_MARKET_BUY, e::marketBuy);
        api.on(ApiUrls.LIVE_BAG, e::bag);
        api.on(ApiUrls.LIVE_BAG_EQUIP, e::equip);
        api.on(ApiUrls.LIVE_BAG_EQUIP_NOBLE, e::equipNoble);
        api.on(ApiUrls.LIVE_NOBLE_CONFIG, e::nobleConfig);
        api.on(ApiUrls.LIVE_NOBLE_STATUS, e::nobleStatus);
        api.on(ApiUrls.LIVE_NOBLE_LIST, e::nobleList);
        api.on(ApiUrls.LIVE_NOBLE_PAY_ALI, c -> e.noblePay(c, false));
        api.on(ApiUrls.LIVE_NOBLE_PAY_WECHAT, c -> e.noblePay(c, true));
        api.on(ApiUrls.LIVE_GUARD, e::guard);
        api.on(ApiUrls.LIVE_GUARD_PAY, e::guardPay);
        api.on(ApiUrls.LIVE_GUARD_DRAW, e::guardDraw);
        api.on(ApiUrls.LIVE_GUARD_MEMBER_RANK, c -> e.guardRank(c, false));
        api.on(ApiUrls.LIVE_GUARD_MONTH_RANK, c -> e.guardRank(c, true));
        api.on(ApiUrls.LIVE_USER_TASK_LIST, e::tasks);
        api.on(ApiUrls.LIVE_USER_TASK_DRAW, e::taskDraw);
    }

    private Store.User userOf(long id) {
        Store.User user = store.user(id);
        if (user == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        return user;
    }

    // ---------------------------------------------------------------- levels and ranks

    /** USER_EXP (user_id): a/e/l for the user level, eb/ea/la for the anchor level. */
    private JsonObject exp(ApiServer.Call c) {
        Store.User user = c.param("user_id") == null ? c.signedIn() : userOf(c.longParam("user_id"));
        int[] lv;
        int[] la;
        synchronized (live) {
            lv = live.userLevel(user.id);
            la = LiveState.levelOf(live.received(user.id));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("l", lv[0]);
        reply.addProperty("e", lv[1]);
        reply.addProperty("a", lv[2]);
        reply.addProperty("la", la[0]);
        reply.addProperty("ea", la[1]);
        reply.addProperty("eb", la[2]);
        return reply;
    }

    /**
     * LIVE_RANK_SEND_WEEK (type 1 senders / 2 receivers; period 1 today, 2 this week, else all;
     * user_id: only gifts to (type 1) or from (type 2) that user): r [GiftRankData], t.
     */
    private JsonObject weekRank(ApiServer.Call c) {
        boolean receivers = "2".equals(c.param("type"));
        String period = c.param("period") == null ? "2" : c.param("period");
        long since = "1".equals(period) ? LiveState.dayStart(c.now) : "2".equals(period) ? LiveState.weekStart(c.now) : 0;
        long peer = c.param("user_id") == null ? 0 : c.longParam("user_id");
        List<Map.Entry<Long, Long>> rows = new ArrayList<>(live.totals(receivers, since, peer).entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray r = new JsonArray();
        for (int i = 0; i < rows.size() && i < 50; i++) {
            r.add(rankRow(userOf(rows.get(i).getKey()), rows.get(i).getValue(), i + 1, c.now));
        }
        JsonObject reply = new JsonObject();
        reply.add("r", r);
        reply.add("t", new JsonObject());
        return reply;
    }

    /** A GiftRankData row: p/b/s ids, n, a, l, la, fl/d family, nl noble, c coins, r rank. */
    JsonObject rankRow(Store.User user, long coins, int rank, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("p", user.id);
        o.addProperty("b", user.id);
        o.addProperty("s", user.origin);
        o.addProperty("n", user.name);
        o.addProperty("a", user.headurl);
        o.addProperty("l", user.level);
        o.addProperty("la", user.levelAnchor);
        LiveState.Family family = live.familyOfUser(user.id);
        if (family != null) {
            o.addProperty("fl", family.level());
            o.addProperty("d", family.badge);
        }
        o.addProperty("nl", live.nobleLevel(user.id, now));
        o.addProperty("c", coins);
        o.addProperty("r", rank);
        return o;
    }

    // ---------------------------------------------------------------- market and bag

    private static Item item(long id) {
        for (Item item : MARKET) {
            if (item.id == id) {
                return item;
            }
        }
        throw new Store.Refusal(-10, "no such item " + id);
    }

    private static long price(Item item, int i) {
        return item.perDay * DAYS[i] * PAID[i] / 100;
    }

    private LiveState.Owned owned(long user, long itemId, long now) {
        for (LiveState.Owned o : live.bag(user, now)) {
            if (o.itemId == itemId) {
                return o;
            }
        }
        return null;
    }

    /** LIVE_MARKET (page; one page holds them all): items [NoticeItem: i, n, m coins a day, d, c cover, o 1 buy / 3 renew, t]. */
    private JsonObject market(ApiServer.Call c) {
        JsonArray items = new JsonArray();
        for (Item item : c.longParam("page") > 1 ? new Item[0] : MARKET) {
            JsonObject o = new JsonObject();
            o.addProperty("i", item.id);
            o.addProperty("n", item.name);
            o.addProperty("m", item.perDay);
            o.addProperty("d", item.noble > 0 ? NOBLES[(int) item.noble] : "");
            o.addProperty("c", "");
            o.addProperty("o", c.user != null && owned(c.user.id, item.id, c.now) != null ? 3 : 1);
            o.addProperty("t", item.noble > 0 ? "noble" : "enter");
            items.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply;
    }

    /** LIVE_MARKET_PRICE (id): prices [SummaryItem: d days, p full, n paid, de], c (a renewal). */
    private JsonObject marketPrice(ApiServer.Call c) {
        Item item = item(c.longParam("id"));
        JsonArray prices = new JsonArray();
        for (int i = 0; i < DAYS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("d", DAYS[i]);
            o.addProperty("p", item.perDay * DAYS[i]);
            o.addProperty("n", price(item, i));
            o.addProperty("m", 0);
            o.addProperty("de", DAYS[i] + "天 " + price(item, i) + "金币");
            prices.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("prices", prices);
        reply.addProperty("c", c.user != null && owned(c.user.id, item.id, c.now) != null);
        return reply;
    }

    /** LIVE_MARKET_BUY (id, days): debits the coins (-10000 when short), the item goes into the bag; coin. */
    private JsonObject marketBuy(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Item item = item(c.longParam("id"));
        int days = (int) c.longParam("days");
        int i = 0;
        while (i < DAYS.length && DAYS[i] != days) {
            i++;
        }
        if (i == DAYS.length) {
            throw new Store.Refusal(-10, "no such offer");
        }
        synchronized (live) {
            live.debit(me, price(item, i));
            live.purchases.merge(me.id, 1, Integer::sum);
            if (item.noble > 0) {
                live.nobleCards.computeIfAbsent(me.id, k -> new java.util.LinkedHashSet<>()).add(item.noble * 1000 + days);
            } else {
                LiveState.Owned o = owned(me.id, item.id, c.now);
                if (o == null) {
                    o = new LiveState.Owned(item.id);
                    live.bag(me.id, c.now).add(o);
                }
                o.expiresAt = Math.max(o.expiresAt, c.now) + days * LiveState.DAY_MS;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("coin", me.coin);
        return reply;
    }

    /** LIVE_BAG (page): items (entry effects: i, n, c, d days left, s, a equipped), noble (experience cards). */
    private JsonObject bag(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonArray items = new JsonArray();
        JsonArray noble = new JsonArray();
        synchronized (live) {
            for (LiveState.Owned o : live.bag(me.id, c.now)) {
                JsonObject j = new JsonObject();
                j.addProperty("i", o.itemId);
                j.addProperty("n", item(o.itemId).name);
                j.addProperty("c", "");
                j.addProperty("d", (int) Math.ceil((o.expiresAt - c.now) / (double) LiveState.DAY_MS));
                j.addProperty("s", item(o.itemId).name);
                j.addProperty("a", o.equipped);
                items.add(j);
            }
            for (long card : live.nobleCards.getOrDefault(me.id, new java.util.LinkedHashSet<>())) {
                JsonObject j = new JsonObject();
                j.addProperty("i", card);
                j.addProperty("n", NOBLES[(int) (card / 1000)] + "体验卡");
                j.addProperty("c", "");
                j.addProperty("d", (int) (card % 1000));
                j.addProperty("s", (card % 1000) + "天" + NOBLES[(int) (card / 1000)]);
                noble.add(j);
            }
        }
        JsonObject reply = new JsonObject();
        if (c.longParam("page") > 1) {
            // one page holds the whole bag
            reply.add("items", new JsonArray());
            return reply;
        }
        reply.add("items", items);
        reply.add("noble", noble);
        return reply;
    }

    /** LIVE_BAG_EQUIP (id): wears that entry effect (the others come off). */
    private JsonObject equip(ApiServer.Call c) {
        Store.User me = c.signedIn();
        synchronized (live) {
            if (owned(me.id, c.longParam("id"), c.now) == null) {
                throw new Store.Refusal(-10, "not in your bag");
            }
            for (LiveState.Owned o : live.bag(me.id, c.now)) {
                o.equipped = o.itemId == c.longParam("id");
            }
        }
        return new JsonObject();
    }

    /** LIVE_BAG_EQUIP_NOBLE (id of an experience card): uses it up, opening that noble level for its days. */
    private JsonObject equipNoble(ApiServer.Call c) {
        Store.User me = c.signedIn();
        long card = c.longParam("id");
        synchronized (live) {
            if (!live.nobleCards.getOrDefault(me.id, new java.util.LinkedHashSet<>()).remove(card)) {
                throw new Store.Refusal(-10, "not in your bag");
            }
            live.openNoble(me, card / 1000, (int) (card % 1000), 1, c.now);
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- noble

    /** LIVE_NOBLE_CONFIG: noble_map (level → NobleData), noble_light (level → privilege ids), noble_privilege. */
    private JsonObject nobleConfig(ApiServer.Call c) {
        JsonObject map = new JsonObject();
        JsonObject light = new JsonObject();
        for (int level = 1; level < NOBLES.length; level++) {
            JsonObject d = new JsonObject();
            d.addProperty("level", level);
            d.addProperty("name", NOBLES[level]);
            JsonObject price = new JsonObject();
            price.addProperty("first", nobleFirst(level));
            price.addProperty("first_present", nobleFirst(level) + "金币");
            price.addProperty("renew", nobleFirst(level) * 8 / 10);
            price.addProperty("renew_present", nobleFirst(level) * 8 / 10 + "金币");
            d.add("price", price);
            d.addProperty("hide", false);
            map.add(String.valueOf(level), d);
            JsonArray ids = new JsonArray();
            for (int p = 1; p <= level; p++) {
                ids.add(p);
            }
            light.add(String.valueOf(level), ids);
        }
        JsonArray privileges = new JsonArray();
        for (int p = 1; p < PRIVILEGES.length; p++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", p);
            b.addProperty("label", PRIVILEGES[p]);
            JsonObject frame = new JsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("title", PRIVILEGES[p]);
            f.addProperty("des", NOBLES[p] + "及以上贵族享有" + PRIVILEGES[p]);
            frame.add("0", f);
            b.add("frame", frame);
            privileges.add(b);
        }
        JsonObject reply = new JsonObject();
        reply.add("noble_map", map);
        reply.add("noble_light", light);
        reply.add("noble_privilege", privileges);
        return reply;
    }

    private static int nobleFirst(int level) {
        return 100 * level * level;
    }

    /** LIVE_NOBLE_STATUS: the caller's noble levels (level → VipInfo). */
    private JsonObject nobleStatus(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonObject reply = new JsonObject();
        synchronized (live) {
            long worn = live.nobleLevel(me.id, c.now);
            for (LiveState.Noble n : live.nobles(me.id).values()) {
                JsonObject v = new JsonObject();
                v.addProperty("active", n.level == worn);
                v.addProperty("has_buy", n.hasBuy);
                v.addProperty("status", n.expiresAt > c.now ? 1 : 2);
                v.addProperty("src", n.src);
                v.addProperty("expired_at", n.expiresAt / 1000);
                v.addProperty("next_expired_at", (Math.max(n.expiresAt, c.now) + 30 * LiveState.DAY_MS) / 1000);
                reply.add(String.valueOf(n.level), v);
            }
        }
        return reply;
    }

    /** LIVE_NOBLE_LIST (room_id): f, the nobles who gave the room's anchor gifts this week, highest first; t. */
    private JsonObject nobleList(ApiServer.Call c) {
        Store.Room room = store.room(c.longParam("room_id"));
        if (room == null) {
            throw new Store.Refusal(-50, "no such room");
        }
        List<Map.Entry<Long, Long>> rows = new ArrayList<>(live.totals(false, LiveState.weekStart(c.now), room.anchorId).entrySet());
        rows.removeIf(e -> live.nobleLevel(e.getKey(), c.now) == 0);
        rows.sort((a, b) -> Long.compare(live.nobleLevel(b.getKey(), c.now), live.nobleLevel(a.getKey(), c.now)));
        JsonArray f = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            f.add(rankRow(userOf(rows.get(i).getKey()), rows.get(i).getValue(), i + 1, c.now));
        }
        JsonObject reply = new JsonObject();
        reply.add("f", f);
        reply.add("t", new JsonObject());
        return reply;
    }

    /**
     * LIVE_NOBLE_PAY_ALI / _WECHAT (toid, tosrc, nid): an order for the noble level's price, as
     * the payment SDK takes it (res). Payment is a vendor service: the order stays unpaid, so no
     * level is opened here.
     */
    private JsonObject noblePay(ApiServer.Call c, boolean wechat) {
        c.signedIn();
        int level = (int) c.longParam("nid");
        if (level < 1 || level >= NOBLES.length) {
            throw new Store.Refusal(-10, "no such noble level");
        }
        return order("noble-" + c.user.id + "-" + level + "-" + c.now, wechat, nobleFirst(level), NOBLES[level], c.now);
    }

    /** An order as the payment SDK takes it (res: WeChat's prepay fields, or Alipay's order string); it stays unpaid. */
    static JsonObject order(String orderId, boolean wechat, Object fee, String subject, long now) {
        JsonObject reply = new JsonObject();
        if (wechat) {
            JsonObject res = new JsonObject();
            res.addProperty("appid", "standin");
            res.addProperty("partnerid", "standin");
            res.addProperty("prepayid", orderId);
            res.addProperty("package", "Sign=WXPay");
            res.addProperty("noncestr", Long.toHexString(now));
            res.addProperty("timestamp", String.valueOf(now / 1000));
            res.addProperty("sign", "");
            reply.add("res", res);
        } else {
            reply.addProperty("res", "out_trade_no=" + orderId + "&total_fee=" + fee + "&subject=" + subject);
        }
        return reply;
    }

    // ---------------------------------------------------------------- guard

    private Store.User anchorOf(ApiServer.Call c) {
        return userOf(c.longParam("t_id"));
    }

    /** LIVE_GUARD (t_s, t_id): self (the caller's guard), pack, pay_info, intimacy, task_info, count. */
    private JsonObject guard(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.User anchor = anchorOf(c);
        JsonObject reply = new JsonObject();
        int count = 0;
        JsonArray sponsors = new JsonArray();
        synchronized (live) {
            for (Map.Entry<Long, Long> g : live.guards.getOrDefault(anchor.id, new java.util.HashMap<>()).entrySet()) {
                if (g.getValue() > c.now) {
                    count++;
                    sponsors.add(users.user(userOf(g.getKey()), me));
                }
            }
            long until = live.guardUntil(anchor.id, me.id);
            if (until > 0) {
                JsonObject self = new JsonObject();
                self.addProperty("valid", until > c.now);
                int[] level = guardLevel(anchor.id, me.id);
                self.addProperty("level", level[0]);
                self.addProperty("progress", level[1]);
                self.addProperty("max", level[2]);
                self.addProperty("expire", new SimpleDateFormat("yyyy-MM-dd").format(new Date(until)));
                self.addProperty("desc", until > c.now ? "守护中" : "已过期");
                reply.add("self", self);
            }
            reply.addProperty("intimacy", live.totals(false, 0, anchor.id).getOrDefault(me.id, 0L));
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("desc", "今日团礼：" + 5 * count + " 金币，守护每日可领一次");
        pack.add("sponsors", sponsors);
        reply.add("pack", pack);
        JsonObject pay = new JsonObject();
        JsonArray offers = new JsonArray();
        for (int[] offer : GUARD_OFFERS) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", offer[0]);
            o.addProperty("m", offer[1]);
            o.addProperty("pm", offer[2] / offer[1]);
            o.addProperty("p", offer[2]);
            o.addProperty("des", offer[1] + "个月");
            offers.add(o);
        }
        pay.add("payItems", offers);
        JsonArray privileges = new JsonArray();
        for (String label : new String[]{"守护徽章", "专属座位", "团礼"}) {
            JsonObject b = new JsonObject();
            b.addProperty("label", label);
            privileges.add(b);
        }
        pay.add("privileges", privileges);
        reply.add("pay_info", pay);
        reply.add("task_info", tasks(c).get("dailyTasks"));
        reply.addProperty("count", count);
        return reply;
    }

    /** LIVE_GUARD_PAY (t_s, t_id, pid): debits the offer's coins (-10000 when short), makes the guard; coin. */
    private JsonObject guardPay(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.User anchor = anchorOf(c);
        if (anchor.id == me.id) {
            throw new Store.Refusal(-10, "you cannot guard yourself");
        }
        int[] offer = null;
        for (int[] o : GUARD_OFFERS) {
            if (o[0] == c.longParam("pid")) {
                offer = o;
            }
        }
        if (offer == null) {
            throw new Store.Refusal(-10, "no such offer");
        }
        live.guard(me, anchor, offer[1], offer[2], c.now);
        JsonObject reply = new JsonObject();
        reply.addProperty("coin", me.coin);
        return reply;
    }

    /** LIVE_GUARD_DRAW (t_s, t_id): a guard draws the day's group gift once (5 coins a guard); data {de, icon, text}. */
    private JsonObject guardDraw(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Store.User anchor = anchorOf(c);
        long coins;
        synchronized (live) {
            if (live.guardUntil(anchor.id, me.id) <= c.now) {
                throw new Store.Refusal(-70, "only guards can draw the group gift");
            }
            if (!live.guardDraws.add(anchor.id + ":" + me.id + ":" + LiveState.dayStart(c.now))) {
                throw new Store.Refusal(-71, "today's group gift is already drawn");
            }
            long count = live.guards.get(anchor.id).values().stream().filter(t -> t > c.now).count();
            coins = 5 * count;
            me.coin += coins;
        }
        JsonObject data = new JsonObject();
        data.addProperty("de", "今日团礼已领取");
        data.addProperty("icon", "");
        data.addProperty("text", "获得 " + coins + " 金币");
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * LIVE_GUARD_MEMBER_RANK / _MONTH_RANK (t_s, t_id): the anchor's guards by coins given (all
     * time, or this month's 30 days): f [GuardRankData], m (the caller's row), t.
     */
    private JsonObject guardRank(ApiServer.Call c, boolean month) {
        Store.User me = c.signedIn();
        Store.User anchor = anchorOf(c);
        Map<Long, Long> given = live.totals(false, month ? c.now - 30 * LiveState.DAY_MS : 0, anchor.id);
        List<Long> ids = new ArrayList<>();
        synchronized (live) {
            for (Map.Entry<Long, Long> g : live.guards.getOrDefault(anchor.id, new java.util.HashMap<>()).entrySet()) {
                if (g.getValue() > c.now) {
                    ids.add(g.getKey());
                }
            }
        }
        ids.sort((a, b) -> Long.compare(given.getOrDefault(b, 0L), given.getOrDefault(a, 0L)));
        JsonArray f = new JsonArray();
        JsonObject reply = new JsonObject();
        for (int i = 0; i < ids.size(); i++) {
            Store.User u = userOf(ids.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("a", u.headurl);
            o.addProperty("n", u.name);
            o.addProperty("p", u.id);
            o.addProperty("b", u.id);
            o.addProperty("s", u.origin);
            o.addProperty("l", u.level);
            o.addProperty("il", guardLevel(anchor.id, u.id)[0]);
            o.addProperty("iy", given.getOrDefault(u.id, 0L));
            o.addProperty("ig", guarded(u.id, c.now));
            o.addProperty("r", i + 1);
            f.add(o);
            if (u.id == me.id) {
                reply.add("m", o);
            }
        }
        reply.add("f", f);
        reply.addProperty("t", "");
        return reply;
    }

    /** A guard's [level, progress, needed] by the coins given to the anchor, as user levels go (level n needs 100 × n). */
    private int[] guardLevel(long anchor, long user) {
        return LiveState.levelOf(live.totals(false, 0, anchor).getOrDefault(user, 0L));
    }

    /** How many anchors the user guards now. */
    private long guarded(long user, long now) {
        synchronized (live) {
            return live.guards.values().stream().filter(g -> g.getOrDefault(user, 0L) > now).count();
        }
    }

    // ---------------------------------------------------------------- tasks

    /** How far the user is with a task, by its type. */
    private long progress(Store.User me, int type, long now) {
        switch (type) {
            case 1:
                return live.purchases.getOrDefault(me.id, 0);
            case 2:
                return live.guards.values().stream().filter(m -> m.containsKey(me.id)).count();
            default:
                return live.totals(true, LiveState.dayStart(now), me.id).values().stream().mapToLong(Long::longValue).sum();
        }
    }

    private static String issue(Object[] task, long now) {
        return (int) task[2] == 2 ? task[0] + "-" + LiveState.dayStart(now) / LiveState.DAY_MS : (String) task[0];
    }

    /** LIVE_USER_TASK_LIST: newbieTasks, dailyTasks (status 1 to do, 2 to draw, -1 drawn), pieceBalance, … */
    private JsonObject tasks(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonArray newbie = new JsonArray();
        JsonArray daily = new JsonArray();
        synchronized (live) {
            for (Object[] t : TASKS) {
                long done = Math.min(progress(me, (int) t[1], c.now), (int) t[4]);
                String issue = issue(t, c.now);
                JsonObject o = new JsonObject();
                o.addProperty("issueNo", issue);
                o.addProperty("type", (int) t[1]);
                o.addProperty("cycleType", (int) t[2]);
                o.addProperty("title", (String) t[3]);
                o.addProperty("desc", t[5] + "碎片");
                o.addProperty("count", done);
                o.addProperty("needCount", (int) t[4]);
                o.addProperty("rewardPiece", (int) t[5]);
                o.addProperty("status", live.taskDraws.contains(me.id + ":" + issue + ":" + t[1]) ? -1 : done >= (int) t[4] ? 2 : 1);
                JsonObject jump = new JsonObject();
                jump.addProperty("type", (String) t[6]);
                jump.addProperty("url", (String) t[7]);
                o.add("jump", jump);
                ((int) t[2] == 1 ? newbie : daily).add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("intro", "完成任务领取碎片，碎片可兑换奖励");
        reply.addProperty("pieceDrawURL", ApiUrls.LIVE_USER_TASK_PIECE_DRAW);
        reply.addProperty("pieceBalance", live.pieces.getOrDefault(me.id, 0L));
        reply.addProperty("piece4draw", 100);
        reply.add("newbieTasks", newbie);
        reply.add("dailyTasks", daily);
        reply.addProperty("neverreceiv", live.taskDraws.stream().noneMatch(k -> k.startsWith(me.id + ":")));
        return reply;
    }

    /** LIVE_USER_TASK_DRAW (issueno, taskTy, cycleTy): credits a finished task's pieces, once. */
    private JsonObject taskDraw(ApiServer.Call c) {
        Store.User me = c.signedIn();
        synchronized (live) {
            for (Object[] t : TASKS) {
                if (issue(t, c.now).equals(c.param("issueno")) && String.valueOf(t[1]).equals(c.param("taskTy"))) {
                    if (progress(me, (int) t[1], c.now) < (int) t[4]) {
                        throw new Store.Refusal(-72, "the task is not finished");
                    }
                    if (!live.taskDraws.add(me.id + ":" + issue(t, c.now) + ":" + t[1])) {
                        throw new Store.Refusal(-73, "the reward is already drawn");
                    }
                    live.pieces.merge(me.id, (long) (int) t[5], Long::sum);
                    return new JsonObject();
                }
            }
        }
        throw new Store.Refusal(-10, "no such task");
    }
}
