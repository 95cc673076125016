/*
 * Holds every server address as a constant built once from the production domains. The domains
 * actually in use are kept in PreferenceStore and read on each call, never held in this class.
 * domainPairs pairs each production domain with its stored replacement (api, live, pay, static,
 * then the extension domains). resolve, isAppUrl and startsWithDomain all work on those pairs. The
 * test-environment helpers build a regex from TEST_DOMAIN to tell whether the api domain is a test
 * one and which.
 */
package qsbk.app.core.request;

import android.util.Pair;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qsbk.app.core.util.PreferenceStore;

/**
 * Server addresses. Every constant is a full URL on one of the production domains (API_DOMAIN,
 * LIVE_DOMAIN, PAY, STATIC or an extension domain); a `%s` marks an id filled in with
 * String.format. The domains in use can be switched at run time (test environments, domain
 * config, NetworkConfigActivity); they are persisted, and {@link #resolve(String)} (called by
 * RequestManager for every request) swaps a production domain prefix for the one in use.
 */
public class ApiUrls {

    /**
     * Each production domain is a scheme and host with no trailing slash, since every path below
     * starts with '/'; they are also the getters' fallbacks and the prefixes resolve looks for.
     */
    public static final String API_DOMAIN = "https://api.remix.example";
    public static final String LIVE_DOMAIN = "https://live.remix.example";
    /**
     * Private: pay and static are reached only through their getters, the constants built on them
     * and domainPairs.
     */
    private static final String PAY_DOMAIN = "https://pay.service.example";
    private static final String STATIC_DOMAIN = "https://static.remix.example";

    /**
     * Test-environment templates: "test1" is replaced by the chosen environment name. They are a
     * setting, read from the system properties "remix.test.api.domain", "remix.test.live.domain"
     * and "remix.test.upload.domain", so a run can point them at a server on this machine's loopback.
     */
    public static final String TEST_DOMAIN = System.getProperty("remix.test.api.domain", "https://test1.api.remix.example");
    /**
     * Same "test1" rule as TEST_DOMAIN, but only TEST_DOMAIN shapes testDomainPattern, so pointing
     * the live domain at a test server does not by itself make isInTestEnvironment true.
     */
    public static final String LIVE_TEST_DOMAIN = System.getProperty("remix.test.live.domain", "https://test1.live.remix.example");

    /** Extension domains: key -> (production domain, test template). The key's suffix after '_' names the field of the domain config. */
    private static final Map<String, Pair<String, String>> EXTENSION_DOMAINS;
    /**
     * The key also names its stored domain: setExtensionDomainCache(EXTENSION_UPLOAD, d) stores d
     * under "extension_domain_domain_upload".
     */
    private static final String EXTENSION_UPLOAD = "domain_upload";

    static {
        // LinkedHashMap keeps insertion order, which is the order domainPairs lists extension
        // pairs; in each Pair, first is the production domain and second the test template.
        Map<String, Pair<String, String>> map = new LinkedHashMap<>();
        map.put(EXTENSION_UPLOAD, new Pair<>("https://upload.remix.example",
                System.getProperty("remix.test.upload.domain", "https://test1.upload.remix.example")));
        // Static fields are set up in textual order, and this block has to run before UPLOAD_FILE
        // below reads the map; moved after it, EXTENSION_DOMAINS would still be null there and
        // class loading would fail. The unmodifiable wrapper keeps getExtensionDomain's callers
        // from changing it.
        EXTENSION_DOMAINS = Collections.unmodifiableMap(map);
    }

    /**
     * Preference keys of the domains in use; when nothing is stored under one, its getter falls
     * back to the production domain.
     */
    private static final String KEY_API = "api_domain";
    private static final String KEY_LIVE = "live_domain";
    private static final String KEY_PAY = "pay_domain";
    private static final String KEY_STATIC = "static_domain";
    /**
     * Joined with an extension key to form that domain's preference key, as in the
     * EXTENSION_UPLOAD example.
     */
    private static final String KEY_EXTENSION = "extension_domain_";

    /**
     * These aliases hold the production domains, so every URL below is fixed at class load with a
     * production host; a switched domain reaches a request only when the URL goes through resolve.
     */
    private static final String API = API_DOMAIN;
    private static final String LIVE = LIVE_DOMAIN;
    private static final String PAY = PAY_DOMAIN;
    private static final String STATIC = STATIC_DOMAIN;

