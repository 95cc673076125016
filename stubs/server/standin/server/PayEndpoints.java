package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's withdrawal-record endpoint: a user's withdrawals and exchanges
 * (kept in {@link Records}), paged newest first, with the notice shown above the list; and for
 * real-name verification: each user's state ({@link Auth}), the ID-card check of the encrypted
 * name and number, and the manual photo.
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

        private final Map<Long, Auth> auths = new HashMap<>();

        /** A user's real-name state. */
        public synchronized Auth auth(Store.User user) {
            return auths.computeIfAbsent(user.id, id -> new Auth());
        }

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

    /**
     * A user's real-name state: code 1 not verified, 2 verified, 4 failed, 5 too many failures;
     * manual 0 none, 3 photo in review, 6 manual verification failed.
     */
    public static final class Auth {
        public int code = 1;
        public int manual;
        public int failures;
        public String name = "";
        public String idcard = "";
        public long photoBytes;
    }

    /** The key the app encrypts the verification fields with (AuthCardActivity), and its IV (AesCipher). */
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "0102030405060708";
    /** Failed verifications after which the user must wait (code 5). */
    static final int MAX_FAILURES = 5;

    private final Records records;

    private PayEndpoints(Records records) {
        this.records = records;
    }

    static void register(ApiServer api, Records records) {
        PayEndpoints e = new PayEndpoints(records);
        api.on(ApiUrls.WITHDRAW_RECORD, e::withdrawRecord);
        api.on(ApiUrls.AUTH_IS_VERIFIED, e::isVerified);
        api.on(ApiUrls.AUTH_VERIFY, e::verify);
        api.on(ApiUrls.AUTH_VERIFY_QUERY, e::verifyQuery);
        api.on(ApiUrls.AUTH_MANUAL_PHOTO, e::manualPhoto);
    }

    /** AUTH_IS_VERIFIED (source, source_id): code, manual. */
    private JsonObject isVerified(ApiServer.Call c) {
        Auth auth = records.auth(c.signedIn());
        JsonObject reply = new JsonObject();
        synchronized (records) {
            reply.addProperty("code", auth.code);
            reply.addProperty("manual", auth.manual);
        }
        return reply;
    }

    /**
     * AUTH_VERIFY (mobile, smscode, name, idcard: AES/CBC base64 with the app's key; source,
     * source_id): a well-formed mainland ID number of a name passes (code 2); another fails (code 4,
     * 5 after MAX_FAILURES). is_pass, reject_reason.
     */
    private JsonObject verify(ApiServer.Call c) {
        Auth auth = records.auth(c.signedIn());
        String name = decrypt(c.required("name")).trim();
        String idcard = decrypt(c.required("idcard")).trim().toUpperCase();
        JsonObject reply = new JsonObject();
        synchronized (records) {
            if (auth.code == 5) {
                throw new Store.Refusal(-10, "认证失败次数过多");
            }
            boolean pass = name.length() >= 2 && validIdNumber(idcard);
            if (pass) {
                auth.code = 2;
                auth.name = name;
                auth.idcard = idcard;
            } else {
                auth.failures++;
                auth.code = auth.failures >= MAX_FAILURES ? 5 : 4;
            }
            reply.addProperty("is_pass", pass ? 1 : 0);
            reply.addProperty("reject_reason", pass ? "认证成功" : "身份证号码有误");
        }
        return reply;
    }

    /** AUTH_VERIFY_QUERY (as AUTH_VERIFY, with biz_no): answers only once the user is verified. */
    private JsonObject verifyQuery(ApiServer.Call c) {
        Auth auth = records.auth(c.signedIn());
        synchronized (records) {
            if (auth.code != 2) {
                throw new Store.Refusal(-10, "not verified");
            }
        }
        return new JsonObject();
    }

    /**
     * AUTH_MANUAL_PHOTO (multipart: file; user_id, name, cardtype 1-5, idcard AES as in AUTH_VERIFY):
     * keeps the photo's details; the state goes to "in review" (manual 3); url.
     */
    private JsonObject manualPhoto(ApiServer.Call c) {
        Auth auth = records.auth(c.signedIn());
        if (c.file == null || ((byte[]) c.file[1]).length == 0) {
            throw new Store.Refusal(-10, "missing parameter file");
        }
        long type = c.longParam("cardtype");
        if (type < 1 || type > 5) {
            throw new Store.Refusal(-10, "bad cardtype " + c.param("cardtype"));
        }
        synchronized (records) {
            auth.manual = 3;
            auth.name = decrypt(c.required("name"));
            auth.idcard = decrypt(c.required("idcard"));
            auth.photoBytes = ((byte[]) c.file[1]).length;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", "");
        return reply;
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Store.Refusal(-10, "cannot decrypt");
        }
    }

    /** An 18-character mainland ID number: a real birth date and the ISO 7064 check character. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        } catch (java.time.format.DateTimeParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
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
