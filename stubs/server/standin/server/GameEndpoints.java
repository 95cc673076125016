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
 * Stands in for the backend's room games. Mining: a silver and a gold mine, each a round of ten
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

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Mine silver = new Mine("s", "白银矿", 2, 1, new long[]{1, 2, 5, 10, 50}, new int[]{40, 30, 18, 10, 2});
    private final Mine gold = new Mine("g", "黄金矿", 20, 0, new long[]{10, 20, 50, 100, 500}, new int[]{40, 30, 18, 10, 2});
    /** Free digs used today, by "user:mine:day". */
    private final Map<String, Integer> freeUsed = new HashMap<>();

    private GameEndpoints(Store store) {
        this.store = store;
    }

    static void register(ApiServer api, Store store) {
        GameEndpoints e = new GameEndpoints(store);
        api.on(ApiUrls.GAME_MINING_CONFIG, e::miningConfig);
        api.on(ApiUrls.GAME_MINING_DRAW, e::miningDraw);
        api.on(ApiUrls.GAME_MINING_NOTICE, e::miningNotice);
        api.on(ApiUrls.GAME_MINING_CLOSE, c -> new JsonObject());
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
        int total = 0;
        for (int w : mine.odds) {
            total += w;
        }
        int r = random.nextInt(total);
        for (int i = 0; i < mine.odds.length; i++) {
            r -= mine.odds[i];
            if (r < 0) {
                return mine.prizes[i];
            }
        }
        return mine.prizes[0];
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