    /** Domain config (reply: {"domain": {"api", "live", "pay", "static", "upload"}}). */
    public static final String DOMAIN_CONF = STATIC + "/v1/domain/conf";
    /** Multipart file upload (key, token, file). */
    public static final String UPLOAD_FILE = EXTENSION_DOMAINS.get(EXTENSION_UPLOAD).first + "/v1/upload";

    // app
    public static final String UPDATE = API + "/v1/app/update";
    public static final String REVIEW_CHECK = API + "/v1/app/review/check";
    public static final String APP_LAUCH_REPORT = API + "/v1/app/launch/report";
    public static final String APP_LAUNCH_TAB = API + "/v1/app/launch/tab";
    public static final String BIND_PUSH_TOEKN = API + "/v1/push/token/bind";
    public static final String UNBIND_PUSH_TOEKN = API + "/v1/push/token/unbind";
    public static final String BIND_PUSH_USER_BIND = API + "/v1/push/user/bind";
    public static final String GET_SHARE = API + "/v1/share";
    public static final String SHARE_CALLBACK = API + "/v1/share/callback";

    // account
    public static final String SIGNIN = API + "/v1/user/signin";
    public static final String LOGOUT = API + "/v1/user/logout";
    public static final String ACCOUNT_SWITCH = API + "/v1/user/account/switch";
    public static final String GET_CODE = API + "/v1/user/mobile/code";
    public static final String MOBILE_SIGNIN = API + "/v1/user/mobile/signin";
    public static final String MOBILE_CODE_SIGNIN = API + "/v1/user/mobile/code/signin";
    public static final String MOBILE_FAST_SIGNIN = API + "/v1/user/mobile/fast/signin";
    public static final String MOBILE_FORGET_PWD = API + "/v1/user/mobile/password/reset";
    public static final String MOBILE_PHONE_BIND_STATUS = API + "/v1/user/mobile/bind/status";
    public static final String MOBILE_PHONE_BIND = API + "/v1/user/mobile/bind";
    public static final String ADOLESCENT_MODE_SWITCH = API + "/v1/user/adolescent/switch";

    // users
    public static final String USER_INFO = API + "/v1/user/%s/info";
    public static final String USER_INFO_CONF = API + "/v1/user/info/conf";
    public static final String USER_EDIT = API + "/v1/user/edit";
    public static final String USER_QUERY = API + "/v1/user/query";
    public static final String USER_EXP = API + "/v1/user/exp";
    public static final String USER_FOLLOW_NEW = API + "/v1/user/follow";
    public static final String USER_UNFOLLOW_NEW = API + "/v1/user/unfollow";
    public static final String USER_FOLLOW_LIST = API + "/v1/user/%s/follows";
    public static final String USER_FOLLOWED_LIST = API + "/v1/user/%s/fans";
    public static final String USER_RECOMMEND_ANTHOR = API + "/v1/user/recommend/anchor";
    public static final String RECOMMEND_FOLLOW_LIST = API + "/v1/user/recommend/follow/list";
    public static final String RECOMMEND_BATCH_FOLLOW = API + "/v1/user/recommend/follow/batch";
    public static final String BLACKLIST_ADD = API + "/v1/user/%s/blacklist/add";
    public static final String BLACKLIST_DELETE = API + "/v1/user/%s/blacklist/delete";
    public static final String BLACKLIST = API + "/v1/user/blacklist";
    public static final String SEARCH_USER = API + "/v1/user/search";
    public static final String FEEDBACK = API + "/v1/feedback";
    public static final String UPLOAD_HEAD_TOKEN = API + "/v1/user/avatar/upload";
    public static final String GET_GALLERY_TOKEN = API + "/v1/user/gallery/token";
    public static final String DELETE_GALLERY = API + "/v1/user/gallery/delete";
    public static final String CHANGE_GALLERY_LOCATION = API + "/v1/user/gallery/order";

