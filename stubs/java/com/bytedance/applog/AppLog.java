// Stand-in for the ByteDance AppLog analytics SDK (not served by any registry): keeps what it is given,
// sends nothing.
package com.bytedance.applog;

import android.content.Context;

import java.util.HashMap;

public class AppLog {
    private static final HashMap<String, Object> sHeader = new HashMap<>();
    private static String sUserUniqueId;

    public static void init(Context context, InitConfig config) {}

    public static void setHeaderInfo(HashMap<String, Object> header) {
        sHeader.clear();
        if (header != null) sHeader.putAll(header);
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static String getUserUniqueID() {
        return sUserUniqueId;
    }

    public static String getDid() {
        return "";
    }
}
