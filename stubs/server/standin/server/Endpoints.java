package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's account, user, wallet, app-setting and room-address endpoints: SMS
 * codes and the sign-ins built on them, password sign-in, sessions, user pages and profile edits,
 * follows, balance, review state, launch tab, domain config, and the room socket addresses. Each
 * reply carries the keys the app's callers read (see each method).
 */
final class Endpoints {
    /** The extra fields' icon (the placeholder picture). */
    static final String EXTRA_ICON = "/files/extra_icon.png";
    private final Store store;
    private final StandInServer server;

    private Endpoints(Store store, StandInServer server) {
        this.store = store;
        this.server = server;
    }

    static void register(ApiServer api, Store store, StandInServer server) {
        Endpoints e = new Endpoints(store, server);
        byte[] icon = StartEndpoints.placeholderImage();
        api.context(EXTRA_ICON, x -> Http.sendFile(x, "image/png", icon));
        FeedEndpoints.register(api, store, server.feeds(), e::user, server.uploads());
        PayEndpoints.register(api, server.payRecords());
        NewcomerOffer.register(api);
        UploadEndpoints.register(api, server.uploads());
        // account and session
        api.on(ApiUrls.GET_CODE, e::getCode);
        api.on(ApiUrls.MOBILE_CODE_SIGNIN, e::codeSignIn);
        api.on(ApiUrls.MOBILE_FORGET_PWD, e::resetPassword);
        api.on(ApiUrls.MOBILE_SIGNIN, e::passwordSignIn);
        api.on(ApiUrls.SIGNIN, e::snsSignIn);
        api.on(ApiUrls.LOGOUT, e::logout);
        api.on(ApiUrls.ACCOUNT_SWITCH, e::switchAccount);
        // users
        api.on(ApiUrls.USER_INFO, e::userInfo);
        api.on(ApiUrls.USER_INFO_CONF, e::editConfig);
        api.on(ApiUrls.USER_EDIT, e::edit);
        api.on(ApiUrls.USER_FOLLOW_NEW, e::follow);
        api.on(ApiUrls.USER_UNFOLLOW_NEW, e::unfollow);
        api.on(ApiUrls.USER_FOLLOW_LIST, c -> e.userList(c, true));
        api.on(ApiUrls.USER_FOLLOWED_LIST, c -> e.userList(c, false));
        // wallet
        api.on(ApiUrls.GET_BALANCE, e::balance);
        // app settings
        api.on(ApiUrls.REVIEW_CHECK, e::reviewCheck);
        api.on(ApiUrls.APP_LAUNCH_TAB, e::launchTab);
        api.on(ApiUrls.DOMAIN_CONF, e::domainConfig);
        api.on(ApiUrls.LIVE_CONFIG, e::liveConfig);
        // room sockets
        api.on(ApiUrls.LIVE_ROOM_CREATE, e::createRoom);
        api.on(ApiUrls.LIVE_ROOM_SOURCE, e::roomSource);
        api.on(ApiUrls.LIVE_ROOM_ONE_VS_ONE, e::oneVsOneRoom);
        // phone bind, search, blacklist, feedback
        RemixEndpoints.register(api, store, e);
        FamilyEndpoints.register(api, store);
        StartEndpoints.register(api, store, server, e);
        VideoEndpoints.register(api, store, e::user, server.uploads());
        MessageEndpoints.register(api, store, server.feeds(), e::user);
        AnchorEndpoints.register(api, store, e, server.sockets(), server.httpBase(), server.uploads());
        LiveFeatureEndpoints.register(api, store, e);
        OneVsOneEndpoints.register(api, store, e, server.uploads());
        LiveEndpoints.register(api, store, server, e);
        WeekStars.register(api, store, server.httpBase());
    }

    // ---------------------------------------------------------------- account and session

    /** GET_CODE (phone_number, source "codesign"|"retrieve"|"bind"): sends a code; {} */
    private JsonObject getCode(ApiServer.Call c) {
        String phone = c.required("phone_number");
        String code = store.issueCode(phone, c.required("source"), c.now);
        // The code is only printed to this server's console, where the real backend texts it to
        // the phone, so a tester reads it from the log to finish a code sign-in, password reset or
        // phone bind.
        System.out.println("[sms] to " + phone + ": your code is " + code);
        return new JsonObject();
    }