    // videos
    public static final String VIDEO_RECOMMEND = API + "/v1/video/recommend";
    public static final String FOLLOW_VIDEO = API + "/v1/video/follow";
    public static final String HOT_ALPHA = API + "/v1/video/hot";
    public static final String NEWEST = API + "/v1/video/newest";
    public static final String LOGIN_PAGE_VIDEO = API + "/v1/video/login";
    public static final String INSPECT_LIST = API + "/v1/video/inspect/list";
    public static final String UPLOAD_VIDEO_TOKEN = API + "/v1/video/upload/token";
    public static final String USER_VIDEO = API + "/v1/user/%s/videos";
    public static final String VIDEO_DETAIL = API + "/v1/video/%s";
    public static final String VIDEO_RECORD_PLAY = API + "/v1/video/%s/play";
    public static final String VIDEO_REWARD = API + "/v1/video/%s/reward";
    public static final String LIKE = API + "/v1/video/%s/like";
    public static final String UNLIKE = API + "/v1/video/%s/unlike";
    public static final String DELETE_VIDOE = API + "/v1/video/%s/delete";
    public static final String REPORT_VIDOE = API + "/v1/video/%s/report";
    public static final String COMMENTS = API + "/v1/video/%s/comments";
    public static final String COMMENT = API + "/v1/video/%s/comment";
    /**
     * Two %s are filled in order: the first argument goes into the video segment and the second
     * into the comment segment.
     */
    public static final String DELETE_MY_COMMENT = API + "/v1/video/%s/comment/%s/delete";
    public static final String REPORT_COMMENT = API + "/v1/video/%s/comment/%s/report";

    // feed (picture/video posts)
    public static final String FEED_LIST = API + "/v1/feed/list";
    public static final String FEED_HOT_LIST = API + "/v1/feed/topic/feeds";
    public static final String FEED_USER_LIST = API + "/v1/feed/user";
    public static final String FEED_NOTICE = API + "/v1/feed/notice";
    public static final String FEED_DETAIL = API + "/v1/feed/%s";
    public static final String DYNAMIC_DELETE = API + "/v1/feed/%s/delete";
    public static final String FEED_SEND_GIFT = API + "/v1/feed/%s/gift";
    public static final String FEED_LIKE = API + "/v1/feed/like";
    public static final String FEED_VIEWS = API + "/v1/feed/views";
    public static final String FEED_COMMENT_LIST = API + "/v1/feed/comment/list";
    public static final String FEED_COMMENT = API + "/v1/feed/comment";
    public static final String FEED_PUBLISH = API + "/v1/feed/publish";
    public static final String FEED_PUBLISH_TOPIC_LIST = API + "/v1/feed/topic/list";
    public static final String FEED_PICTURE_UPLOAD_TOKEN = API + "/v1/feed/picture/token";
    public static final String FEED_VIDEO_UPLOAD_TOKEN = API + "/v1/feed/video/token";

    // messages
    public static final String MESSAGE = API + "/v1/message/list";
    public static final String MESSAGE_DRAWER_VOTES = API + "/v1/message/votes";
    public static final String MESSAGE_DRAWER_FOLLOWS = API + "/v1/message/follows";
    public static final String MESSAGE_DRAWER_REWARDS = API + "/v1/message/rewards";
    public static final String MESSAGE_DRAWER_COMMUNITY = API + "/v1/message/community";
    public static final String MESSAGE_FAMILY = API + "/v1/message/family";

