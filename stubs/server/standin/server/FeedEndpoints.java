package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's picture/video post ("feed") endpoints: the paged lists by category
 * (follow, featured, newest) with a gender filter, a post's detail, its paged comments, commenting,
 * likes, view counts, deleting one's own post and the new-post counts behind the tabs' red dots.
 * Posts and comments live in {@link Feeds}; users and follows in the {@link Store}.
 */
public final class FeedEndpoints {
    /** Page size of the post lists and of the comment list. */
    static final int PAGE = 10;
    /** Longest comment accepted, as the app checks before sending. */
    static final int MAX_COMMENT = 200;

    /** One post. position is its paging cursor (rising with each post of its community type). */
    public static final class Post {
        public final long id;
        public final long authorId;
        public final String communityType;
        public final long position;
        public final long createdAt;
        public String content = "";
        public final List<String> pictures = new ArrayList<>();
        public String videoUrl;
        public String videoThumbnail;
        public int width;
        public int height;
        public boolean choice;
        public long topicId;
        public String city = "";
        public String district = "";
        public int views;
        public final Set<Long> likers = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();

        Post(long id, long authorId, String communityType, long position, long createdAt) {
            this.id = id;
            this.authorId = authorId;
            this.communityType = communityType;
            this.position = position;
            this.createdAt = createdAt;
        }
    }

    public static final class Comment {
        public final long id;
        public final long postId;
        public final long authorId;
        public final String content;
        public final long createdAt;

