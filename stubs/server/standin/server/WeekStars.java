package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The week's ranks in live rooms, moved by the gifts {@link GiftRules} passes on: each open room
 * whose anchor's place among the week's receivers (LiveState, as LIVE_RANK_SEND_WEEK ranks them)
 * moved hears it (57, m.r). A week-star gift ({@code store.weekStarGifts}) given to a room's
 * anchor tells the room the anchor's place among that gift's receivers this week (59: m.i the
 * gift, m.r the place, m.w the week-star page, m.g the gift's picture), and a place that rose is
 * hinted (58: m.m the words, m.t how long they show, ms). The week-star page lists a gift's
 * receivers this week (gift_id).
 */
final class WeekStars {
    static final int WEEK_RANK = 57;
    static final int HINT = 58;
    static final int GIFT_RANK = 59;
    static final String PAGE = "/live/week_star";
    static final String GIFT_PICTURE = "/files/week_star_gift.png";

    private WeekStars() {
    }

    /** Serves the week-star page and the gifts' picture at base. */
    static void register(ApiServer api, Store store, String base) {
        store.weekStarBase = base;
        byte[] picture = StartEndpoints.placeholderImage();
        api.context(GIFT_PICTURE, x -> Http.sendFile(x, "image/png", picture));
        api.context(PAGE, x -> {
            Store.Gift gift = store.gifts.get(Http.longParam(Http.parseQuery(x.getRequestURI().getRawQuery()), "gift_id"));
            StringBuilder list = new StringBuilder("<ol>");
            if (gift != null) {
                for (Map.Entry<Long, Long> row : giftRank(store, gift.id, System.currentTimeMillis())) {
                    list.append("<li>").append(store.user(Store.ORIGIN, row.getKey()).name).append(" ").append(row.getValue()).append("</li>");
                }
            }
            String title = "周星 " + (gift == null ? "" : gift.name);
            Http.sendFile(x, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1>" + list + "</ol></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** After a paid gift of coins to receiver in room (already recorded in LiveState). */
    static void onGift(RoomSockets sockets, Store store, Store.Room room, Store.User receiver, Store.Gift gift, long coins) {
        long now = System.currentTimeMillis();
        synchronized (store.weekStarGiven) {
            List<Long> week = ranked(new ArrayList<>(store.live.totals(true, LiveState.weekStart(now), 0).entrySet()));
            for (Store.Room open : store.openLiveRooms()) {
                int place = week.indexOf(open.anchorId) + 1;
                Integer told = store.weekRanksTold.put(open.anchorId, place);
                if (place > 0 && (told == null || told != place)) {
                    JsonObject m = new JsonObject();
                    m.addProperty("r", place);
                    sockets.relay(open, RoomSockets.envelope(WEEK_RANK, m).toString());
                }
            }
            if (!store.weekStarGifts.contains(gift.id) || receiver.id != room.anchorId) {
                return;
            }
            store.weekStarGiven.add(new long[]{gift.id, receiver.id, coins, now});
            int place = ranked(giftRank(store, gift.id, now)).indexOf(receiver.id) + 1;
            JsonObject m = new JsonObject();
            m.addProperty("i", gift.id);
            m.addProperty("r", place);
            m.addProperty("w", store.weekStarBase + PAGE + "?gift_id=" + gift.id);
            m.addProperty("g", store.weekStarBase + GIFT_PICTURE);
            sockets.relay(room, RoomSockets.envelope(GIFT_RANK, m).toString());
            Integer was = store.weekStarPlaces.put(gift.id + ":" + receiver.id, place);
            if (was == null || place < was) {
                JsonObject hint = new JsonObject();
                hint.addProperty("m", "<b>" + place + "</b> " + (was == null ? "上榜" : "升" + (was - place) + "名"));
                hint.addProperty("t", 3000);
                sockets.relay(room, RoomSockets.envelope(HINT, hint).toString());
            }
        }
    }

    /** The receivers of the gift this week with its coins they got, most first. */
    private static List<Map.Entry<Long, Long>> giftRank(Store store, long giftId, long now) {
        Map<Long, Long> sums = new HashMap<>();
        synchronized (store.weekStarGiven) {
            for (long[] given : store.weekStarGiven) {
                if (given[0] == giftId && given[3] >= LiveState.weekStart(now)) {
                    sums.merge(given[1], given[2], Long::sum);
                }
            }
        }
        List<Map.Entry<Long, Long>> rows = new ArrayList<>(sums.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return rows;
    }

    /** The users of rows, most coins first. */
    private static List<Long> ranked(List<Map.Entry<Long, Long>> rows) {
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Long> users = new ArrayList<>();
        for (Map.Entry<Long, Long> row : rows) {
            users.add(row.getKey());
        }
        return users;
    }
}