    // live lists and rooms
    public static final String GET_LIVE = LIVE + "/v1/live/detail";
    public static final String GET_LIVE_LIST = LIVE + "/v1/live/list";
    public static final String GET_NEW_LIVE_LIST = LIVE + "/v1/live/list/new";
    public static final String GET_LIVE_RECOMMEND_LIST = LIVE + "/v1/live/list/recommend";
    public static final String GET_AUDIO_LIST = LIVE + "/v1/live/list/audio";
    public static final String FOLLOW_LIVE_VIDEO = LIVE + "/v1/live/list/follow";
    public static final String LIVE_HOT_LIST = LIVE + "/v1/live/tab/hot";
    public static final String LIVE_NEW_LIST = LIVE + "/v1/live/tab/new";
    public static final String LIVE_AUDIO_LIST = LIVE + "/v1/live/tab/audio";
    public static final String ONLINE_ANCHOR_LIST = LIVE + "/v1/live/anchor/online";
    public static final String RECOMMEND_ANCHOR_LIST = LIVE + "/v1/live/anchor/recommend";
    public static final String LIVE_COVER_DATA = LIVE + "/v1/live/cover";
    public static final String LIVE_COVER_UPLOAD = LIVE + "/v1/live/cover/upload";
    public static final String NEW_LIVE_PUSH = LIVE + "/v1/live/push/new";
    public static final String LIVE_ROOM_SOURCE = LIVE + "/v1/live/room/source";
    public static final String LIVE_ROOM_CREATE = LIVE + "/v1/live/room/create";
    public static final String LIVE_ROOM_ONE_VS_ONE = LIVE + "/v1/live/room/ovo";
    public static final String CHANGE_LIVE_NOTICE = LIVE + "/v1/live/notice";
    public static final String AUDIO_CLOSE_INFO = LIVE + "/v1/live/audio/close";
    public static final String LIVE_EMCEE_LIST = LIVE + "/v1/live/audio/emcee";
    public static final String LIVE_USER_INFO = LIVE + "/v1/live/user/info";
    public static final String LIVE_USER_AVATAR = LIVE + "/v1/live/user/avatar";
    public static final String LIVE_MENU_OPTIONS = LIVE + "/v1/live/menu";
    public static final String LIVE_CHAT_HOT_WORDS_LABEL = LIVE + "/v1/live/chat/words";
    public static final String LIVE_BEAUTY_BUNDLE = LIVE + "/v1/live/beauty/bundle";
    public static final String LIVE_SPEC_GIFT = LIVE + "/v1/live/gift/special";
    /** The live config (gifts, barrage, levels, bitrate …) that ConfigManager caches. */
    public static final String LIVE_CONFIG = LIVE + "/v1/live/config";
    public static final String LIVE_REPORT = LIVE + "/v1/live/report";
    public static final String LIVE_RANK_SEND_WEEK = LIVE + "/v1/live/rank/week";
    public static final String LIVE_RED_ENVELOPES_RECORD = LIVE + "/v1/live/envelopes/record";
    public static final String LIVE_PK_LIST = LIVE + "/v1/live/pk/list";
    public static final String LIVE_ADMIN_LIST = LIVE + "/v1/live/admin/list";
    public static final String LIVE_ADMIN_CANCEL = LIVE + "/v1/live/admin/cancel";
    public static final String ADMIN_BLOCK = LIVE + "/v1/live/admin/block";
    public static final String ADMIN_MUTE = LIVE + "/v1/live/admin/mute";
    public static final String ADMIN_WARN = LIVE + "/v1/live/admin/warn";
    public static final String ADMIN_CLOSE = LIVE + "/v1/live/admin/close";
    public static final String ADMIN_CHANGE_HOT_RANK = LIVE + "/v1/live/admin/hot/rank";
    public static final String ADMIN_CHANGE_PK_COUNT = LIVE + "/v1/live/admin/pk/count";
    public static final String ADMIN_MOVE_IN_OR_OUT_NEWEST_LIST = LIVE + "/v1/live/admin/newest/list";
    public static final String ADMIN_MOVE_IN_OR_OUT_NEWEST_RECOMMEND = LIVE + "/v1/live/admin/newest/recommend";

    // bag, market, noble, guard
    public static final String LIVE_BAG = LIVE + "/v1/live/bag";
    public static final String LIVE_BAG_EQUIP = LIVE + "/v1/live/bag/equip";
    public static final String LIVE_BAG_EQUIP_NOBLE = LIVE + "/v1/live/bag/equip/noble";
    public static final String LIVE_MARKET = LIVE + "/v1/live/market";
    public static final String LIVE_MARKET_PRICE = LIVE + "/v1/live/market/price";
    public static final String LIVE_MARKET_BUY = LIVE + "/v1/live/market/buy";
    public static final String LIVE_NOBLE_CONFIG = LIVE + "/v1/live/noble/config";
    public static final String LIVE_NOBLE_STATUS = LIVE + "/v1/live/noble/status";
    public static final String LIVE_NOBLE_LIST = LIVE + "/v1/live/noble/list";
    public static final String LIVE_NOBLE_PROP = LIVE + "/v1/live/noble/prop";
    public static final String LIVE_NOBLE_MYSTERY_MAN_ID = LIVE + "/v1/live/noble/mystery";
    public static final String LIVE_GUARD = LIVE + "/v1/live/guard";
    public static final String LIVE_GUARD_DRAW = LIVE + "/v1/live/guard/draw";
    public static final String LIVE_GUARD_MEMBER_RANK = LIVE + "/v1/live/guard/rank/member";
    public static final String LIVE_GUARD_MONTH_RANK = LIVE + "/v1/live/guard/rank/month";

