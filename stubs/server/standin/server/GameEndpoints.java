package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's room games. Lottery: a normal and a gold box, each with six items
 * (one draw each, at rising prices) and a ten-draw; a draw debits the item's price (coins or
 * package coins; -275 when short, -271 when the price is not the box's), draws each reward from
 * the box's coin prizes by their odds, credits them, adds to the user's luck in that box and
 * answers the rewards, what the box's items held, the balances and the luck; the notice lists the
 * latest draws, the help page the rules and the rank page the biggest winners. Mining: a silver and a gold mine, each a round of ten
 * spots that hide coin prizes drawn by their odds; digging a spot costs the mine's price (in coins,
 * or package coins) unless the user has a free dig left today, credits the prize, and the round
 * starts over once every spot is dug. A dig in a finished round or on a dug spot is refused with
 * -295 (the game reloads), a short balance with -275. The notice lists the latest digs.
 */
final class GameEndpoints {
    /** Answer codes the mining game reads. */
    static final int ROUND_OVER = -295;
    static final int SHORT = -275;
    static final int SPOTS = 10;

    /** A mine: its type, dig price, free digs a day, prizes (coins) and their odds. */
    static final class Mine {
        final String tp;
        final String name;
        final long cost;
        final int freeADay;
        final long[] prizes;
        final int[] odds;
        long roundId = 1;
        /** Each spot's prize once dug (0 while hidden). */
        final long[] dug = new long[SPOTS];
        final LinkedList<JsonObject> records = new LinkedList<>();

        Mine(String tp, String name, long cost, int freeADay, long[] prizes, int[] odds) {
            this.tp = tp;
            this.name = name;
            this.cost = cost;
            this.freeADay = freeADay;
            this.prizes = prizes;
            this.odds = odds;
        }
    }

    static final int PRICE_CHANGED = -271;
    static final String TEN = "10001";
    static final int LUCK_LEN = 200;

    /** A lottery box: its items' prices (item id to coins), prizes (coins) and their odds. */
    static final class Box {
        final String tp;
        final String name;
        final Map<String, Long> prices = new java.util.LinkedHashMap<>();
        final long[] prizes;
        final int[] odds;
        final Map<Long, Integer> luck = new HashMap<>();

        Box(String tp, String name, long unit, long[] prizes, int[] odds) {
            this.tp = tp;
            this.name = name;
            for (int i = 1; i <= 6; i++) {
                prices.put(String.valueOf(i), unit * i);
            }
            prices.put(TEN, unit * 9);
            this.prizes = prizes;
            this.odds = odds;
        }
    }

    private final Box normalBox = new Box("1", "普通宝箱", 10, new long[]{2, 5, 10, 20, 100}, new int[]{35, 30, 20, 12, 3});
    private final Box goldBox = new Box("2", "黄金宝箱", 100, new long[]{20, 50, 100, 200, 1000}, new int[]{35, 30, 20, 12, 3});
    private final LinkedList<JsonObject> lotteryNotices = new LinkedList<>();
    /** Coins each user has won at the lottery (the rank page). */
    private final Map<Long, Long> lotteryWon = new HashMap<>();

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Mine silver = new Mine("s", "白银矿", 2, 1, new long[]{1, 2, 5, 10, 50}, new int[]{40, 30, 18, 10, 2});
    private final Mine gold = new Mine("g", "黄金矿", 20, 0, new long[]{10, 20, 50, 100, 500}, new int[]{40, 30, 18, 10, 2});
    /** Free digs used today, by "user:mine:day". */
    private final Map<String, Integer> freeUsed = new HashMap<>();

    private final RoomSockets sockets;
    /** Each lottery draw is a round of its own (r in the room frames). */
    private long lotteryRound;

    private GameEndpoints(Store store, RoomSockets sockets) {
        this.store = store;
        this.sockets = sockets;
    }

