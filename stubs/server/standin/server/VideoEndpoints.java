package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's short-video endpoints: the video lists (hot, newest, nearby /
 * recommended, followed authors', one user's), a video's detail and play count, likes, gifts on a
 * video (paid from the sender's coins), deleting one's own video, reports, share links, the
 * comments (paged, posting, deleting one's own, reports) and today's income. Videos live in
 * {@link Videos} (the Store's "videos"); users, follows, coins and gifts in the {@link Store}.
 */
public final class VideoEndpoints {
    /** Page size of the lists. */
    static final int PAGE = 10;
    /** Longest comment accepted, as the app checks before sending. */
    static final int MAX_COMMENT = 120;

    public static final class Video {
        public final long id;
        public final long authorId;
        /** Seconds. */
        public final long createdAt;
        public final String content;
        public final String videoUrl;
        public final String picUrl;
        public int views;
        public boolean deleted;
        /** Likers and when they liked (ms), oldest first. */
        public final Map<Long, Long> likes = new LinkedHashMap<>();
        public final List<Comment> comments = new ArrayList<>();
        public final List<Reward> rewards = new ArrayList<>();
        /** Reports: {informer id, type}. */
        public final List<long[]> reports = new ArrayList<>();

        Video(long id, long authorId, long createdAt, String content, String videoUrl, String picUrl) {
            this.id = id;
            this.authorId = authorId;
            this.createdAt = createdAt;
            this.content = content;
            this.videoUrl = videoUrl;
            this.picUrl = picUrl;
        }

        long coins() {
            long sum = 0;
            for (Reward r : rewards) {
                sum += r.coins;
            }
            return sum;
        }

        /** Its place in the hot list: more likes first, then newer. */
        long score() {
            return likes.size() * 1_000_000L + id;
        }
    }

    public static final class Comment {
        public final long id;
        public final long videoId;
        public final long authorId;
        public final String content;
        /** Whom it answers (0: the video). */
        public final long replyTo;
        /** ms. */
        public final long createdAt;
        public final List<long[]> reports = new ArrayList<>();

        Comment(long id, long videoId, long authorId, String content, long replyTo, long createdAt) {
            this.id = id;
            this.videoId = videoId;
            this.authorId = authorId;
            this.content = content;
            this.replyTo = replyTo;
            this.createdAt = createdAt;
        }
    }

    /** A gift sent on a video. */
    public static final class Reward {
        public final long senderId;
        public final Store.Gift gift;
        public final long coins;
        /** ms. */
        public final long at;

        Reward(long senderId, Store.Gift gift, long at) {
            this.senderId = senderId;
            this.gift = gift;
            this.coins = gift.price;
            this.at = at;
        }
    }

    /** A photo of a user's gallery. */
    public static final class Photo {
        public final long id;
        public String url;

        Photo(long id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /** The videos, by id, oldest first; the users' galleries. */
    public static final class Videos {
        private final Map<Long, Video> videos = new LinkedHashMap<>();
        /** Each user's gallery, in its order. */
        public final Map<Long, List<Photo>> galleries = new LinkedHashMap<>();
        private long nextVideoId = 7001;
        private long nextCommentId = 8001;

        /** A published video of author. */
        public synchronized Video publish(Store.User author, String content, String videoUrl, String picUrl, long now) {
            Video video = new Video(nextVideoId++, author.id, now / 1000, content, videoUrl, picUrl);
            videos.put(video.id, video);
            return video;
        }

        /** The video, refused with -303 when there is none or it was deleted (the app then closes its screen). */
        public synchronized Video video(long id) {
            Video video = videos.get(id);
            if (video == null || video.deleted) {
                throw new Store.Refusal(-303, "this video has been deleted");
            }
            return video;
        }

        /** The shown videos that match, newest first. */
        public synchronized List<Video> list(Predicate<Video> match) {
            List<Video> list = new ArrayList<>();
            for (Video video : videos.values()) {
                if (!video.deleted && match.test(video)) {
                    list.add(0, video);
                }
            }
            return list;
        }

        /** user likes (or no longer likes) video. */
        public synchronized void like(Video video, Store.User user, boolean like, long now) {
            if (like) {
                video.likes.putIfAbsent(user.id, now);
            } else {
                video.likes.remove(user.id);
            }
        }

        /** A gift sent on video (paid for by the caller). */
        public synchronized void reward(Video video, Store.User sender, Store.Gift gift, long now) {
            video.rewards.add(new Reward(sender.id, gift, now));
        }

        /** USER_INFO's gallery: [{id, gallery_url, status 0}]. */
        public synchronized JsonArray gallery(long userId) {
            JsonArray list = new JsonArray();
            for (Photo photo : galleries.getOrDefault(userId, new ArrayList<>())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", photo.id);
                o.addProperty("gallery_url", photo.url);
                o.addProperty("status", 0);
                list.add(o);
            }
            return list;
        }

        public synchronized Comment comment(Video video, Store.User author, String content, long replyTo, long now) {
            if (content == null || content.trim().isEmpty()) {
                throw new Store.Refusal(-10, "the comment is empty");
            }
            if (content.length() > MAX_COMMENT) {
                throw new Store.Refusal(-10, "a comment has at most " + MAX_COMMENT + " characters");
            }
            Comment comment = new Comment(nextCommentId++, video.id, author.id, content.trim(), replyTo, now);
            video.comments.add(comment);
            return comment;
        }
    }

    private final Store store;
    private final Videos videos;
    private final BiFunction<Store.User, Store.User, JsonObject> user;
    private final UploadEndpoints.Uploads uploads;

    private VideoEndpoints(Store store, BiFunction<Store.User, Store.User, JsonObject> user, UploadEndpoints.Uploads uploads) {
        this.store = store;
        this.videos = store.videos;
        this.user = user;
        this.uploads = uploads;
    }

    static void register(ApiServer api, Store store, BiFunction<Store.User, Store.User, JsonObject> user, UploadEndpoints.Uploads uploads) {
        VideoEndpoints e = new VideoEndpoints(store, user, uploads);
        api.on(ApiUrls.HOT_ALPHA, e::hot);
        api.on(ApiUrls.NEWEST, c -> e.paged(c, v -> true, "last"));
        api.on(ApiUrls.VIDEO_RECOMMEND, c -> e.paged(c, v -> c.user == null || v.authorId != c.user.id, null));
        api.on(ApiUrls.FOLLOW_VIDEO, c -> {
            Store.User me = c.signedIn();
            return e.paged(c, v -> store.follows(me.id, v.authorId), "last");
        });
        api.on(ApiUrls.USER_VIDEO, e::userVideos);
        api.on(ApiUrls.VIDEO_DETAIL, e::detail);
        api.on(ApiUrls.VIDEO_RECORD_PLAY, e::play);
        api.on(ApiUrls.LIKE, c -> e.like(c, true));
        api.on(ApiUrls.UNLIKE, c -> e.like(c, false));
        api.on(ApiUrls.VIDEO_REWARD, e::reward);
        api.on(ApiUrls.DELETE_VIDOE, e::delete);
        api.on(ApiUrls.REPORT_VIDOE, e::report);
        api.on(ApiUrls.GET_SHARE, e::share);
        api.on(ApiUrls.SHARE_CALLBACK, e::shared);
        api.on(ApiUrls.INSPECT_LIST, e::inspectActions);
        api.on(ApiUrls.COMMENTS, e::comments);
        api.on(ApiUrls.COMMENT, e::comment);
        api.on(ApiUrls.DELETE_MY_COMMENT, e::deleteComment);
        api.on(ApiUrls.REPORT_COMMENT, e::reportComment);
        api.on(ApiUrls.TODAY_INCOME, e::todayIncome);
        api.on(ApiUrls.UPLOAD_VIDEO_TOKEN, e::videoToken);
        api.on(ApiUrls.UPLOAD_HEAD_TOKEN, e::avatar);
        api.on(ApiUrls.GET_GALLERY_TOKEN, e::galleryToken);
        api.on(ApiUrls.DELETE_GALLERY, e::deletePhoto);
        api.on(ApiUrls.CHANGE_GALLERY_LOCATION, e::reorderPhotos);
    }

    // ---------------------------------------------------------------- lists

    /** HOT_ALPHA (score, order "inc" from the top | "desc" below score): feeds, score (the next cursor). */
    private JsonObject hot(ApiServer.Call c) {
        long below = "desc".equals(c.param("order")) ? c.longParam("score") : 0;
        List<Video> all = videos.list(v -> below <= 0 || v.score() < below);
        all.sort((a, b) -> Long.compare(b.score(), a.score()));
        List<Video> page = all.subList(0, Math.min(PAGE, all.size()));
        JsonObject reply = feeds(page, c.user);
        reply.addProperty("score", page.isEmpty() ? 0 : page.get(page.size() - 1).score());
        return reply;
    }

    /** NEWEST / VIDEO_RECOMMEND / FOLLOW_VIDEO (page from 1, count): feeds, newest first; last (cursor) where the app reads it. */
    private JsonObject paged(ApiServer.Call c, Predicate<Video> match, String cursor) {
        List<Video> all = videos.list(match);
        int count = (int) (c.longParam("count") > 0 ? c.longParam("count") : PAGE);
        int from = (int) (Math.max(1, c.longParam("page")) - 1) * count;
        List<Video> page = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + count));
        JsonObject reply = feeds(page, c.user);
        if (cursor != null) {
            reply.addProperty(cursor, page.isEmpty() ? 0 : page.get(page.size() - 1).createdAt);
        }
        return reply;
    }

    /** USER_VIDEO (%s = user; page from 1): feeds, page (the next one). */
    private JsonObject userVideos(ApiServer.Call c) {
        long id = Http.toLong(c.pathArgs.get(0));
        if (store.user(id) == null) {
            throw new Store.Refusal(-5, "no such user");
        }
        long page = Math.max(1, c.longParam("page"));
        JsonObject reply = paged(c, v -> v.authorId == id, null);
        reply.addProperty("page", page + 1);
        return reply;
    }

    private JsonObject feeds(List<Video> list, Store.User viewer) {
        JsonArray feeds = new JsonArray();
        for (Video video : list) {
            feeds.add(video(video, viewer));
        }
        JsonObject reply = new JsonObject();
        reply.add("feeds", feeds);
        return reply;
    }

    /** A video as the app's Video reads it, seen by viewer; is1v1 as ONE_VS_ONE_QUERY tells it of the author. */
    JsonObject video(Video video, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", video.id);
        o.add("author", user.apply(store.user(video.authorId), viewer));
        o.addProperty("content", video.content);
        o.addProperty("video_url", video.videoUrl);
        o.addProperty("pic_url", video.picUrl);
        o.addProperty("thumbnail_url", video.picUrl);
        o.addProperty("created_at", video.createdAt);
        o.addProperty("score", video.score());
        o.addProperty("vote_count", video.likes.size());
        o.addProperty("voted", viewer != null && video.likes.containsKey(viewer.id));
        o.addProperty("comment_count", video.comments.size());
        o.addProperty("view_count", video.views);
        o.addProperty("visitors_count", video.views);
        o.addProperty("coin_count", video.coins());
        synchronized (store.live) {
            LiveState.Ovo ovo = store.live.ovo.get(video.authorId);
            o.addProperty("is1v1", ovo != null && ovo.takesCalls() ? 1 : 0);
        }
        o.add("share", share(video));
        return o;
    }

    private static JsonObject share(Video video) {
        JsonObject share = new JsonObject();
        share.addProperty("title", video.content);
        share.addProperty("caption", video.content);
        share.addProperty("wb_info", video.content);
        share.addProperty("imageUrl", video.picUrl);
        share.addProperty("url", ApiUrls.getApiDomain() + "/share/video/" + video.id);
        return share;
    }

    // ---------------------------------------------------------------- one video

    /** VIDEO_DETAIL (%s): feed. */
    private JsonObject detail(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.add("feed", video(videos.video(Http.toLong(c.pathArgs.get(0))), c.user));
        return reply;
    }

    /** VIDEO_RECORD_PLAY (%s): counts one play. */
    private JsonObject play(ApiServer.Call c) {
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        synchronized (videos) {
            video.views++;
        }
        return new JsonObject();
    }

    /** LIKE / UNLIKE (%s): count, comment_count. */
    private JsonObject like(ApiServer.Call c, boolean like) {
        Store.User me = c.signedIn();
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        videos.like(video, me, like, c.now);
        JsonObject reply = new JsonObject();
        reply.addProperty("count", video.likes.size());
        reply.addProperty("comment_count", video.comments.size());
        return reply;
    }

    /** VIDEO_REWARD (%s, gift_id): the gift's price is paid from the sender's coins, -1505 when they are short. */
    private JsonObject reward(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        Store.Gift gift = store.gifts.get(c.longParam("gift_id"));
        if (gift == null) {
            throw new Store.Refusal(-10, "no such gift");
        }
        synchronized (store) {
            if (me.coin < gift.price) {
                throw new Store.Refusal(-1505, "not enough coins, please top up");
            }
            me.coin -= gift.price;
            Store.User author = store.user(video.authorId);
            author.giftsReceived += gift.price;
            author.giftsReceivedThisWeek += gift.price;
        }
        videos.reward(video, me, gift, c.now);
        JsonObject reply = new JsonObject();
        reply.addProperty("coin_count", video.coins());
        reply.addProperty("balance", me.coin);
        reply.addProperty("package_coin", me.packageCoin);
        reply.addProperty("vote_count", video.likes.size());
        reply.addProperty("comment_count", video.comments.size());
        return reply;
    }

    /** DELETE_VIDOE (%s): the author's own video only. */
    private JsonObject delete(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        if (video.authorId != me.id) {
            throw new Store.Refusal(-10, "you can only delete your own videos");
        }
        synchronized (videos) {
            video.deleted = true;
        }
        return new JsonObject();
    }

    /** REPORT_VIDOE (%s, type): kept once per informer. */
    private JsonObject report(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        addReport(video.reports, me, c.longParam("type"));
        return new JsonObject();
    }

    private synchronized void addReport(List<long[]> reports, Store.User informer, long type) {
        for (long[] r : reports) {
            if (r[0] == informer.id) {
                throw new Store.Refusal(-10, "you have reported this already");
            }
        }
        reports.add(new long[]{informer.id, type});
    }

    /** GET_SHARE (rv_id, s_type): share, the video's link and texts. */
    private JsonObject share(ApiServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.add("share", share(videos.video(c.longParam("rv_id"))));
        return reply;
    }

    /** SHARE_CALLBACK (shareType, contentType, shareUrl): a share that was made. */
    private JsonObject shared(ApiServer.Call c) {
        c.signedIn();
        c.required("shareUrl");
        return new JsonObject();
    }

    /** INSPECT_LIST: the moderation actions the caller may take (data); nobody here is a moderator. */
    private JsonObject inspectActions(ApiServer.Call c) {
        c.signedIn();
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonArray());
        return reply;
    }

    // ---------------------------------------------------------------- comments

    /** COMMENTS (%s, last_id: 0 for the first page, else older than that id): total, vote_count, comments (newest first). */
    private JsonObject comments(ApiServer.Call c) {
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        long last = c.longParam("last_id");
        JsonArray comments = new JsonArray();
        synchronized (videos) {
            for (int i = video.comments.size() - 1; i >= 0 && comments.size() < PAGE * 2; i--) {
                Comment comment = video.comments.get(i);
                if (last <= 0 || comment.id < last) {
                    comments.add(comment(comment, c.user));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", video.comments.size());
        reply.addProperty("vote_count", video.likes.size());
        reply.add("comments", comments);
        return reply;
    }

    private JsonObject comment(Comment comment, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", comment.id);
        o.addProperty("pic_id", comment.videoId);
        o.addProperty("content", comment.content);
        o.addProperty("created_at", comment.createdAt);
        o.add("author", user.apply(store.user(comment.authorId), viewer));
        if (comment.replyTo > 0 && store.user(comment.replyTo) != null) {
            o.add("reply_to", user.apply(store.user(comment.replyTo), viewer));
        }
        return o;
    }

    /** COMMENT (%s, content, reply_to): id, vote_count, comment_count. */
    private JsonObject comment(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        Comment comment = videos.comment(video, me, c.param("content"), c.longParam("reply_to"), c.now);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", comment.id);
        reply.addProperty("vote_count", video.likes.size());
        reply.addProperty("comment_count", video.comments.size());
        return reply;
    }

    /** DELETE_MY_COMMENT (%s video, %s comment): by its writer or the video's author. */
    private JsonObject deleteComment(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Video video = videos.video(Http.toLong(c.pathArgs.get(0)));
        Comment comment = findComment(video, Http.toLong(c.pathArgs.get(1)));
        if (comment.authorId != me.id && video.authorId != me.id) {
            throw new Store.Refusal(-10, "you can only delete your own comments");
        }
        synchronized (videos) {
            video.comments.remove(comment);
        }
        return new JsonObject();
    }

    /** REPORT_COMMENT (%s video, %s comment, type): kept once per informer. */
    private JsonObject reportComment(ApiServer.Call c) {
        Store.User me = c.signedIn();
        Comment comment = findComment(videos.video(Http.toLong(c.pathArgs.get(0))), Http.toLong(c.pathArgs.get(1)));
        addReport(comment.reports, me, c.longParam("type"));
        return new JsonObject();
    }

    private Comment findComment(Video video, long id) {
        synchronized (videos) {
            for (Comment comment : video.comments) {
                if (comment.id == id) {
                    return comment;
                }
            }
        }
        throw new Store.Refusal(-10, "no such comment");
    }

    // ---------------------------------------------------------------- income

    /** TODAY_INCOME: today, the coins of the gifts the caller's videos got today. */
    private JsonObject todayIncome(ApiServer.Call c) {
        Store.User me = c.signedIn();
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long sum = 0;
        for (Video video : videos.list(v -> v.authorId == me.id)) {
            for (Reward reward : video.rewards) {
                sum += reward.at >= today ? reward.coins : 0;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("today", sum);
        return reply;
    }

    // ---------------------------------------------------------------- uploads: videos, avatar, gallery

    /**
     * UPLOAD_VIDEO_TOKEN (offset, origin_sound): key, token. The upload (UPLOAD_FILE, with the
     * caption as "content") publishes the video; its reply then carries the video's id, share and
     * thumbnail_url, which the uploader reads.
     */
    private JsonObject videoToken(ApiServer.Call c) {
        Store.User me = c.signedIn();
        UploadEndpoints.Grant grant = uploads.grant(me, "url");
        grant.onStored = file -> {
            String content = file.fields.getOrDefault("content", "");
            JsonObject made = video(videos.publish(me, content, file.url, "", System.currentTimeMillis()), me);
            JsonObject reply = new JsonObject();
            reply.add("id", made.get("id"));
            reply.add("share", made.get("share"));
            reply.add("thumbnail_url", made.get("thumbnail_url"));
            return reply;
        };
        JsonObject reply = new JsonObject();
        reply.addProperty("key", grant.key);
        reply.addProperty("token", grant.token);
        return reply;
    }

    /** UPLOAD_HEAD_TOKEN: the picture itself (multipart "file") becomes the caller's avatar; url. */
    private JsonObject avatar(ApiServer.Call c) {
        Store.User me = c.signedIn();
        UploadEndpoints.StoredFile file = uploads.keep(me, c);
        store.edit(me, "headurl", file.url);
        JsonObject reply = new JsonObject();
        reply.addProperty("url", file.url);
        return reply;
    }

    /**
     * GET_GALLERY_TOKEN (id: the photo to replace, 0 for a new one): token, key. The upload (with
     * "x:id") adds the photo to the caller's gallery, or replaces that one; its reply's id is the photo's.
     */
    private JsonObject galleryToken(ApiServer.Call c) {
        Store.User me = c.signedIn();
        UploadEndpoints.Grant grant = uploads.grant(me, "gallery_url");
        grant.onStored = file -> {
            long replaced = Http.toLong(file.fields.get("x:id"));
            Photo photo;
            synchronized (videos) {
                List<Photo> gallery = videos.galleries.computeIfAbsent(me.id, k -> new ArrayList<>());
                photo = gallery.stream().filter(p -> p.id == replaced && replaced > 0).findFirst().orElse(null);
                if (photo == null) {
                    photo = new Photo(file.id, file.url);
                    gallery.add(photo);
                }
                photo.url = file.url;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", photo.id);
            return reply;
        };
        JsonObject reply = new JsonObject();
        reply.addProperty("token", grant.token);
        reply.addProperty("key", grant.key);
        return reply;
    }

    /** DELETE_GALLERY (id): one of the caller's photos. */
    private JsonObject deletePhoto(ApiServer.Call c) {
        Store.User me = c.signedIn();
        long id = c.longParam("id");
        synchronized (videos) {
            if (!videos.galleries.getOrDefault(me.id, new ArrayList<>()).removeIf(p -> p.id == id)) {
                throw new Store.Refusal(-10, "no such photo");
            }
        }
        return new JsonObject();
    }

    /** CHANGE_GALLERY_LOCATION (ids: all of the caller's photo ids, comma separated, in the new order). */
    private JsonObject reorderPhotos(ApiServer.Call c) {
        Store.User me = c.signedIn();
        synchronized (videos) {
            List<Photo> gallery = videos.galleries.getOrDefault(me.id, new ArrayList<>());
            List<Photo> ordered = new ArrayList<>();
            for (String id : c.required("ids").split(",")) {
                gallery.stream().filter(p -> p.id == Http.toLong(id)).findFirst().ifPresent(ordered::add);
            }
            if (ordered.size() != gallery.size() || new java.util.HashSet<>(ordered).size() != gallery.size()) {
                throw new Store.Refusal(-10, "the order must name each photo once");
            }
            gallery.clear();
            gallery.addAll(ordered);
        }
        return new JsonObject();
    }
}