    // tasks, games, families
    public static final String LIVE_USER_TASK_LIST = LIVE + "/v1/live/task/list";
    public static final String LIVE_USER_TASK_DRAW = LIVE + "/v1/live/task/draw";
    public static final String LOTTERY_CONFIG = LIVE + "/v1/live/game/lottery/config";
    public static final String LOTTERY_DRAW = LIVE + "/v1/live/game/lottery/draw";
    public static final String LOTTERY_NOTICE = LIVE + "/v1/live/game/lottery/notice";
    public static final String GAME_MINING_CONFIG = LIVE + "/v1/live/game/mining/config";
    public static final String GAME_MINING_DRAW = LIVE + "/v1/live/game/mining/draw";
    public static final String GAME_MINING_NOTICE = LIVE + "/v1/live/game/mining/notice";
    public static final String GAME_MINING_CLOSE = LIVE + "/v1/live/game/mining/close";
    public static final String FAMILY_CREATE_APPLY = LIVE + "/v1/live/family/apply";
    public static final String FAMILY_CREATE = LIVE + "/v1/live/family/create";
    public static final String FAMILY_EXPEL = LIVE + "/v1/live/family/expel";
    public static final String FAMILY_MEMBER_WEEK_RANK = LIVE + "/v1/live/family/rank/week";
    public static final String FAMILY_RANK = LIVE + "/v1/live/family/rank";
    public static final String FAMILY_ANCHOR_SUPPORT = LIVE + "/v1/live/family/anchor/support";
    public static final String NEWER_BIND_PHONE_GIFT = LIVE + "/v1/live/newer/bindphone/gift";

    // 1v1 calls
    public static final String ONE_VS_ONE_LIST = LIVE + "/v1/ovo/list";
    public static final String ONE_VS_ONE_RECOMMEND = LIVE + "/v1/ovo/recommend";
    public static final String ONE_VS_ONE_QUERY = LIVE + "/v1/ovo/query";
    public static final String ONE_VS_ONE_USER_INFO = LIVE + "/v1/ovo/user/info";
    public static final String ONE_VS_ONE_CONFIG = LIVE + "/v1/ovo/config";
    public static final String ONE_VS_ONE_ONLINE = LIVE + "/v1/ovo/online";
    public static final String ONE_VS_ONE_OFFLINE = LIVE + "/v1/ovo/offline";
    public static final String ONE_VS_ONE_NEW_STREAM = LIVE + "/v1/ovo/stream/new";
    public static final String ONE_VS_ONE_CLOSE_STREAM = LIVE + "/v1/ovo/stream/close";
    public static final String ONE_VS_ONE_MODIFY_PRICE = LIVE + "/v1/ovo/price";
    public static final String ONE_VS_ONE_UPLOAD_COVER = LIVE + "/v1/ovo/cover/upload";
    public static final String ONE_VS_ONE_CALL_VALID = LIVE + "/v1/ovo/call/valid";
    public static final String ONE_VS_ONE_GRADE = LIVE + "/v1/ovo/grade";
    public static final String ONE_VS_ONE_GRADE_LABELS = LIVE + "/v1/ovo/grade/labels";
    public static final String ONE_VS_ONE_REPORT = LIVE + "/v1/ovo/report";
    public static final String ONE_VS_ONE_USER_SWITCH = LIVE + "/v1/ovo/user/switch";
    public static final String ONE_VS_ONE_USER_SWITCH_OP = LIVE + "/v1/ovo/user/switch/op";

