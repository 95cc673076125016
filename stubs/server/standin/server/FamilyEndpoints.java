package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's families, kept in {@link LiveState}: founding one (one family a
 * user), the family rank by value (the coins its members gave in gifts), its members ranked by
 * this week's gifts with the founder at the head, the anchors its members support, expelling a
 * member (the founder only), and the family's notices.
 */
final class FamilyEndpoints {
    static final int PAGE = 20;

    private final Store store;
    private final LiveState live;

    private FamilyEndpoints(Store store) {
        this.store = store;
        this.live = store.live;
    }

    static void register(ApiServer api, Store store) {
        FamilyEndpoints e = new FamilyEndpoints(store);
        api.on(ApiUrls.FAMILY_CREATE_APPLY, e::apply);
        api.on(ApiUrls.FAMILY_CREATE, e::create);
        api.on(ApiUrls.FAMILY_RANK, e::rank);
        api.on(ApiUrls.FAMILY_MEMBER_WEEK_RANK, e::members);
        api.on(ApiUrls.FAMILY_ANCHOR_SUPPORT, e::anchors);
        api.on(ApiUrls.FAMILY_EXPEL, e::expel);
        api.on(ApiUrls.MESSAGE_FAMILY, e::notices);
    }

    /** A family as the app's family objects read it: fid, n, r avatar (the founder's), b badge, fl level, c value. */
    static JsonObject family(Store store, LiveState.Family family) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", family.id);
        o.addProperty("n", family.name);
        o.addProperty("r", store.user(family.founder).headurl);
        o.addProperty("b", family.badge);
        o.addProperty("fl", family.level());
        o.addProperty("c", family.value);
        return o;
    }

    /** The family the user belongs to, as above, or null. */
    static JsonObject familyOf(Store store, long user) {
        LiveState.Family family = store.live.familyOfUser(user);
        return family == null ? null : family(store, family);
    }

    /** The family whose members gave the anchor the most coins this week, or null. */
    static JsonObject supportFamily(Store store, long anchor, long now) {
        LiveState.Family best = null;
        long most = 0;
        for (Map.Entry<Long, Long> e : store.live.totals(false, LiveState.weekStart(now), anchor).entrySet()) {
            LiveState.Family f = store.live.familyOfUser(e.getKey());
            if (f != null && e.getValue() > most) {
                best = f;
                most = e.getValue();
            }
        }
        return best == null ? null : family(store, best);
    }

    private LiveState.Family familyById(ApiServer.Call c, String key) {
        LiveState.Family family = live.families.get(c.longParam(key));
        if (family == null) {
            throw new Store.Refusal(-64, "no such family");
        }
        return family;
    }

    /** FAMILY_CREATE_APPLY: allowed (err 0) unless the user is in a family already (-60). */
    private JsonObject apply(ApiServer.Call c) {
        if (live.familyOfUser(c.signedIn().id) != null) {
            throw new Store.Refusal(-60, "you already have a family");
        }
        return new JsonObject();
    }

    /** FAMILY_CREATE (n: name, b: badge of 1-2 characters): the new family's id as fid. */
    private JsonObject create(ApiServer.Call c) {
        Store.User me = c.signedIn();
        String name = c.required("n");
        String badge = c.required("b");
        if (badge.length() > 2) {
            throw new Store.Refusal(-10, "the badge has at most two characters");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("fid", live.found(me, name, badge, c.now).id);
        return reply;
    }

    /** FAMILY_RANK: f, the families by value, highest first. */
    private JsonObject rank(ApiServer.Call c) {
        List<LiveState.Family> all;
        synchronized (live) {
            all = new ArrayList<>(live.families.values());
        }
        all.sort((a, b) -> Long.compare(b.value, a.value));
        JsonArray f = new JsonArray();
        for (LiveState.Family family : all) {
            f.add(family(store, family));
        }
        JsonObject reply = new JsonObject();
        reply.add("f", f);
        return reply;
    }

    /** A member row (FamilyMemberData): u, s, p, n, a (through template t), l, f this week's coins. */
    private JsonObject member(Store.User u, long coins) {
        JsonObject o = new JsonObject();
        o.addProperty("u", u.id);
        o.addProperty("s", u.origin);
        o.addProperty("p", u.id);
        o.addProperty("n", u.name);
        o.addProperty("a", u.headurl);
        o.addProperty("t", "a");
        o.addProperty("l", u.level);
        o.addProperty("f", coins);
        return o;
    }

    private static JsonObject templates() {
        JsonObject t = new JsonObject();
        t.addProperty("a", "$");
        return t;
    }

    /**
     * FAMILY_MEMBER_WEEK_RANK (familyid, page, count): m, the members by this week's gifts (the
     * founder, l, heads the first page: m holds the others, or the founder alone), t templates.
     */
    private JsonObject members(ApiServer.Call c) {
        LiveState.Family family = familyById(c, "familyid");
        Map<Long, Long> week = live.totals(false, LiveState.weekStart(c.now), 0);
        List<Long> ids;
        synchronized (live) {
            ids = new ArrayList<>(family.members.keySet());
        }
        ids.remove(family.founder);
        ids.sort((a, b) -> Long.compare(week.getOrDefault(b, 0L), week.getOrDefault(a, 0L)));
        JsonObject reply = new JsonObject();
        if (ids.isEmpty()) {
            ids.add(family.founder);
        } else {
            reply.add("l", member(store.user(family.founder), week.getOrDefault(family.founder, 0L)));
        }
        int page = (int) Math.max(1, c.longParam("page"));
        int count = (int) (c.longParam("count") > 0 ? c.longParam("count") : PAGE);
        JsonArray m = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(ids.size(), page * count); i++) {
            m.add(member(store.user(ids.get(i)), week.getOrDefault(ids.get(i), 0L)));
        }
        reply.add("m", m);
        reply.add("t", templates());
        return reply;
    }

    /** FAMILY_ANCHOR_SUPPORT (familyid): msg, the anchors its members gave gifts to this week, most first (TaskBrief). */
    private JsonObject anchors(ApiServer.Call c) {
        LiveState.Family family = familyById(c, "familyid");
        Map<Long, Long> sums = new java.util.HashMap<>();
        synchronized (live) {
            for (long member : family.members.keySet()) {
                for (Map.Entry<Long, Long> e : live.totals(true, LiveState.weekStart(c.now), member).entrySet()) {
                    sums.merge(e.getKey(), e.getValue(), Long::sum);
                }
            }
        }
        List<Map.Entry<Long, Long>> rows = new ArrayList<>(sums.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray msg = new JsonArray();
        int page = (int) Math.max(1, c.longParam("page"));
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
            Store.User anchor = store.user(rows.get(i).getKey());
            JsonObject o = new JsonObject();
            o.addProperty("n", anchor.name);
            o.addProperty("t", "a");
            o.addProperty("a", anchor.headurl);
            o.addProperty("c", rows.get(i).getValue());
            o.addProperty("p", anchor.id);
            o.addProperty("i", anchor.id);
            o.addProperty("s", anchor.origin);
            o.addProperty("l", store.liveRoomOf(anchor.id) != null);
            msg.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("msg", msg);
        reply.add("t", templates());
        return reply;
    }

    /** FAMILY_EXPEL (user_source, user_id, family_id, source, source_id): the founder expels a member. */
    private JsonObject expel(ApiServer.Call c) {
        Store.User me = c.signedIn();
        LiveState.Family family = familyById(c, "family_id");
        Store.User member = store.user(c.longParam("user_id"));
        if (member == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        live.expel(me, family, member, c.now);
        return new JsonObject();
    }

    /** MESSAGE_FAMILY (page): data, the notices of the caller's family, newest first ({cont, time}). */
    private JsonObject notices(ApiServer.Call c) {
        LiveState.Family family = live.familyOfUser(c.signedIn().id);
        JsonArray data = new JsonArray();
        if (family != null) {
            synchronized (live) {
                int page = (int) Math.max(1, c.longParam("page"));
                for (int i = family.notices.size() - 1 - (page - 1) * PAGE; i >= 0 && i >= family.notices.size() - page * PAGE; i--) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cont", family.notices.get(i)[0]);
                    o.addProperty("time", Long.parseLong(family.notices.get(i)[1]));
                    data.add(o);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}
