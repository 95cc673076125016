package qsbk.app.core.model;

import com.google.gson.JsonObject;

/**
 * A server-configured button of the live menu: its picture, what it does (tabtype: "web", "share",
 * "play", "draw", "gift", "gift_pay", "gift_id", "task", "market"), its url, a number parameter
 * (gift id, or 1 for a full-screen page) and extra data m.
 */
public class CustomButton {
    public String image;
    public String tabtype;
    public String url;
    public long param;
    public JsonObject m;
}
