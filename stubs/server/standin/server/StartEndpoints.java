/*
 * Wires this object's handlers onto the ApiServer in register, which also sets the Store's default
 * avatar URL from the running server's base. The handlers share the Store: adolescent passwords
 * are changed under the Store's own monitor, and follows go through its synchronized methods.
 * Per-user switches and bound push tokens live in maps of this object, guarded by its monitor.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's start, settings and push endpoints: the launch report, the sign-in
 * page's video, the update check (against the newest version code the store holds) and the file it
 * offers, adolescent mode (its password kept per user), the noble switches and mystery-man id, the
 * 1v1 invitation switch, recommended follows, push token binding, the static pages the app opens
 * (plain HTML saying what each stands for), the withdraw page (the signed-in user's income) and the
 * new users' placeholder avatar.
 */
final class StartEndpoints {
    /** The static pages: path -> what the page stands for. */
    private static final String[][] PAGES = {
            {ApiUrls.USER_POLICY, "User agreement"},
            {ApiUrls.PRIVACY_POLICY, "Privacy policy"},
            {ApiUrls.FQA, "Frequently asked questions"},
            {ApiUrls.LIVE_RULE, "Live room rules"},
            {ApiUrls.ADOLESCENT_MODE_FORGET_PASSWORD, "Adolescent mode: forgotten password"},
            {ApiUrls.AUTH_NOTICE, "Real-name verification notice"},
            {ApiUrls.INVITE_PAGE, "Invite friends"},
    };
    static final String AVATAR_PATH = "/files/avatar.png";
    static final String PACKAGE_PATH = "/files/remix-";

    private final Store store;
    private final Endpoints users;
    private final StandInServer server;
    private final Map<Long, Prefs> prefs = new HashMap<>();
    /** Push tokens bound on this server: token -> the user bound to it (0: the device alone). */
    private final Map<String, Long> pushTokens = new HashMap<>();
    private int launches;

    /** A user's switches. */
    private static final class Prefs {
        boolean invisible;
        boolean mysteryMan;
        String mysteryManId = "";
        int disturbOn;
    }

    private StartEndpoints(Store store, Endpoints users, StandInServer server) {
        this.store = store;
        this.users = users;
        this.server = server;
    }

