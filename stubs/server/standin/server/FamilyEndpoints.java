package standin.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's family creation: whether the signed-in user may found a family (one
 * family a user), and founding it with a name and a two-character badge. Families live here.
 */
final class FamilyEndpoints {
    /** A founded family: id, name, badge, founder. */
    static final class Family {
        final long id;
        final String name;
        final String badge;
        final long founder;

        Family(long id, String name, String badge, long founder) {
            this.id = id;
            this.name = name;
            this.badge = badge;
            this.founder = founder;
        }
    }

    private final Map<Long, Family> byFounder = new HashMap<>();
    private long nextId = 1;

    static void register(ApiServer api) {
        FamilyEndpoints e = new FamilyEndpoints();
        api.on(ApiUrls.FAMILY_CREATE_APPLY, e::apply);
        api.on(ApiUrls.FAMILY_CREATE, e::create);
    }

    /** FAMILY_CREATE_APPLY: allowed (err 0) unless the user already founded a family (-60). */
    private synchronized JsonObject apply(ApiServer.Call c) {
        if (byFounder.containsKey(c.signedIn().id)) {
            throw new Store.Refusal(-60, "you already have a family");
        }
        return new JsonObject();
    }

    /** FAMILY_CREATE (n: name, b: badge of 1-2 characters): the new family's id as fid. */
    private synchronized JsonObject create(ApiServer.Call c) {
        Store.User me = c.signedIn();
        apply(c);
        String name = c.required("n");
        String badge = c.required("b");
        if (badge.length() > 2) {
            throw new Store.Refusal(-10, "the badge has at most two characters");
        }
        for (Family family : byFounder.values()) {
            if (family.name.equals(name)) {
                throw new Store.Refusal(-61, "that family name is taken");
            }
        }
        Family family = new Family(nextId++, name, badge, me.id);
        byFounder.put(me.id, family);
        JsonObject reply = new JsonObject();
        reply.addProperty("fid", family.id);
        return reply;
    }
}
