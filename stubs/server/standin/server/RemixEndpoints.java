package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's app-side account extras: binding a phone number (and its status),
 * finding users, the blacklist (add, remove, list) and feedback (printed). Users and their
 * blacklists live in the {@link Store}.
 */
final class RemixEndpoints {
    private final Store store;
    private final Endpoints users;

    private RemixEndpoints(Store store, Endpoints users) {
        this.store = store;
        this.users = users;
    }

    static void register(ApiServer api, Store store, Endpoints users) {
        RemixEndpoints e = new RemixEndpoints(store, users);
        api.on(ApiUrls.MOBILE_PHONE_BIND_STATUS, e::bindStatus);
        api.on(ApiUrls.MOBILE_PHONE_BIND, e::bindPhone);
        api.on(ApiUrls.SEARCH_USER, e::search);
        api.on(ApiUrls.BLACKLIST, e::blacklist);
        api.on(ApiUrls.BLACKLIST_ADD, c -> e.block(c, true));
        api.on(ApiUrls.BLACKLIST_DELETE, c -> e.block(c, false));
        api.on(ApiUrls.FEEDBACK, e::feedback);
    }

    /** MOBILE_PHONE_BIND_STATUS: code 0 and phone when bound, code 1 when not. */
    private JsonObject bindStatus(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", me.phone != null ? 0 : 1);
        if (me.phone != null) {
            reply.addProperty("phone", me.phone);
        }
        return reply;
    }

    /** MOBILE_PHONE_BIND (phone_number, ident_code from GET_CODE with source "bind"). */
    private JsonObject bindPhone(ApiServer.Call c) {
        store.bindPhone(c.signedIn(), c.required("phone_number"), c.required("ident_code"), c.now);
        return new JsonObject();
    }

    /** SEARCH_USER (key: part of a name, or an id): users. */
    private JsonObject search(ApiServer.Call c) {
        JsonArray found = new JsonArray();
        for (Store.User user : store.searchUsers(c.required("key"))) {
            found.add(users.user(user, c.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("users", found);
        return reply;
    }

    /** BLACKLIST: the users the caller blocked, as users. */
    private synchronized JsonObject blacklist(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonArray list = new JsonArray();
        for (long id : store.blacklists.getOrDefault(me.id, new LinkedHashSet<>())) {
            Store.User blocked = store.user(id);
            if (blocked != null) {
                list.add(users.user(blocked, me));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("users", list);
        return reply;
    }

    /** BLACKLIST_ADD / BLACKLIST_DELETE (%s = platform id; f_source, f_uid): blocking also unfollows. */
    private synchronized JsonObject block(ApiServer.Call c, boolean add) {
        Store.User me = c.signedIn();
        Store.User other = store.user(c.longParam("f_source"), c.longParam("f_uid"));
        if (other == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        if (other.id == me.id) {
            throw new Store.Refusal(-7, "you cannot block yourself");
        }
        Set<Long> mine = store.blacklists.computeIfAbsent(me.id, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (add) {
            mine.add(other.id);
            store.unfollow(me, other);
        } else {
            mine.remove(other.id);
        }
        return new JsonObject();
    }

    /** FEEDBACK (content, contact, version): printed as a [feedback] line. */
    private JsonObject feedback(ApiServer.Call c) {
        String content = c.required("content").trim();
        if (content.isEmpty()) {
            throw new Store.Refusal(-10, "the feedback is empty");
        }
        System.out.println("[feedback] from " + (c.user != null ? "user " + c.user.id : "a guest")
                + (c.param("contact") != null ? " (" + c.param("contact") + ")" : "") + ": " + content);
        return new JsonObject();
    }
}