    static void register(ApiServer api, Store store, RoomSockets sockets) {
        GameEndpoints e = new GameEndpoints(store, sockets);
        api.on(ApiUrls.LOTTERY_CONFIG, e::lotteryConfig);
        api.on(ApiUrls.LOTTERY_DRAW, e::lotteryDraw);
        api.on(ApiUrls.LOTTERY_NOTICE, e::lotteryNotice);
        api.context(ApiServer.pathOf(ApiUrls.LOTTERY_HELP), x -> page(x, "宝箱玩法", "<p>普通宝箱每次" + e.normalBox.prices.get("1")
                + "钻石起，黄金宝箱每次" + e.goldBox.prices.get("1") + "钻石起；十连抽按九次计价。开出的钻石即时到账，每次开箱增加幸运值，满"
                + LUCK_LEN + "可兑换奖励。首充后才能参与游戏。</p>"));
        api.context(ApiServer.pathOf(ApiUrls.LOTTERY_RANK), x -> page(x, "宝箱排行", e.lotteryRank()));
        api.on(ApiUrls.GAME_MINING_CONFIG, e::miningConfig);
        api.on(ApiUrls.GAME_MINING_DRAW, e::miningDraw);
        api.on(ApiUrls.GAME_MINING_NOTICE, e::miningNotice);
        api.on(ApiUrls.GAME_MINING_CLOSE, c -> new JsonObject());
    }

    /**
     * LOTTERY_CONFIG (room_id): boxconf {boxconf1, boxconf2: item id to {box_price}}, luckN,
     * luckN_len, free_cntN, show (the gold box), exchange_desc, coin, package_coin.
     */
    private synchronized JsonObject lotteryConfig(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonObject boxes = new JsonObject();
        JsonObject reply = new JsonObject();
        for (Box box : new Box[]{normalBox, goldBox}) {
            JsonObject items = new JsonObject();
            for (Map.Entry<String, Long> price : box.prices.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("box_price", price.getValue());
                items.add(price.getKey(), item);
            }
            boxes.add("boxconf" + box.tp, items);
            reply.addProperty("luck" + box.tp, box.luck.getOrDefault(me.id, 0));
            reply.addProperty("luck" + box.tp + "_len", LUCK_LEN);
            reply.addProperty("free_cnt" + box.tp, 0);
        }
        reply.add("boxconf", boxes);
        reply.addProperty("show", 1);
        reply.addProperty("exchange_desc", "幸运值满" + LUCK_LEN + "可兑换奖励");
        reply.addProperty("coin", me.coin);
        reply.addProperty("package_coin", me.packageCoin);
        return reply;
    }