    /** MOBILE_CODE_SIGNIN (phone_number, ident_code): user, token, usersig, isnewid, isnew. */
    private JsonObject codeSignIn(ApiServer.Call c) {
        Object[] result = store.signInByCode(c.required("phone_number"), c.required("ident_code"), c.now);
        return signedIn((Store.User) result[0], (Boolean) result[1]);
    }

    /** MOBILE_FORGET_PWD (phone_number, ident_code, password = MD5): signs in like a code sign-in. */
    private JsonObject resetPassword(ApiServer.Call c) {
        return signedIn(store.resetPassword(c.required("phone_number"), c.required("ident_code"), c.required("password"), c.now), false);
    }

    /** MOBILE_SIGNIN (phone_number, password = MD5). */
    private JsonObject passwordSignIn(ApiServer.Call c) {
        return signedIn(store.signInByPassword(c.required("phone_number"), c.required("password")), false);
    }

    /** SIGNIN (token, sns, openid, expires): a third-party account's sign-in, like the others. */
    private JsonObject snsSignIn(ApiServer.Call c) {
        Object[] result = store.signInBySns(c.required("sns"), c.required("openid"), c.required("token"), c.now);
        return signedIn((Store.User) result[0], (Boolean) result[1]);
    }

    private JsonObject signedIn(Store.User user, boolean isNew) {
        Store.Session session = store.openSession(user);
        JsonObject reply = new JsonObject();
        reply.add("user", user(user, user));
        reply.addProperty("token", session.token);
        reply.addProperty("usersig", session.userSig);
        reply.addProperty("isnewid", isNew ? 1 : 0);
        reply.addProperty("isnew", isNew);
        return reply;
    }

    /** LOGOUT: ends the caller's session. */
    private JsonObject logout(ApiServer.Call c) {
        c.signedIn();
        store.closeSession(c.session.token);
        return new JsonObject();
    }

    /**
     * ACCOUNT_SWITCH (ntoken, nsource, nsource_id of a saved account): both sessions are renewed;
     * nrenew_token / renew_token / usersig. A saved token that no longer opens that account: -407.
     */
    private JsonObject switchAccount(ApiServer.Call c) {
        Store.Session target = store.session(c.required("ntoken"));
        Store.User user = target == null ? null : store.user(target.userId);
        if (user == null || user.origin != c.longParam("nsource") || user.id != c.longParam("nsource_id")) {
            throw new Store.Refusal(-407, "this account has signed out, please sign in again");
        }
        JsonObject reply = new JsonObject();
        if (c.user != null) {
            store.closeSession(c.session.token);
            reply.addProperty("renew_token", store.openSession(c.user).token);
        }
        store.closeSession(target.token);
        Store.Session renewed = store.openSession(user);
        reply.addProperty("nrenew_token", renewed.token);
        reply.addProperty("usersig", renewed.userSig);
        return reply;
    }

    // ---------------------------------------------------------------- users