        Comment(long id, long postId, long authorId, String content, long createdAt) {
            this.id = id;
            this.postId = postId;
            this.authorId = authorId;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    /** A topic posts can be filed under. */
    public static final class Topic {
        public final long id;
        public final String title;
        public final String introduce;
        public final String pic;

        Topic(long id, String title, String introduce, String pic) {
            this.id = id;
            this.title = title;
            this.introduce = introduce;
            this.pic = pic;
        }
    }

    /** The posts, oldest first, their comments, and the topics in order of creation. */
    public static final class Feeds {
        private final Map<Long, Post> posts = new LinkedHashMap<>();
        private final Map<Long, Topic> topics = new LinkedHashMap<>();
        private long nextTopicId = 1;
        private final Map<String, Long> positions = new LinkedHashMap<>();
        private long nextPostId = 1001;
        private long nextCommentId = 5001;

        /** Adds a post by author of the "comm" community; the caller fills in its content. */
        public synchronized Post publish(Store.User author, String content, long now) {
            Post post = new Post(nextPostId++, author.id, "comm", positions.merge("comm", 1L, Long::sum), now);
            post.content = content;
            posts.put(post.id, post);
            return post;
        }

        public synchronized Topic addTopic(String title, String introduce, String pic) {
            Topic topic = new Topic(nextTopicId++, title, introduce, pic);
            topics.put(topic.id, topic);
            return topic;
        }

        synchronized Topic topic(long id) {
            return topics.get(id);
        }

        synchronized List<Topic> topics() {
            return new ArrayList<>(topics.values());
        }

        public synchronized Post post(long id) {
            Post post = posts.get(id);
            if (post == null) {
                throw new Store.Refusal(-5, "no such post");
            }
            return post;
        }

        public synchronized void delete(Post post) {
            posts.remove(post.id);
        }

        /** Newest first. */
        public synchronized List<Post> all() {
            List<Post> list = new ArrayList<>(posts.values());
            java.util.Collections.reverse(list);
            return list;
        }

        public synchronized Comment comment(Post post, Store.User author, String content, long now) {
            Comment comment = new Comment(nextCommentId++, post.id, author.id, content, now);
            post.comments.add(comment);
            return comment;
        }

        /** Likes (true) or takes the like back; refused when already in that state. */
        synchronized void like(Post post, Store.User user, boolean like) {
            boolean changed = like ? post.likers.add(user.id) : post.likers.remove(user.id);
            if (!changed) {
                throw new Store.Refusal(-8, like ? "already liked" : "not liked");
            }
        }

        synchronized void view(Post post) {
            post.views++;
        }
    }

    private final Store store;
    private final Feeds feeds;
    private final BiFunction<Store.User, Store.User, JsonObject> userJson;

    private final UploadEndpoints.Uploads uploads;

    private FeedEndpoints(Store store, Feeds feeds, BiFunction<Store.User, Store.User, JsonObject> userJson,
                          UploadEndpoints.Uploads uploads) {
        this.store = store;
        this.feeds = feeds;
        this.userJson = userJson;
        this.uploads = uploads;
    }

    /** userJson: a user as the app's User model reads it, seen by a viewer (may be null). */
    static void register(ApiServer api, Store store, Feeds feeds, BiFunction<Store.User, Store.User, JsonObject> userJson,
                         UploadEndpoints.Uploads uploads) {
        FeedEndpoints e = new FeedEndpoints(store, feeds, userJson, uploads);
        api.on(ApiUrls.FEED_PICTURE_UPLOAD_TOKEN, e::pictureTokens);
        api.on(ApiUrls.FEED_VIDEO_UPLOAD_TOKEN, e::videoToken);
        api.on(ApiUrls.FEED_PUBLISH, e::publish);
        api.on(ApiUrls.FEED_SEND_GIFT, e::sendGift);
        api.on(ApiUrls.FEED_LIST, e::list);
        api.on(ApiUrls.FEED_NOTICE, e::notice);
        api.on(ApiUrls.FEED_HOT_LIST, e::topicList);
        api.on(ApiUrls.FEED_USER_LIST, e::userList);
        api.on(ApiUrls.FEED_PUBLISH_TOPIC_LIST, e::topics);
        api.on(ApiUrls.FEED_DETAIL, e::detail);
        api.on(ApiUrls.DYNAMIC_DELETE, e::delete);
        api.on(ApiUrls.FEED_LIKE, e::like);
        api.on(ApiUrls.FEED_VIEWS, e::views);
        api.on(ApiUrls.FEED_COMMENT_LIST, e::comments);
        api.on(ApiUrls.FEED_COMMENT, e::comment);
    }

    /**
     * FEED_LIST (comm_position, remix_position, cate = follow|jingxuan|newest, gender = A|M (female authors)|F (male authors)):
     * data, the next page newest first. A position of 0 starts from the newest post of that
     * community type; otherwise only older posts of that type follow.
     */
    private JsonObject list(ApiServer.Call c) {
        String cate = c.required("cate");
        Store.User viewer = "follow".equals(cate) ? c.signedIn() : c.user;
        String gender = c.param("gender");
        long comm = c.longParam("comm_position");
        long remix = c.longParam("remix_position");
        JsonArray data = new JsonArray();
        for (Post post : feeds.all()) {
            long cursor = "remix".equals(post.communityType) ? remix : comm;
            if (cursor > 0 && post.position >= cursor) {
                continue;
            }
            if (!inCategory(post, cate, viewer) || !ofGender(post, gender)) {
                continue;
            }
            data.add(item(post, viewer));
            if (data.size() == PAGE) {
                break;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * FEED_HOT_LIST (comm_position, remix_position, cate = hotest|newest, topic_id optional): data,
     * the posts of the topic (all posts without one), the next page after the cursors, newest
     * first, or, for hotest, most liked first.
     */
    private JsonObject topicList(ApiServer.Call c) {
        String cate = c.required("cate");
        if (!cate.equals("hotest") && !cate.equals("newest")) {
            throw new Store.Refusal(-10, "bad cate " + cate);
        }
        long topicId = c.longParam("topic_id");
        long comm = c.longParam("comm_position");
        long remix = c.longParam("remix_position");
        List<Post> chosen = new ArrayList<>();
        for (Post post : feeds.all()) {
            long cursor = "remix".equals(post.communityType) ? remix : comm;
            if ((cursor <= 0 || post.position < cursor) && (topicId <= 0 || post.topicId == topicId)) {
                chosen.add(post);
            }
        }
        if (cate.equals("hotest")) {
            // stable: equal likes keep newest first
            chosen.sort((a, b) -> Integer.compare(b.likers.size(), a.likers.size()));
        }
        JsonArray data = new JsonArray();
        for (int i = 0; i < Math.min(PAGE, chosen.size()); i++) {
            data.add(item(chosen.get(i), c.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** FEED_USER_LIST (uid, uid_source, page from 1): data, one user's posts newest first; page, the next page. */
    private JsonObject userList(ApiServer.Call c) {
        Store.User author = store.user(c.longParam("uid_source"), c.longParam("uid"));
        if (author == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        int page = (int) Math.max(1, c.longParam("page"));
        List<Post> own = new ArrayList<>();
        for (Post post : feeds.all()) {
            if (post.authorId == author.id) {
                own.add(post);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(own.size(), page * PAGE); i++) {
            data.add(item(own.get(i), c.user));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("page", page + 1);
        return reply;
    }

    /** FEED_PUBLISH_TOPIC_LIST (last_id: the last topic loaded or 0, cate): feeds, the next topics in order. */
    private JsonObject topics(ApiServer.Call c) {
        long lastId = c.longParam("last_id");
        JsonArray list = new JsonArray();
        for (Topic topic : feeds.topics()) {
            if (topic.id > lastId && list.size() < PAGE) {
                list.add(topic(topic));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("feeds", list);
        return reply;
    }

    private static JsonObject topic(Topic topic) {
        JsonObject o = new JsonObject();
        o.addProperty("id", topic.id);
        o.addProperty("title", topic.title);
        o.addProperty("introduce", topic.introduce);
        o.addProperty("pic", topic.pic);
        return o;
    }

    private boolean inCategory(Post post, String cate, Store.User viewer) {
        switch (cate) {
            case "follow":
                return store.follows(viewer.id, post.authorId);
            case "jingxuan":
                return post.choice;
            case "newest":
                return true;
            default:
                throw new Store.Refusal(-10, "bad cate " + cate);
        }
    }

    private boolean ofGender(Post post, String gender) {
        if (gender == null || gender.isEmpty() || "A".equals(gender)) {
            return true;
        }
        // the app's filter sends "M" for its female button and "F" for its male one (FeedFragment)
        String authors = "M".equalsIgnoreCase(gender) ? "F" : "F".equalsIgnoreCase(gender) ? "M" : gender;
        Store.User author = store.user(post.authorId);
        return author != null && authors.equalsIgnoreCase(author.gender);
    }

    /**
     * FEED_NOTICE (jx_pos, follow_pos, all_pos: the newest "comm" position each tab has seen):
     * follow_new, jx_new, all_new (posts since), duration (seconds to the next check).
     */
    private JsonObject notice(ApiServer.Call c) {
        Store.User viewer = c.signedIn();
        int follow = 0;
        int jx = 0;
        int all = 0;
        for (Post post : feeds.all()) {
            if (!"comm".equals(post.communityType)) {
                continue;
            }
            if (post.position > c.longParam("follow_pos") && store.follows(viewer.id, post.authorId)) {
                follow++;
            }
            if (post.position > c.longParam("jx_pos") && post.choice) {
                jx++;
            }
            if (post.position > c.longParam("all_pos")) {
                all++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("follow_new", follow);
        reply.addProperty("jx_new", jx);
        reply.addProperty("all_new", all);
        reply.addProperty("duration", 60);
        return reply;
    }

    /** Most pictures in one post, as the app's picker allows. */
    static final int MAX_PICTURES = 9;

    /** FEED_PICTURE_UPLOAD_TOKEN (c = number of pictures, 1..9): feeds, a JSON text of [{key, token}], one per picture. */
    private JsonObject pictureTokens(ApiServer.Call c) {
        Store.User user = c.signedIn();
        long count = c.longParam("c");
        if (count < 1 || count > MAX_PICTURES) {
            throw new Store.Refusal(-10, "bad picture count " + c.param("c"));
        }
        JsonArray tokens = new JsonArray();
        for (int i = 0; i < count; i++) {
            UploadEndpoints.Grant grant = uploads.grant(user, "url");
            JsonObject o = new JsonObject();
            o.addProperty("key", grant.key);
            o.addProperty("token", grant.token);
            tokens.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("feeds", tokens.toString());
        return reply;
    }

    /** FEED_VIDEO_UPLOAD_TOKEN (offset, origin_sound): key, token for one video. */
    private JsonObject videoToken(ApiServer.Call c) {
        UploadEndpoints.Grant grant = uploads.grant(c.signedIn(), "url");
        JsonObject reply = new JsonObject();
        reply.addProperty("key", grant.key);
        reply.addProperty("token", grant.token);
        return reply;
    }

    /**
     * FEED_PUBLISH (res_type 0 pictures | 1 video, content, ids: the caller's uploaded files, comma
     * separated; topic_id, lat, lon, city, district, as_auth_video optional): a new post; msg.
     */
    private JsonObject publish(ApiServer.Call c) {
        Store.User user = c.signedIn();
        long type = c.longParam("res_type");
        if (type != 0 && type != 1) {
            throw new Store.Refusal(-10, "bad res_type " + c.param("res_type"));
        }
        List<UploadEndpoints.StoredFile> files = new ArrayList<>();
        for (String id : c.required("ids").split(",")) {
            UploadEndpoints.StoredFile file = uploads.file(parseId(id.trim()));
            if (file.userId != user.id) {
                throw new Store.Refusal(-9, "not your upload " + id);
            }
            files.add(file);
        }
        if (files.size() > (type == 0 ? MAX_PICTURES : 1)) {
            throw new Store.Refusal(-10, "too many files");
        }
        long topicId = c.longParam("topic_id");
        if (topicId > 0 && feeds.topic(topicId) == null) {
            throw new Store.Refusal(-5, "no such topic");
        }
        String content = c.param("content") == null ? "" : c.param("content").trim();
        Post post = feeds.publish(user, content, c.now);
        post.topicId = topicId;
        post.city = c.param("city") == null ? "" : c.param("city");
        post.district = c.param("district") == null ? "" : c.param("district");
        for (UploadEndpoints.StoredFile file : files) {
            if (type == 0) {
                post.pictures.add(file.url);
            } else {
                post.videoUrl = file.url;
                post.videoThumbnail = "";
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("msg", "发布成功");
        return reply;
    }

    /**
     * FEED_SEND_GIFT (%s = post id, gift_id): the gift's price (from the gift catalogue) is taken
     * from the sender's coins and given to the post's author; -1505 when the coins are short.
     * balance, package_coin: the sender's after.
     */
    private JsonObject sendGift(ApiServer.Call c) {
        Store.User user = c.signedIn();
        Post post = feeds.post(parseId(c.pathArgs.get(0)));
        Store.Gift gift;
        synchronized (store) {
            gift = store.gifts.get(c.longParam("gift_id"));
        }
        if (gift == null) {
            throw new Store.Refusal(-10, "no such gift " + c.param("gift_id"));
        }
        Store.User author = store.user(post.authorId);
        synchronized (store.live) {
            if (user.coin < gift.price) {
                throw new Store.Refusal(-1505, "余额不足");
            }
            user.coin -= gift.price;
            author.giftsReceived += gift.price;
            author.giftsReceivedThisWeek += gift.price;
            store.live.recordGift(user, author, gift.price, c.now);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("balance", user.coin);
        reply.addProperty("package_coin", user.packageCoin);
        return reply;
    }

    /** FEED_DETAIL (%s = post id): data. */
    private JsonObject detail(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.add("data", item(feeds.post(parseId(c.pathArgs.get(0))), c.user));
        return reply;
    }

    /** DYNAMIC_DELETE (%s = post id), DELETE: the author's own post only. */
    private JsonObject delete(ApiServer.Call c) {
        Store.User user = c.signedIn();
        Post post = feeds.post(parseId(c.pathArgs.get(0)));
        if (post.authorId != user.id) {
            throw new Store.Refusal(-9, "not your post");
        }
        feeds.delete(post);
        return new JsonObject();
    }

    /** FEED_LIKE (target_id, article_source): POST likes, DELETE takes it back; like_count. */
    private JsonObject like(ApiServer.Call c) {
        Store.User user = c.signedIn();
        Post post = feeds.post(c.longParam("target_id"));
        feeds.like(post, user, !"DELETE".equals(c.method));
        JsonObject reply = new JsonObject();
        reply.addProperty("like_count", post.likers.size());
        return reply;
    }

    /** FEED_VIEWS (target_id, article_source): counts one view. */
    private JsonObject views(ApiServer.Call c) {
        Post post = feeds.post(c.longParam("target_id"));
        feeds.view(post);
        JsonObject reply = new JsonObject();
        reply.addProperty("views_count", post.views);
        return reply;
    }

    /**
     * FEED_COMMENT_LIST (position = comment_id of the last one loaded or 0, target_id,
     * community_type): data, the next page newest first.
     */
    private JsonObject comments(ApiServer.Call c) {
        Post post = feeds.post(c.longParam("target_id"));
        long position = c.longParam("position");
        JsonArray data = new JsonArray();
        synchronized (feeds) {
            for (int i = post.comments.size() - 1; i >= 0 && data.size() < PAGE; i--) {
                Comment comment = post.comments.get(i);
                if (position <= 0 || comment.id < position) {
                    data.add(comment(comment, post, c.user));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** FEED_COMMENT (community_type, target_id, article_source, content): the comment as data. */
    private JsonObject comment(ApiServer.Call c) {
        Store.User user = c.signedIn();
        Post post = feeds.post(c.longParam("target_id"));
        String content = c.required("content").trim();
        if (content.isEmpty()) {
            throw new Store.Refusal(-10, "empty comment");
        }
        if (content.length() > MAX_COMMENT) {
            throw new Store.Refusal(-10, "comment too long");
        }
        JsonObject reply = new JsonObject();
        reply.add("data", comment(feeds.comment(post, user, content, c.now), post, user));
        return reply;
    }

    /** A post as the app's FeedItem reads it. */
    private JsonObject item(Post post, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        o.add("author", userJson.apply(store.user(post.authorId), viewer));
        o.addProperty("content", post.content);
        synchronized (feeds) {
            o.addProperty("comment_count", post.comments.size());
            o.addProperty("like_count", post.likers.size());
            o.addProperty("voted", viewer != null && post.likers.contains(viewer.id) ? 1 : 0);
            o.addProperty("views_count", post.views);
        }
        o.addProperty("created_at", String.valueOf(post.createdAt));
        o.addProperty("choiceness", post.choice ? 1 : 0);
        o.addProperty("article_source", 1);
        o.addProperty("position", post.position);
        o.addProperty("width", post.width);
        o.addProperty("height", post.height);
        o.addProperty("city", post.city);
        o.addProperty("district", post.district);
        o.addProperty("community_type", post.communityType);
        Topic topic = post.topicId > 0 ? feeds.topic(post.topicId) : null;
        if (topic != null) {
            o.add("topic", topic(topic));
        }
        JsonArray pictures = new JsonArray();
        post.pictures.forEach(pictures::add);
        o.add("pic_urls", pictures);
        JsonArray videos = new JsonArray();
        if (post.videoUrl != null) {
            JsonObject video = new JsonObject();
            video.addProperty("source", post.videoUrl);
            video.addProperty("thumbnail", post.videoThumbnail);
            videos.add(video);
        }
        o.add("video_urls", videos);
        return o;
    }

    /** A comment as the app's feed Comment reads it. */
    private JsonObject comment(Comment comment, Post post, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", comment.id);
        o.add("author", userJson.apply(store.user(comment.authorId), viewer));
        o.addProperty("content", comment.content);
        o.addProperty("created_at", String.valueOf(comment.createdAt));
        o.addProperty("target_id", post.id);
        Store.User author = store.user(comment.authorId);
        o.addProperty("creator_id", author.id);
        o.addProperty("creator_source", author.origin);
        return o;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Store.Refusal(-10, "bad id " + s);
        }
    }
}