    static void register(ApiServer api, Store store, StandInServer server, Endpoints users) {
        StartEndpoints e = new StartEndpoints(store, users, server);
        store.defaultAvatar = server.httpBase() + AVATAR_PATH;
        api.on(ApiUrls.APP_LAUCH_REPORT, e::launchReport);
        api.on(ApiUrls.LOGIN_PAGE_VIDEO, e::loginPageVideo);
        api.on(ApiUrls.UPDATE, e::update);
        api.on(ApiUrls.ADOLESCENT_MODE_SWITCH, e::adolescentMode);
        api.on(ApiUrls.LIVE_NOBLE_PROP, e::nobleProp);
        api.on(ApiUrls.LIVE_NOBLE_MYSTERY_MAN_ID, e::mysteryManId);
        api.on(ApiUrls.ONE_VS_ONE_USER_SWITCH, e::oneVsOneSwitch);
        api.on(ApiUrls.ONE_VS_ONE_USER_SWITCH_OP, e::oneVsOneSwitch);
        api.on(ApiUrls.RECOMMEND_FOLLOW_LIST, e::recommendFollows);
        api.on(ApiUrls.RECOMMEND_BATCH_FOLLOW, e::batchFollow);
        api.on(ApiUrls.BIND_PUSH_TOEKN, c -> e.bindPush(c, false));
        api.on(ApiUrls.BIND_PUSH_USER_BIND, c -> e.bindPush(c, true));
        api.on(ApiUrls.UNBIND_PUSH_TOEKN, e::unbindPush);
        for (String[] page : PAGES) {
            String title = page[1];
            api.context(ApiServer.pathOf(page[0]), x -> Http.sendFile(x, "text/html; charset=utf-8",
                    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>This page stands in for the app's " + title.toLowerCase()
                            + " page.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
        api.context(ApiServer.pathOf(ApiUrls.WITHDRAW_PAGE), e::withdrawPage);
        byte[] avatar = placeholderImage();
        api.context(AVATAR_PATH, x -> Http.sendFile(x, "image/png", avatar));
        // The update file is served here under any path starting with this prefix, so the link
        // UPDATE builds for version 12, /files/remix-12.apk, lands here. It is a short text naming
        // that path, not an installable Android package, even though it is sent with the package
        // MIME type.
        api.context(PACKAGE_PATH, x -> Http.sendFile(x, "application/vnd.android.package-archive",
                ("placeholder package of " + x.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8)));
    }

    /** WITHDRAW_PAGE (the app's page headers Uid, Token): the signed-in user's income to withdraw, what their videos, posts, lives and calls received. */
    private void withdrawPage(com.sun.net.httpserver.HttpExchange x) throws IOException {
        Store.Session session = store.session(UrlSigner.token(x.getRequestHeaders()));
        Store.User me = session == null ? null : store.user(session.userId);
        String body = me == null || me.id != Http.toLong(x.getRequestHeaders().getFirst("Uid")) ? "<p>请先登录</p>"
                : "<p>" + me.name + "</p><p>可提现收益：" + me.giftsReceived + " 钻石</p>";
        Http.sendFile(x, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>提现</title></head><body><h1>提现</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** APP_LAUCH_REPORT: counts the launch. */
    private synchronized JsonObject launchReport(ApiServer.Call c) {
        launches++;
        System.out.println("[launch] " + launches + " launches reported");
        return new JsonObject();
    }

    /** LOGIN_PAGE_VIDEO: loginpagevideo.video_url, the newest video post's file, or "" when there is none. */
    private JsonObject loginPageVideo(ApiServer.Call c) {
        String url = "";
        for (FeedEndpoints.Post post : server.feeds().all()) {
            if (post.videoUrl != null && !post.videoUrl.isEmpty()) {
                url = post.videoUrl;
                break;
            }
        }
        JsonObject video = new JsonObject();
        video.addProperty("video_url", url);
        JsonObject reply = new JsonObject();
        reply.add("loginpagevideo", video);
        return reply;
    }

    /** UPDATE (version_code): url, ver, message of the newest version when it is newer; nothing otherwise. */
    private JsonObject update(ApiServer.Call c) {
        String base = server.httpBase();
        long current = c.longParam("version_code");
        int latest = store.latestVersionCode;
        JsonObject reply = new JsonObject();
        if (latest > current) {
            reply.addProperty("url", base + PACKAGE_PATH + latest + ".apk");
            reply.addProperty("ver", String.valueOf(latest));
            reply.addProperty("message", "Version " + latest + " is ready (you have " + current + ").");
        }
        return reply;
    }

    /** ADOLESCENT_MODE_SWITCH (password, switch 1|0): on keeps the password; off needs the same one. */
    private JsonObject adolescentMode(ApiServer.Call c) {
        Store.User me = c.signedIn();
        String password = c.required("password");
        boolean on = "1".equals(c.required("switch"));
        JsonObject reply = new JsonObject();
        synchronized (store) {
            String kept = store.adolescentPasswords.get(me.id);
            if (on) {
                if (kept != null) {
                    throw new Store.Refusal(-10, "adolescent mode is already on");
                }
                store.adolescentPasswords.put(me.id, password);
                reply.addProperty("err_msg", "adolescent mode is on");
            } else {
                if (kept == null) {
                    throw new Store.Refusal(-10, "adolescent mode is not on");
                }
                if (!kept.equals(password)) {
                    throw new Store.Refusal(-4, "wrong password");
                }
                store.adolescentPasswords.remove(me.id);
                reply.addProperty("err_msg", "adolescent mode is off");
            }
        }
        return reply;
    }

    private synchronized Prefs prefsOf(Store.User user) {
        return prefs.computeIfAbsent(user.id, k -> new Prefs());
    }

    /**
     * LIVE_NOBLE_PROP: GET invisible_st, mysteryer_st, mysteryer_id, noble; POST invisible_st or
     * mysteryer_st (1|0) sets that switch, for nobles only, and answers hint_text.
     */
    private JsonObject nobleProp(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Prefs p = prefsOf(me);
        long noble = store.live.nobleLevel(me.id, c.now);
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if ("POST".equals(c.method)) {
                if (noble <= 0) {
                    throw new Store.Refusal(-10, "only nobles can use this");
                }
                if (c.param("invisible_st") != null) {
                    p.invisible = "1".equals(c.param("invisible_st"));
                    reply.addProperty("hint_text", p.invisible ? "hidden on the ranks" : "shown on the ranks");
                } else {
                    p.mysteryMan = "1".equals(c.required("mysteryer_st"));
                    reply.addProperty("hint_text", p.mysteryMan ? "you are a mystery man" : "you are yourself again");
                }
                return reply;
            }
            reply.addProperty("invisible_st", p.invisible ? 1 : 0);
            reply.addProperty("mysteryer_st", p.mysteryMan ? 1 : 0);
            reply.addProperty("mysteryer_id", p.mysteryManId);
            reply.addProperty("noble", noble);
        }
        return reply;
    }

    /** LIVE_NOBLE_MYSTERY_MAN_ID (mysteryer_id, digits): nobles of level 6 and up; one user per id. */
    private synchronized JsonObject mysteryManId(ApiServer.Call c) {
        Store.User me = c.signedIn();
        String id = c.required("mysteryer_id");
        if (store.live.nobleLevel(me.id, c.now) < 6) {
            throw new Store.Refusal(-10, "a mystery-man id needs noble level 6");
        }
        if (!id.matches("\\d{1,12}")) {
            throw new Store.Refusal(-10, "a mystery-man id is digits only");
        }
        for (Map.Entry<Long, Prefs> other : prefs.entrySet()) {
            if (other.getKey() != me.id && id.equals(other.getValue().mysteryManId)) {
                throw new Store.Refusal(-10, "this id is taken");
            }
        }
        prefsOf(me).mysteryManId = id;
        return new JsonObject();
    }

    /** ONE_VS_ONE_USER_SWITCH (GET): disturb_on; ONE_VS_ONE_USER_SWITCH_OP (POST disturb_on 0|1) sets it. */
    private JsonObject oneVsOneSwitch(ApiServer.Call c) {
        Prefs p = prefsOf(c.signedIn());
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if ("POST".equals(c.method)) {
                String value = c.required("disturb_on");
                if (!value.equals("0") && !value.equals("1")) {
                    throw new Store.Refusal(-10, "disturb_on is 0 or 1");
                }
                p.disturbOn = Integer.parseInt(value);
            }
            reply.addProperty("disturb_on", p.disturbOn);
        }
        return reply;
    }

    /** RECOMMEND_FOLLOW_LIST: recom, the users the caller does not follow yet, most followed first (at most 10). */
    private JsonObject recommendFollows(ApiServer.Call c) {
        Store.User me = c.signedIn();
        List<Store.User> candidates = new ArrayList<>();
        for (Store.User user : store.allUsers()) {
            if (user.id != me.id && !store.follows(me.id, user.id)) {
                candidates.add(user);
            }
        }
        candidates.sort((a, b) -> store.followersOf(b.id).size() - store.followersOf(a.id).size());
        JsonArray recom = new JsonArray();
        for (Store.User user : candidates.subList(0, Math.min(10, candidates.size()))) {
            JsonObject o = users.user(user, me);
            o.addProperty("source", user.origin);
            o.addProperty("source_id", user.id);
            o.addProperty("fans_num", store.followersOf(user.id).size());
            recom.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("recom", recom);
        return reply;
    }

    /** RECOMMEND_BATCH_FOLLOW (followlist: [[source_id, source], ...]): follows each. */
    private JsonObject batchFollow(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonElement list;
        try {
            list = JsonParser.parseString(c.required("followlist"));
        } catch (RuntimeException notJson) {
            throw new Store.Refusal(-10, "followlist is not a list");
        }
        if (!list.isJsonArray()) {
            throw new Store.Refusal(-10, "followlist is not a list");
        }
        Set<Long> followed = new HashSet<>();
        for (JsonElement pair : list.getAsJsonArray()) {
            JsonArray ids = pair.getAsJsonArray();
            Store.User whom = store.user(ids.get(1).getAsLong(), ids.get(0).getAsLong());
            if (whom != null && whom.id != me.id) {
                store.follow(me, whom);
                followed.add(whom.id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", followed.size());
        return reply;
    }

    /** BIND_PUSH_TOEKN / BIND_PUSH_USER_BIND (push_name, push_token): keeps the token, with the user for the latter. */
    private synchronized JsonObject bindPush(ApiServer.Call c, boolean withUser) {
        String token = c.required("push_token");
        pushTokens.put(token, withUser ? c.signedIn().id : 0L);
        return new JsonObject();
    }

    /** UNBIND_PUSH_TOEKN (push_name, push_token): forgets the token. */
    private synchronized JsonObject unbindPush(ApiServer.Call c) {
        if (pushTokens.remove(c.required("push_token")) == null) {
            throw new Store.Refusal(-10, "this push token is not bound");
        }
        return new JsonObject();
    }

    /** A plain placeholder avatar: one solid square. */
    static byte[] placeholderImage() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x5B8DEF));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