    /**
     * LOTTERY_DRAW (room_id, box_tp, box_idx, box_price, coin_type): result (the rewards),
     * box_result (what each of the box's six items held), luck1, luck2, coin, package_coin,
     * tot_eq_value (the rewards' worth in coins).
     */
    private synchronized JsonObject lotteryDraw(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Box box = goldBox.tp.equals(c.required("box_tp")) ? goldBox : normalBox;
        String idx = c.required("box_idx");
        Long price = box.prices.get(idx);
        if (price == null || price != c.longParam("box_price")) {
            throw new Store.Refusal(PRICE_CHANGED, "宝箱价格已变，请重新选择");
        }
        boolean packageCoin = "1".equals(c.param("coin_type"));
        JsonArray result = new JsonArray();
        long won = 0;
        synchronized (store) {
            if ((packageCoin ? me.packageCoin : me.coin) < price) {
                throw new Store.Refusal(SHORT, "余额不足");
            }
            if (packageCoin) {
                me.packageCoin -= price;
            } else {
                me.coin -= price;
            }
            for (int n = TEN.equals(idx) ? 10 : 1; n > 0; n--) {
                long prize = drawOf(box.prizes, box.odds);
                won += prize;
                result.add(reward(box, prize));
            }
            me.coin += won;
        }
        lotteryWon.merge(me.id, won, Long::sum);
        box.luck.put(me.id, Math.min(LUCK_LEN, box.luck.getOrDefault(me.id, 0) + (int) (price / 10)));
        JsonArray held = new JsonArray();
        for (String item : box.prices.keySet()) {
            if (!TEN.equals(item)) {
                JsonObject o = item.equals(idx) ? result.get(0).getAsJsonObject().deepCopy() : reward(box, drawOf(box.prizes, box.odds));
                o.addProperty("idx", item);
                held.add(o);
            }
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("n", me.name);
        notice.addProperty("b", Integer.parseInt(box.tp));
        notice.addProperty("w", TEN.equals(idx) ? 10 : 1);
        notice.addProperty("c", String.valueOf(won));
        notice.addProperty("v", String.valueOf(won));
        notice.addProperty("a", "钻石");
        lotteryNotices.addFirst(notice);
        if (lotteryNotices.size() > 20) {
            lotteryNotices.removeLast();
        }
        tellRoom(c, me, box, idx, price, won);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.add("box_result", held);
        reply.addProperty("luck1", normalBox.luck.getOrDefault(me.id, 0));
        reply.addProperty("luck2", goldBox.luck.getOrDefault(me.id, 0));
        reply.addProperty("coin", me.coin);
        reply.addProperty("package_coin", me.packageCoin);
        reply.addProperty("tot_eq_value", won);
        return reply;
    }

    /**
     * A draw in an open room, as the room's game frames carry it (g the box, r the round, i the
     * item): 42 to the drawer, their bet on the item (what the room's game keeps as their stake);
     * 47 to the room, the settlement with c the price and w the coins won, which the open
     * lotteries in the room show as the drawer's avatar over the item drawn.
     */
    private void tellRoom(ApiServer.Call c, Store.User me, Box box, String idx, long price, long won) {
        Store.Room room = store.room(c.longParam("room_id"));
        if (room == null || !room.open) {
            return;
        }
        long round = ++lotteryRound;
        JsonObject bet = new JsonObject();
        bet.addProperty("i", Long.parseLong(idx));
        bet.addProperty("s", price);
        bet.addProperty("v", price);
        bet.addProperty("t", (float) won / price);
        JsonArray bets = new JsonArray();
        bets.add(bet);
        JsonObject betData = roundStats(box, round);
        betData.add("p", bets);
        sockets.sendTo(room, me.id, fromDrawer(me, 42, betData).toString());
        JsonObject settled = roundStats(box, round);
        settled.addProperty("i", Long.parseLong(idx));
        settled.addProperty("c", price);
        settled.addProperty("w", won);
        sockets.relay(room, fromDrawer(me, 47, settled).toString());
    }

    private static JsonObject roundStats(Box box, long round) {
        JsonObject m = new JsonObject();
        m.addProperty("g", Long.parseLong(box.tp));
        m.addProperty("r", round);
        return m;
    }

    /** A room frame from the server about the drawer: m.u is the drawer. */
    private static JsonObject fromDrawer(Store.User me, int type, JsonObject m) {
        m.add("u", RoomSockets.userInfo(me));
        JsonObject frame = RoomSockets.envelope(type, m);
        frame.addProperty("i", me.id);
        frame.addProperty("o", me.origin);
        return frame;
    }

    /** A coin reward as the lottery reads it: rwd_tp 1, rare (the box's top prize), name, count. */
    private static JsonObject reward(Box box, long coins) {
        JsonObject o = new JsonObject();
        o.addProperty("rwd_tp", 1);
        o.addProperty("rare", coins == box.prizes[box.prizes.length - 1] ? 1 : 0);
        o.addProperty("rwd_nm", "钻石");
        o.addProperty("rwd_ig", "");
        o.addProperty("rwd_desc", coins + "钻石");
        o.addProperty("rwd_cnt", String.valueOf(coins));
        return o;
    }

    /** The lottery's winners so far, most coins won first, as an HTML list. */
    private synchronized String lotteryRank() {
        StringBuilder list = new StringBuilder("<ol>");
        lotteryWon.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(20)
                .forEach(w -> list.append("<li>").append(store.user(w.getKey()).name).append(" ").append(w.getValue()).append("钻石</li>"));
        return list.append("</ol>").toString();
    }

    private static void page(com.sun.net.httpserver.HttpExchange x, String title, String body) throws java.io.IOException {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        x.sendResponseHeaders(200, html.length);
        try (java.io.OutputStream out = x.getResponseBody()) {
            out.write(html);
        }
    }

    /** LOTTERY_NOTICE: notice_itv_ts, notices (the latest draws: n name, b box, w draws, c, v, a). */
    private synchronized JsonObject lotteryNotice(ApiServer.Call c) {
        JsonArray notices = new JsonArray();
        lotteryNotices.forEach(notices::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("notice_itv_ts", 30);
        reply.add("notices", notices);
        return reply;
    }

    /** GAME_MINING_CONFIG (room_id): MiningConfig: balance, free digs, prices, both mines' rounds. */
    private synchronized JsonObject miningConfig(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonObject reply = new JsonObject();
        reply.addProperty("coin", me.coin);
        reply.addProperty("package_coin", me.packageCoin);
        reply.addProperty("show_g", 1);
        for (Mine mine : new Mine[]{silver, gold}) {
            reply.addProperty(mine.tp + "_free_cnt", freeLeft(me, mine, c.now));
            reply.addProperty(mine.tp + "_cost", mine.cost);
            reply.addProperty(mine.tp + "_cost_tips", "每次挖" + mine.name + "消耗" + mine.cost + "钻石");
            reply.addProperty(mine.tp + "_free_toast", "今天还可以免费挖" + mine.name + freeLeft(me, mine, c.now) + "次");
            reply.add(mine.tp + "_mine_info", mineInfo(mine));
        }
        return reply;
    }

    /**
     * GAME_MINING_DRAW (mine_tp, mine_idx, round_id, coin_type 0 coins / 1 package coins): the dig;
     * MiningStatus (balance, free digs, draw_item).
     */
    private synchronized JsonObject miningDraw(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Mine mine = gold.tp.equals(c.required("mine_tp")) ? gold : silver;
        int idx = (int) c.longParam("mine_idx");
        if (c.longParam("round_id") != mine.roundId || idx < 0 || idx >= SPOTS || mine.dug[idx] != 0) {
            throw new Store.Refusal(ROUND_OVER, "这一轮已经变了，请重新挖");
        }
        boolean packageCoin = "1".equals(c.param("coin_type"));
        String freeKey = me.id + ":" + mine.tp + ":" + day(c.now);
        if (freeLeft(me, mine, c.now) > 0) {
            freeUsed.merge(freeKey, 1, Integer::sum);
        } else {
            synchronized (store) {
                if ((packageCoin ? me.packageCoin : me.coin) < mine.cost) {
                    throw new Store.Refusal(SHORT, "余额不足");
                }
                if (packageCoin) {
                    me.packageCoin -= mine.cost;
                } else {
                    me.coin -= mine.cost;
                }
            }
        }
        long prize = draw(mine);
        synchronized (store) {
            me.coin += prize;
        }
        mine.dug[idx] = prize;
        JsonObject item = item(mine, idx);
        JsonObject record = new JsonObject();
        record.addProperty("dt", new SimpleDateFormat("HH:mm").format(new Date(c.now)));
        record.addProperty("img", "");
        record.addProperty("gn", "钻石");
        record.addProperty("gid", 1);
        record.addProperty("ua", me.headurl);
        record.addProperty("un", me.name);
        record.addProperty("gc", prize);
        mine.records.addFirst(record);
        if (mine.records.size() > 20) {
            mine.records.removeLast();
        }
        boolean roundOver = true;
        for (long d : mine.dug) {
            roundOver &= d != 0;
        }
        if (roundOver) {
            mine.roundId++;
            java.util.Arrays.fill(mine.dug, 0);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("coin", me.coin);
        reply.addProperty("package_coin", me.packageCoin);
        reply.addProperty("s_free_cnt", freeLeft(me, silver, c.now));
        reply.addProperty("g_free_cnt", freeLeft(me, gold, c.now));
        reply.add("draw_item", item);
        return reply;
    }

    /** GAME_MINING_NOTICE: itv_ts (s between polls), g_records and s_records (latest digs). */
    private synchronized JsonObject miningNotice(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("itv_ts", 30);
        for (Mine mine : new Mine[]{silver, gold}) {
            JsonArray records = new JsonArray();
            mine.records.forEach(records::add);
            reply.add(mine.tp + "_records", records);
        }
        return reply;
    }

    private long draw(Mine mine) {
        return drawOf(mine.prizes, mine.odds);
    }

    /** One of the prizes, drawn by their odds. */
    private long drawOf(long[] prizes, int[] odds) {
        int total = 0;
        for (int w : odds) {
            total += w;
        }
        int r = random.nextInt(total);
        for (int i = 0; i < odds.length; i++) {
            r -= odds[i];
            if (r < 0) {
                return prizes[i];
            }
        }
        return prizes[0];
    }

    private int freeLeft(Store.User user, Mine mine, long now) {
        return Math.max(0, mine.freeADay - freeUsed.getOrDefault(user.id + ":" + mine.tp + ":" + day(now), 0));
    }

    private static String day(long now) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(now));
    }

    private JsonObject mineInfo(Mine mine) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < SPOTS; i++) {
            items.add(item(mine, i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("mine_tp", mine.tp);
        info.addProperty("round_id", mine.roundId);
        info.add("items", items);
        return info;
    }

    /** A spot as MineItem: i, and once dug g (1), n, c (coins), big (the top prize). */
    private static JsonObject item(Mine mine, int idx) {
        JsonObject o = new JsonObject();
        o.addProperty("i", idx);
        long prize = mine.dug[idx];
        o.addProperty("g", prize > 0 ? 1 : 0);
        o.addProperty("n", prize > 0 ? "钻石" : "");
        o.addProperty("c", prize);
        o.addProperty("gi", "");
        o.addProperty("big", prize == mine.prizes[mine.prizes.length - 1] ? 1 : 0);
        return o;
    }
}
