package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's message center, built from what happened on the store: a follow, a
 * like, a gift or a comment on one of the caller's videos, and a like or comment on one of the
 * caller's posts, each makes a message for the caller, as does a system notice of the store's. MESSAGE
 * lists them grouped (likes, follows, gifts, post activity: the newest with the count not yet read;
 * each comment and notice as its own row); the drawer lists (MESSAGE_DRAWER_*) list one group's
 * messages, and reading a group marks it read.
 */
final class MessageEndpoints {
    private final Store store;
    private final FeedEndpoints.Feeds feeds;
    private final BiFunction<Store.User, Store.User, JsonObject> user;
    /** When each user last read each group ("user:type" to ms). */
    private final Map<String, Long> readAt = new HashMap<>();

    private MessageEndpoints(Store store, FeedEndpoints.Feeds feeds, BiFunction<Store.User, Store.User, JsonObject> user) {
        this.store = store;
        this.feeds = feeds;
        this.user = user;
    }

    static void register(ApiServer api, Store store, FeedEndpoints.Feeds feeds, BiFunction<Store.User, Store.User, JsonObject> user) {
        MessageEndpoints e = new MessageEndpoints(store, feeds, user);
        api.on(ApiUrls.MESSAGE, e::list);
        api.on(ApiUrls.MESSAGE_DRAWER_VOTES, c -> e.drawer(c, "article_vote"));
        api.on(ApiUrls.MESSAGE_DRAWER_FOLLOWS, c -> e.drawer(c, "user_follow"));
        api.on(ApiUrls.MESSAGE_DRAWER_REWARDS, c -> e.drawer(c, "article_reward"));
        api.on(ApiUrls.MESSAGE_DRAWER_COMMUNITY, c -> e.drawer(c, "community_vote"));
    }

    /** One message: its type, time (ms), sender, and the video or post it is about. */
    private static final class Event {
        final String type;
        final long time;
        final long fromId;
        long videoId;
        String icon;
        String text;
        long commentId;
        Store.Notice notice;

        Event(String type, long time, long fromId) {
            this.type = type;
            this.time = time;
            this.fromId = fromId;
        }
    }

    /** What happened to me, newest first. */
    private List<Event> events(Store.User me) {
        List<Event> events = new ArrayList<>();
        for (Store.User follower : store.followersOf(me.id)) {
            events.add(new Event("user_follow", store.followedAt(follower.id, me.id), follower.id));
        }
        for (VideoEndpoints.Video video : store.videos.list(v -> v.authorId == me.id)) {
            synchronized (store.videos) {
                for (Map.Entry<Long, Long> like : video.likes.entrySet()) {
                    if (like.getKey() != me.id) {
                        events.add(about(new Event("article_vote", like.getValue(), like.getKey()), video));
                    }
                }
                for (VideoEndpoints.Reward reward : video.rewards) {
                    Event e = about(new Event("article_reward", reward.at, reward.senderId), video);
                    e.text = "送了你的作品 " + reward.gift.name;
                    events.add(e);
                }
                for (VideoEndpoints.Comment comment : video.comments) {
                    if (comment.authorId != me.id) {
                        Event e = about(new Event("article_reply", comment.createdAt, comment.authorId), video);
                        e.text = comment.content;
                        e.commentId = comment.id;
                        events.add(e);
                    }
                }
            }
        }
        for (FeedEndpoints.Post post : feeds.all()) {
            if (post.authorId == me.id) {
                synchronized (feeds) {
                    for (long liker : post.likers) {
                        if (liker != me.id) {
                            events.add(about(new Event("community_vote", post.createdAt, liker), post));
                        }
                    }
                    for (FeedEndpoints.Comment comment : post.comments) {
                        if (comment.authorId != me.id) {
                            Event e = about(new Event("community_reply", comment.createdAt, comment.authorId), post);
                            e.text = comment.content;
                            events.add(e);
                        }
                    }
                }
            }
        }
        synchronized (store.notices) {
            for (Store.Notice notice : store.notices) {
                if (notice.userId == 0 || notice.userId == me.id) {
                    Event e = new Event("system_notice", notice.time, 0);
                    e.text = notice.text;
                    e.notice = notice;
                    events.add(e);
                }
            }
        }
        events.sort((a, b) -> Long.compare(b.time, a.time));
        return events;
    }

    private static Event about(Event e, VideoEndpoints.Video video) {
        e.videoId = video.id;
        e.icon = video.picUrl;
        return e;
    }

    private static Event about(Event e, FeedEndpoints.Post post) {
        e.videoId = post.id;
        e.icon = post.pictures.isEmpty() ? post.videoThumbnail : post.pictures.get(0);
        return e;
    }

    /** The group a message type is read in. */
    private static String group(String type) {
        return type.startsWith("community_") ? "community_vote" : type;
    }

    /** MESSAGE (anchor: 0 for the first page): data (groups and comment rows, newest first), anchor. */
    private JsonObject list(ApiServer.Call c) {
        Store.User me = c.signedIn();
        JsonArray data = new JsonArray();
        long anchor = 0;
        if (c.longParam("anchor") <= 0) {
            Map<String, JsonObject> groups = new HashMap<>();
            for (Event e : events(me)) {
                String group = group(e.type);
                boolean unread = e.time > readAt.getOrDefault(me.id + ":" + group, 0L);
                if (e.type.equals("article_reply") || e.notice != null) {
                    JsonObject row = message(e, me);
                    row.addProperty("unread", unread ? 1 : 0);
                    data.add(row);
                } else if (!groups.containsKey(group)) {
                    JsonObject row = message(e, me);
                    row.addProperty("unread", unread ? 1 : 0);
                    groups.put(group, row);
                    data.add(row);
                } else if (unread) {
                    JsonObject row = groups.get(group);
                    row.addProperty("unread", row.get("unread").getAsInt() + 1);
                }
                anchor = e.time;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("anchor", anchor);
        return reply;
    }

    /** A drawer list (page from 1): data, that group's messages newest first; reading it marks the group read. */
    private JsonObject drawer(ApiServer.Call c, String group) {
        Store.User me = c.signedIn();
        List<JsonObject> all = new ArrayList<>();
        for (Event e : events(me)) {
            if (group(e.type).equals(group)) {
                all.add(message(e, me));
            }
        }
        synchronized (readAt) {
            readAt.put(me.id + ":" + group, c.now);
        }
        int from = (int) (Math.max(1, c.longParam("page")) - 1) * VideoEndpoints.PAGE;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + VideoEndpoints.PAGE); i++) {
            data.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** A message as the app's Message reads it. */
    private JsonObject message(Event e, Store.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("type", e.type);
        o.addProperty("time", e.time);
        JsonArray from = new JsonArray();
        if (e.notice != null) {
            JsonObject sender = new JsonObject();
            sender.addProperty("name", e.notice.from);
            from.add(sender);
            o.addProperty("redirect_type", e.notice.redirectType);
            o.addProperty("redirect_id", e.notice.redirectId);
        } else {
            from.add(user.apply(store.user(e.fromId), me));
        }
        o.add("from", from);
        o.addProperty("video_id", e.videoId);
        o.addProperty("comment_id", e.commentId);
        if (e.icon != null) {
            o.addProperty("icon", e.icon);
        }
        if (e.text != null) {
            o.addProperty("reply", e.text);
            o.addProperty("cont", e.text);
        }
        return o;
    }
}
