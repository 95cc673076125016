package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's withdrawal-record endpoint: a user's withdrawals and exchanges
 * (kept in {@link Records}), paged newest first, with the notice shown above the list.
 */
public final class PayEndpoints {
    static final int PAGE = 20;

    /** One withdrawal ("withdraw") or exchange ("exchange") of a user. */
    public static final class Record {
        public final long userId;
        public final String type;
        public final String money;
        public final String time;
        public final int status;
        public final String result;

        public Record(long userId, String type, String money, String time, int status, String result) {
            this.userId = userId;
            this.type = type;
            this.money = money;
            this.time = time;
            this.status = status;
            this.result = result;
        }
    }

    /** The records, oldest first, and the notice shown above the record lists ("" for none). */
    public static final class Records {
        private final List<Record> records = new ArrayList<>();
        public volatile String notice = "";
        public volatile String noticeUrl = "";

        public synchronized void add(Record record) {
            records.add(record);
        }

        synchronized List<Record> of(long userId, String type) {
            List<Record> list = new ArrayList<>();
            for (int i = records.size() - 1; i >= 0; i--) {
                Record r = records.get(i);
                if (r.userId == userId && r.type.equals(type)) {
                    list.add(r);
                }
            }
            return list;
        }
    }

    private final Records records;

    private PayEndpoints(Records records) {
        this.records = records;
    }

    static void register(ApiServer api, Records records) {
        PayEndpoints e = new PayEndpoints(records);
        api.on(ApiUrls.WITHDRAW_RECORD, e::withdrawRecord);
    }

    /** WITHDRAW_RECORD (type = withdraw|exchange, page from 1): data, msg, info_url. */
    private JsonObject withdrawRecord(ApiServer.Call c) {
        Store.User user = c.signedIn();
        String type = c.required("type");
        if (!type.equals("withdraw") && !type.equals("exchange")) {
            throw new Store.Refusal(-10, "bad type " + type);
        }
        List<Record> all = records.of(user.id, type);
        int page = (int) Math.max(1, c.longParam("page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            Record r = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("money", r.money);
            o.addProperty("withdraw_time", r.time);
            o.addProperty("status", r.status);
            o.addProperty("result", r.result);
            data.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("msg", records.notice);
        reply.addProperty("info_url", records.noticeUrl);
        return reply;
    }
}
