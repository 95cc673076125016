package qsbk.app.core.net.response;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;

/**
 * One server reply. Every endpoint answers a JSON object {"err": 0, "err_msg": "", ...} whose payload
 * keys sit at the top level next to err/err_msg (lists under their own key such as "data" or "feeds");
 * err other than 0 is a failure with err_msg as its text. {@link #parent} is that object and
 * {@link #response} its raw text; the typed getters read from it with Gson and give null when the
 * value is missing or does not parse.
 */
public class BaseResponse {
    public final JSONObject parent;
    public final String response;

    public BaseResponse(JSONObject json) {
        parent = json != null ? json : new JSONObject();
        response = parent.toString();
    }

    /** The whole reply but err/err_msg (its payload) as T. */
    public <T> T getResponse(TypeToken<T> typeToken) {
        JsonObject payload = JsonParser.parseString(response).getAsJsonObject();
        payload.remove("err");
        payload.remove("err_msg");
        return parse(payload.toString(), typeToken);
    }

    /** The value under key as T. */
    public <T> T getResponse(String key, TypeToken<T> typeToken) {
        Object value = parent.opt(key);
        return value != null && value != JSONObject.NULL ? parse(value.toString(), typeToken) : null;
    }

    /** The array under key as a list (typeToken names the list type). */
    public <T> T getListResponse(String key, TypeToken<T> typeToken) {
        JSONArray array = parent.optJSONArray(key);
        return array != null ? parse(array.toString(), typeToken) : null;
    }

    public JSONObject getData(String key) {
        return parent.optJSONObject(key);
    }

    public boolean contains(String key) {
        return parent.has(key);
    }

    public String getSimpleDataStr(String key) {
        return parent.optString(key);
    }

    public int getSimpleDataInt(String key) {
        return parent.optInt(key);
    }

    public long getSimpleDataLong(String key) {
        return parent.optLong(key);
    }

    public boolean getSimpleDataBoolean(String key) {
        return parent.optBoolean(key);
    }

    public String optString(String key) {
        return parent.optString(key);
    }

    public String optString(String key, String fallback) {
        return parent.optString(key, fallback);
    }

    public int optInt(String key) {
        return parent.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return parent.optInt(key, fallback);
    }

    public long optLong(String key) {
        return parent.optLong(key);
    }

    public double optDouble(String key) {
        return parent.optDouble(key);
    }

    public double optDouble(String key, double fallback) {
        return parent.optDouble(key, fallback);
    }

    private static <T> T parse(String json, TypeToken<T> typeToken) {
        try {
            return AppHelper.getGson().fromJson(json, typeToken.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
