package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import qsbk.app.core.request.ApiUrls;

/**
 * Stands in for the backend's file store: the multipart upload that every upload token leads to
 * (UPLOAD_FILE, as qsbk.app.core.net.upload.NormalUpload sends it: fields token, key, the caller's
 * params and file) and the stored files served back by GET at the url the upload answers. A token
 * is granted by an endpoint that hands out upload tokens ({@link Uploads#grant}), is good for one
 * file under its key, and makes the upload the granted user's.
 */
public final class UploadEndpoints {
    /** One upload token: the key the file is to be stored under and who may send it. */
    public static final class Grant {
        public final String key;
        public final String token;
        final long userId;
        /** The reply key the caller reads the file's url from ("url", or e.g. "gallery_url"). */
        final String urlField;
        /** What the upload makes of the stored file (a published video, a gallery photo): reply fields it adds, or null. */
        public Function<StoredFile, JsonObject> onStored;

        Grant(String key, String token, long userId, String urlField) {
            this.key = key;
            this.token = token;
            this.userId = userId;
            this.urlField = urlField;
        }
    }

    /** One stored file. */
    public static final class StoredFile {
        public final long id;
        public final long userId;
        public final String key;
        public final String name;
        public final byte[] bytes;
        public final Map<String, String> fields;
        /** The url it is served at (set on upload, from the host the upload came to). */
        public String url;
        Grant grant;

        StoredFile(long id, long userId, String key, String name, byte[] bytes, Map<String, String> fields) {
            this.id = id;
            this.userId = userId;
            this.key = key;
            this.name = name;
            this.bytes = bytes;
            this.fields = fields;
        }
    }

    /** The granted tokens and the stored files. */
    public static final class Uploads {
        private final Map<String, Grant> grants = new LinkedHashMap<>();
        private final Map<Long, StoredFile> files = new LinkedHashMap<>();
        private long nextId = 9001;

        /** A token for one file of user, whose url the upload answers under urlField. */
        public synchronized Grant grant(Store.User user, String urlField) {
            String key = "u" + user.id + "/" + UUID.randomUUID();
            Grant grant = new Grant(key, UUID.randomUUID().toString(), user.id, urlField);
            grants.put(grant.token, grant);
            return grant;
        }

        synchronized StoredFile store(String token, String key, String name, byte[] bytes, Map<String, String> fields) {
            Grant grant = grants.get(token);
            if (grant == null || (key != null && !key.equals(grant.key))) {
                throw new Store.Refusal(-403, "bad upload token");
            }
            grants.remove(token);
            StoredFile file = new StoredFile(nextId++, grant.userId, grant.key, name, bytes, fields);
            file.grant = grant;
            files.put(file.id, file);
            return file;
        }

        /** Keeps the picture a call sent as its multipart "file" as user's (-10 without one); served at the url set. */
        public StoredFile keep(Store.User user, ApiServer.Call c) {
            if (c.file == null || ((byte[]) c.file[1]).length == 0) {
                throw new Store.Refusal(-10, "missing parameter file");
            }
            Grant grant = grant(user, "url");
            StoredFile file = store(grant.token, grant.key, (String) c.file[0], (byte[]) c.file[1], new LinkedHashMap<>());
            file.url = "http://" + c.headers.getFirst("Host") + ApiServer.pathOf(ApiUrls.UPLOAD_FILE) + FILES + file.id + "/"
                    + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
            return file;
        }

        /** The stored file of that id, refused (-5) when there is none. */
        public synchronized StoredFile file(long id) {
            StoredFile file = files.get(id);
            if (file == null) {
                throw new Store.Refusal(-5, "no such file " + id);
            }
            return file;
        }

        synchronized String urlField(String token) {
            Grant grant = grants.get(token);
            return grant == null ? "url" : grant.urlField;
        }
    }

    private static final String FILES = "/files/";

    private UploadEndpoints() {
    }

    static void register(ApiServer api, Uploads uploads) {
        String path = ApiServer.pathOf(ApiUrls.UPLOAD_FILE);
        api.context(path, exchange -> serve(exchange, uploads, path));
    }

    private static void serve(HttpExchange exchange, Uploads uploads, String path) throws IOException {
        String at = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("GET".equals(exchange.getRequestMethod()) && at.startsWith(path + FILES)) {
            String rest = at.substring((path + FILES).length());
            StoredFile file;
            try {
                file = uploads.file(Http.toLong(rest.split("/")[0]));
            } catch (Store.Refusal notThere) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.name);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            send(exchange, file.bytes);
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !at.equals(path)) {
                throw new Store.Refusal(-404, "no such endpoint " + at);
            }
            Map<String, String> fields = new LinkedHashMap<>();
            Object[] file = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body, fields);
            if (file == null) {
                throw new Store.Refusal(-10, "missing parameter file");
            }
            String token = fields.remove("token");
            String urlField = uploads.urlField(token);
            StoredFile stored = uploads.store(token, fields.remove("key"), (String) file[0], (byte[]) file[1], fields);
            stored.url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path + FILES + stored.id + "/"
                    + stored.name.replaceAll("[^A-Za-z0-9._-]", "_");
            reply.addProperty("err", 0);
            reply.addProperty("err_msg", "");
            reply.addProperty("id", stored.id);
            reply.addProperty("key", stored.key);
            reply.addProperty(urlField, stored.url);
            if (stored.grant.onStored != null) {
                for (Map.Entry<String, JsonElement> made : stored.grant.onStored.apply(stored).entrySet()) {
                    reply.add(made.getKey(), made.getValue());
                }
            }
        } catch (Store.Refusal refusal) {
            reply.addProperty("err", refusal.code);
            reply.addProperty("err_msg", refusal.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The text fields of a multipart/form-data body into fields; the file part as {name, bytes},
     * or null when there is none.
     */
    static Object[] parseMultipart(String contentType, byte[] body, Map<String, String> fields) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || !contentType.startsWith("multipart/form-data")) {
            throw new Store.Refusal(-10, "not a multipart form");
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        Object[] file = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                file = new Object[]{filename, content};
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return file;
    }

    private static String attribute(String headers, String attribute) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