    // wallet, payment, real-name verification
    public static final String GET_BALANCE = PAY + "/v1/pay/balance";
    public static final String TODAY_INCOME = PAY + "/v1/pay/income/today";
    public static final String LIVE_NOBLE_PAY_ALI = PAY + "/v1/pay/noble/ali";
    public static final String LIVE_NOBLE_PAY_WECHAT = PAY + "/v1/pay/noble/wechat";
    public static final String LIVE_GUARD_PAY = PAY + "/v1/pay/guard";
    public static final String NEWER_SPECIAL_GIFT_ALI = PAY + "/v1/pay/newer/gift/ali";
    public static final String NEWER_SPECIAL_GIFT_WECHAT = PAY + "/v1/pay/newer/gift/wechat";
    public static final String AUTH_IS_VERIFIED = PAY + "/v1/auth/verified";
    public static final String AUTH_NOTICE = PAY + "/v1/auth/notice";
    public static final String AUTH_VERIFY = PAY + "/v1/auth/verify";
    public static final String AUTH_VERIFY_QUERY = PAY + "/v1/auth/verify/query";
    public static final String AUTH_MANUAL_PHOTO = PAY + "/v1/auth/manual/photo";
    public static final String WITHDRAW_RECORD = PAY + "/v1/withdraw/record";

    // web pages
    public static final String USER_POLICY = STATIC + "/h5/agreement";
    public static final String PRIVACY_POLICY = STATIC + "/h5/privacy";
    public static final String FQA = STATIC + "/h5/faq";
    public static final String LIVE_RULE = STATIC + "/h5/live/rule";
    public static final String INVITE_PAGE = STATIC + "/h5/invite";
    public static final String WITHDRAW_PAGE = STATIC + "/h5/withdraw";
    public static final String ADOLESCENT_MODE_FORGET_PASSWORD = STATIC + "/h5/adolescent/password";
    public static final String LIVE_NOBLE_HELP = STATIC + "/h5/noble/help";
    public static final String LIVE_USER_TASK_HELP = STATIC + "/h5/task/help";
    public static final String LIVE_USER_TASK_PIECE_DRAW = STATIC + "/h5/task/piece";
    public static final String LOTTERY_HELP = STATIC + "/h5/game/lottery/help";
    public static final String LOTTERY_RANK = STATIC + "/h5/game/lottery/rank";
    public static final String GAME_MINING_HELP_GOLD = STATIC + "/h5/game/mining/gold";
    public static final String GAME_MINING_HELP_SILVER = STATIC + "/h5/game/mining/silver";

    /**
     * Matches the whole string: http or https in any letter case, then at least one character,
     * with no whitespace anywhere.
     */
    private static final Pattern VALID_URL = Pattern.compile("^https?://\\S+", Pattern.CASE_INSENSITIVE);
    /**
     * Finds the first "test" plus digits in a domain; getEnv takes it as the environment name.
     */
    private static final Pattern TEST_ENV = Pattern.compile("test\\d+");

    public static String getApiDomain() {
        // Read on every call; with nothing stored this is the production api domain.
        return PreferenceStore.instance().getString(KEY_API, API_DOMAIN);
    }

    public static void setApiDomain(String domain) {
        PreferenceStore.instance().putString(KEY_API, domain);
    }

    public static String getLiveDomain() {
        return PreferenceStore.instance().getString(KEY_LIVE, LIVE_DOMAIN);
    }

    public static void setLiveDomain(String domain) {
        PreferenceStore.instance().putString(KEY_LIVE, domain);
    }

    public static String getPayDomain() {
        return PreferenceStore.instance().getString(KEY_PAY, PAY_DOMAIN);
    }

    public static void setPayDomain(String domain) {
        PreferenceStore.instance().putString(KEY_PAY, domain);
    }

    public static String getStaticDomain() {
        return PreferenceStore.instance().getString(KEY_STATIC, STATIC_DOMAIN);
    }

    public static void setStaticDomain(String domain) {
        PreferenceStore.instance().putString(KEY_STATIC, domain);
    }

    public static Map<String, Pair<String, String>> getExtensionDomain() {
        return EXTENSION_DOMAINS;
    }

    public static String getExtensionDomainCache(String key) {
        Pair<String, String> domains = EXTENSION_DOMAINS.get(key);
        // A key outside EXTENSION_DOMAINS falls back to null; the stored value may lack a scheme,
        // which domainPairs adds.
        return PreferenceStore.instance().getString(KEY_EXTENSION + key, domains != null ? domains.first : null);
    }

