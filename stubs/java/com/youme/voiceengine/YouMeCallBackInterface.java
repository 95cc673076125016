// Stand-in for the YouMe voice engine's event callback (not served by any registry).
package com.youme.voiceengine;

public interface YouMeCallBackInterface {
    void onEvent(int event, int error, String channel, Object param);

    void onRequestRestAPI(int requestID, int errorCode, String strQuery, String strResult);

    void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate);

    void onBroadcast(int bc, String room, String param1, String param2, String content);
}