    /** USER_INFO (%s = platform id): user, extra (profile fields), gallery, stream (live room if on air). */
    private JsonObject userInfo(ApiServer.Call c) {
        Store.User user = store.user(parseId(c.pathArgs.get(0)));
        if (user == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        JsonObject reply = new JsonObject();
        reply.add("user", user(user, c.user));
        reply.add("extra", extra(user));
        reply.add("gallery", store.videos.gallery(user.id));
        JsonArray stream = new JsonArray();
        Store.Room room = store.liveRoomOf(user.id);
        if (room != null) {
            stream.add(live(room, c.user));
        }
        reply.add("stream", stream);
        return reply;
    }

    /** USER_INFO_CONF (conf_ver): the profile editor's extra fields (each option with the values it offers, select), conf_ver and ls. */
    private JsonObject editConfig(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        JsonArray items = new JsonArray();
        for (Store.ExtraField field : store.extraFields) {
            JsonObject item = new JsonObject();
            item.addProperty("pid", field.pid);
            item.addProperty("name", field.name);
            item.addProperty("ty", field.ty);
            JsonArray options = new JsonArray();
            for (Map.Entry<String, String> o : field.options.entrySet()) {
                JsonObject option = new JsonObject();
                option.addProperty("id", o.getKey());
                option.addProperty("name", o.getValue());
                JsonArray select = new JsonArray();
                field.choices.getOrDefault(o.getKey(), new ArrayList<>()).forEach(select::add);
                option.add("select", select);
                options.add(option);
            }
            item.add("items", options);
            items.add(item);
        }
        JsonObject group = new JsonObject();
        group.addProperty("n", 2);
        group.addProperty("field", store.extraFieldsTitle);
        group.add("items", items);
        JsonArray ls = new JsonArray();
        ls.add(group);
        reply.addProperty("conf_ver", store.extraFieldsVersion);
        reply.add("ls", ls);
        return reply;
    }

    /** USER_EDIT: one or more of name, headurl, gender, birthday, location, intro, or extra = {"pid", "select": [{"id", "v"}]}. */
    private JsonObject edit(ApiServer.Call c) {
        Store.User user = c.signedIn();
        boolean changed = false;
        for (String field : new String[]{"name", "headurl", "gender", "birthday", "location", "intro"}) {
            String value = c.param(field);
            if (value != null) {
                store.edit(user, field, value);
                changed = true;
            }
        }
        String extra = c.param("extra");
        if (extra != null) {
            JsonObject o;
            try {
                o = JsonParser.parseString(extra).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Store.Refusal(-10, "extra is not a JSON object");
            }
            List<String[]> chosen = new ArrayList<>();
            if (o.has("select")) {
                for (JsonElement s : o.getAsJsonArray("select")) {
                    JsonObject v = s.getAsJsonObject();
                    chosen.add(new String[]{v.get("id").getAsString(), v.has("v") ? v.get("v").getAsString() : ""});
                }
            }
            store.editExtra(user, o.get("pid").getAsString(), chosen);
            changed = true;
        }
        if (!changed) {
            throw new Store.Refusal(-10, "nothing to change");
        }
        JsonObject reply = new JsonObject();
        reply.add("user", user(user, user));
        return reply;
    }

    /** USER_FOLLOW_NEW (f_source, f_uid). */
    private JsonObject follow(ApiServer.Call c) {
        store.follow(c.signedIn(), target(c.longParam("f_source"), c.longParam("f_uid")));
        return new JsonObject();
    }

    /** USER_UNFOLLOW_NEW (unf_source, unf_uid). */
    private JsonObject unfollow(ApiServer.Call c) {
        store.unfollow(c.signedIn(), target(c.longParam("unf_source"), c.longParam("unf_uid")));
        return new JsonObject();
    }

    private Store.User target(long origin, long id) {
        Store.User user = store.user(origin, id);
        if (user == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        return user;
    }

    /** USER_FOLLOW_LIST / USER_FOLLOWED_LIST (%s = platform id; page from 1, count): data. */
    private JsonObject userList(ApiServer.Call c, boolean followsOf) {
        long id = parseId(c.pathArgs.get(0));
        if (store.user(id) == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        List<Store.User> all = followsOf ? store.followingOf(id) : store.followersOf(id);
        int page = (int) Math.max(1, c.longParam("page"));
        int count = (int) (c.longParam("count") > 0 ? c.longParam("count") : 20);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            data.add(user(all.get(i), c.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", all.size());
        return reply;
    }

    // ---------------------------------------------------------------- wallet

    /** GET_BALANCE: coin, package_coin. */
    private JsonObject balance(ApiServer.Call c) {
        Store.User user = c.signedIn();
        JsonObject reply = new JsonObject();
        reply.addProperty("coin", user.coin);
        reply.addProperty("package_coin", user.packageCoin);
        return reply;
    }

    // ---------------------------------------------------------------- app settings

    /** REVIEW_CHECK (version_code): review (1 while that version is under review), show1v1. */
    private JsonObject reviewCheck(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("review", store.reviewVersions.contains((int) c.longParam("version_code")) ? 1 : 0);
        reply.addProperty("show1v1", store.showOneVsOne ? 1 : 0);
        return reply;
    }

    /** APP_LAUNCH_TAB: idx, audio_list_show, order (a JSON array of tab values), tabBg. */
    private JsonObject launchTab(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("idx", store.launchTabIndex);
        reply.addProperty("audio_list_show", store.launchAudioListShow);
        reply.add("order", JsonParser.parseString(store.launchTabOrder));
        reply.addProperty("tabBg", store.launchTabBg);
        return reply;
    }

    /** DOMAIN_CONF: domain {api, live, pay, static, upload}, all this server. */
    private JsonObject domainConfig(ApiServer.Call c) {
        JsonObject domain = new JsonObject();
        for (String key : new String[]{"api", "live", "pay", "static", "upload"}) {
            domain.addProperty(key, server.httpBase());
        }
        JsonObject reply = new JsonObject();
        reply.add("domain", domain);
        return reply;
    }

    /**
     * LIVE_CONFIG: the live config ConfigManager caches, gift config included: all_gift_data (by
     * id; cb on those sent in numbers), gift_categories / audio_gift_categories (tabs with the ids
     * of their gifts), video_gift and one_gift, send_gift_count, barrage, first_charge (the caller
     * never topped up).
     */
    private JsonObject liveConfig(ApiServer.Call c) {
        JsonObject all = new JsonObject();
        JsonArray list = new JsonArray();
        for (Store.Gift gift : store.gifts.values()) {
            JsonObject g = new JsonObject();
            g.addProperty("gd", gift.id);
            g.addProperty("gn", gift.name);
            g.addProperty("pr", gift.price);
            g.addProperty("s", gift.type);
            g.addProperty("classify_id", gift.category);
            g.addProperty("cb", gift.combo);
            all.add(String.valueOf(gift.id), g);
            list.add(g);
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<Long, String> category : store.giftCategories.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", category.getKey());
            o.addProperty("name", category.getValue());
            JsonArray order = new JsonArray();
            for (Store.Gift gift : store.gifts.values()) {
                if (gift.category == category.getKey()) {
                    order.add(gift.id);
                }
            }
            o.add("order", order);
            categories.add(o);
        }
        JsonArray counts = new JsonArray();
        for (int n : store.giftCounts) {
            JsonObject o = new JsonObject();
            o.addProperty("type", 0);
            o.addProperty("count", String.valueOf(n));
            o.addProperty("desc", String.valueOf(n));
            counts.add(o);
        }
        JsonArray barrages = new JsonArray();
        for (Store.Barrage barrage : store.barrages) {
            JsonObject o = new JsonObject();
            o.addProperty("type", barrage.type);
            o.addProperty("n", barrage.name);
            o.addProperty("p", barrage.price);
            o.addProperty("hint", barrage.hint);
            barrages.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("all_gift_data", all);
        reply.add("gift_categories", categories);
        reply.add("audio_gift_categories", categories.deepCopy());
        reply.add("video_gift", list);
        reply.add("one_gift", list.deepCopy());
        reply.add("send_gift_count", counts);
        reply.add("barrage", barrages);
        reply.add("red_envelopes", RedEnvelopes.config());
        reply.add("express_effect", VoiceEndpoints.emojis(server.httpBase()));
        reply.add("scene_ani", new JsonObject()); // no scene animations to download
        reply.addProperty("first_charge", c.user != null && !c.user.recharged);
        return reply;
    }

    // ---------------------------------------------------------------- room sockets

    /** LIVE_ROOM_CREATE (userID, streamID, filter): the anchor's room and its socket address. */
    private JsonObject createRoom(ApiServer.Call c) {
        Store.User anchor = c.signedIn();
        if (c.longParam("userID") != anchor.id) {
            throw new Store.Refusal(-50, "you can only open your own room");
        }
        Store.Room room = store.openLiveRoom(anchor, c.required("streamID"), c.now);
        return room(room, c.user);
    }

    /** LIVE_ROOM_SOURCE (room_id, room_type, anchorid, anchorsource …): the room's socket address. */
    private JsonObject roomSource(ApiServer.Call c) {
        Store.Room room = store.room(c.longParam("room_id"));
        if (room == null || !room.kind.equals("live")) {
            throw new Store.Refusal(-50, "no such room");
        }
        return room(room, c.user);
    }

    /** LIVE_ROOM_ONE_VS_ONE (room_id, chat_type): the call room's address and its anchor_info. */
    private JsonObject oneVsOneRoom(ApiServer.Call c) {
        Store.User caller = c.signedIn();
        Store.Room room = store.room(c.longParam("room_id"));
        if (room == null || !room.kind.equals("1v1")) {
            throw new Store.Refusal(-50, "no such room");
        }
        JsonObject reply = room(room, caller);
        Store.User anchor = store.user(room.anchorId);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", anchor.id);
        info.addProperty("source", anchor.origin);
        info.addProperty("name", anchor.name);
        info.addProperty("avatar", anchor.headurl);
        reply.add("anchor_info", info);
        return reply;
    }

    /** The LiveRoom the app parses: roomID, srvIP, room_status {status: 1 on air, 0 ended}, sys_msg, balance. */
    JsonObject room(Store.Room room, Store.User viewer) {
        JsonObject reply = new JsonObject();
        reply.addProperty("roomID", room.id);
        reply.addProperty("srvIP", server.socketAddress());
        JsonObject status = new JsonObject();
        status.addProperty("status", room.open ? 1 : 0);
        reply.add("room_status", status);
        // The room's notice, shown in the chat as the first (system) row.
        reply.addProperty("sys_msg", store.liveNotice(store.user(room.anchorId)));
        JsonArray livetab = LiveEndpoints.liveTabs();
        NewcomerOffer.addTo(livetab, viewer, server.httpBase());
        reply.add("livetab", livetab);
        reply.add("template", LiveEndpoints.templates());
        AnchorEndpoints.addAudioInfo(store, room, reply);
        if (viewer != null) {
            reply.addProperty("balance", viewer.coin);
            reply.addProperty("package_coin", viewer.packageCoin);
        }
        return reply;
    }

    // ---------------------------------------------------------------- replies

    /** A user as the app's User model reads it, seen by viewer (is_follow / is_followed / is_block). */
    JsonObject user(Store.User user, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("platform_id", user.id);
        o.addProperty("origin", user.origin);
        o.addProperty("origin_id", user.id);
        o.addProperty("nick_id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("headurl", user.headurl);
        o.addProperty("avatar", user.headurl);
        o.addProperty("gender", user.gender);
        o.addProperty("age", age(user.birthday));
        o.addProperty("birthday", user.birthday);
        o.addProperty("location", user.location);
        o.addProperty("intro", user.intro);
        o.addProperty("level", user.level);
        o.addProperty("level_anchor", user.levelAnchor);
        o.addProperty("follow_count", store.followingOf(user.id).size());
        o.addProperty("followed_count", store.followersOf(user.id).size());
        o.addProperty("is_follow", viewer != null && store.follows(viewer.id, user.id));
        o.addProperty("is_followed", viewer != null && store.follows(user.id, viewer.id));
        o.addProperty("is_block", viewer != null && store.blacklists.getOrDefault(viewer.id, java.util.Set.of()).contains(user.id));
        o.addProperty("isliving", store.liveRoomOf(user.id) != null);
        o.addProperty("register_at", user.registerAt / 1000);
        o.addProperty("bound_ph", user.phone != null ? 1 : 0);
        o.addProperty("is_youngboys", store.adolescentPasswords.containsKey(user.id) ? 1 : 0);
        o.add("family_info", FamilyEndpoints.familyOf(store, user.id));
        return o;
    }

    /** The user's profile fields in the editor's group 2 (the app shows its values as labels): [{n, field, items: [{pid, name, ty, v: [{id, v}], icon, color, fcolor}]}]. */
    private JsonArray extra(Store.User user) {
        JsonArray items = new JsonArray();
        for (Store.ExtraField field : store.extraFields) {
            JsonObject item = new JsonObject();
            item.addProperty("pid", field.pid);
            item.addProperty("name", field.name);
            item.addProperty("ty", field.ty);
            JsonArray values = new JsonArray();
            for (String[] chosen : user.extra.getOrDefault(field.pid, new ArrayList<>())) {
                JsonObject v = new JsonObject();
                v.addProperty("id", chosen[0]);
                v.addProperty("v", chosen[1].isEmpty() ? field.options.get(chosen[0]) : chosen[1]);
                values.add(v);
            }
            item.add("v", values);
            item.addProperty("icon", server.httpBase() + EXTRA_ICON);
            item.addProperty("color", "#FFE3EC");
            item.addProperty("fcolor", "#C2185B");
            items.add(item);
        }
        JsonObject group = new JsonObject();
        group.addProperty("n", 2);
        group.addProperty("field", store.extraFieldsTitle);
        group.add("items", items);
        JsonArray list = new JsonArray();
        list.add(group);
        return list;
    }

    /** A live room as a video item of the lists (CommonVideo). */
    private JsonObject live(Store.Room room, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("room_id", room.id);
        o.addProperty("room_type", 1);
        o.addProperty("stream_id", room.streamId);
        o.addProperty("status", room.open ? 1 : 0);
        o.add("author", user(store.user(room.anchorId), viewer));
        return o;
    }

    private static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (DateTimeParseException | NullPointerException e) {
            return 0;
        }
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Store.Refusal(-10, "bad id " + s);
        }
    }
}