    public static void setExtensionDomainCache(String key, String domain) {
        // Stored under "extension_domain_" plus the key; the same key is read back by
        // getExtensionDomainCache and domainPairs.
        PreferenceStore.instance().putString(KEY_EXTENSION + key, domain);
    }

    /** True while the api domain is one of the test environments (TEST_DOMAIN with any "testN"). */
    public static boolean isInTestEnvironment() {
        return testDomainPattern().matcher(getApiDomain()).matches();
    }

    /** "online" on the production domain, the test environment's name ("test3") on a test domain, else the api domain itself. */
    public static String getEnv() {
        String domain = getApiDomain();
        // Exact equality, so the production domain written with a trailing slash is not reported
        // as "online".
        if (API_DOMAIN.equals(domain)) {
            return "online";
        }
        if (isInTestEnvironment()) {
            Matcher matcher = TEST_ENV.matcher(domain);
            return matcher.find() ? matcher.group() : "test";
        }
        // Neither production nor a test environment: the raw domain string stands as the
        // environment.
        return domain;
    }

    private static Pattern testDomainPattern() {
        StringBuilder regex = new StringBuilder();
        // The -1 limit keeps trailing empty parts, so a template ending in "test1" still gets
        // test\d+ at its end; a template without "test1" gives one part and the pattern matches
        // TEST_DOMAIN exactly.
        String[] parts = TEST_DOMAIN.split("test1", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append("test\\d+");
            }
            // Pattern.quote makes the dots and slashes of the template literal, so only the test
            // number varies; the pattern is rebuilt on each call.
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString());
    }

    public static boolean isValidUrl(String url) {
        return url != null && VALID_URL.matcher(url).matches();
    }

    /** True when the url lies on one of the app's domains, production or in use. */
    public static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        // Both the production and the in-use domain of each pair count; an unset in-use domain is
        // skipped inside startsWithDomain.
        for (String[] domains : domainPairs()) {
            if (startsWithDomain(url, domains[0]) || startsWithDomain(url, domains[1])) {
                return true;
            }
        }
        return false;
    }

    /** Replaces a production domain prefix by the domain in use; other urls come back unchanged. */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        // Read once so both passes see the same domains, even if a setter runs in between.
        String[][] pairs = domainPairs();
        for (String[] domains : pairs) {
            if (startsWithDomain(url, domains[1])) {
                return url;
            }
        }
        for (String[] domains : pairs) {
            if (startsWithDomain(url, domains[0])) {
                return domains[1] + url.substring(domains[0].length());
            }
        }
        return url;
    }

    /** Pairs of {production domain, domain in use}. */
    private static String[][] domainPairs() {
        // Four fixed pairs plus one per extension domain, five with the current map, all read from
        // preferences on each call.
        String[][] pairs = new String[4 + EXTENSION_DOMAINS.size()][];
        pairs[0] = new String[]{API_DOMAIN, getApiDomain()};
        pairs[1] = new String[]{LIVE_DOMAIN, getLiveDomain()};
        pairs[2] = new String[]{PAY_DOMAIN, getPayDomain()};
        pairs[3] = new String[]{STATIC_DOMAIN, getStaticDomain()};
        int i = 4;
        for (Map.Entry<String, Pair<String, String>> entry : EXTENSION_DOMAINS.entrySet()) {
            String inUse = getExtensionDomainCache(entry.getKey());
            // the domain config hands extension domains over without a scheme
            if (inUse != null && !inUse.contains("://")) {
                inUse = "https://" + inUse;
            }
            pairs[i++] = new String[]{entry.getValue().first, inUse};
        }
        return pairs;
    }

    private static boolean startsWithDomain(String url, String domain) {
        // A null or empty domain never matches, so a pair with no in-use domain is passed over.
        if (domain == null || domain.isEmpty() || !url.startsWith(domain)) {
            return false;
        }
        // The url is the bare domain itself, with no path.
        if (url.length() == domain.length()) {
            return true;
        }
        char next = url.charAt(domain.length());
        return next == '/' || next == '?' || next == '#';
    }
}
