/*
 * Fetches the current user's one-to-one video chat status from the server and keeps the result in
 * PreferenceStore, where the static getters read it back. checkOneVsOneAnchorStatus is the only
 * method here that uses the network: on success it stores the room id, the per-chat price and the
 * privilege value, then the caller's Runnable runs from the finished listener. Each getter falls
 * back to 0 or false, so until a fetch succeeds the user reads as having no room, no price, no
 * privilege and the camera off.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Context;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestBuilder;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.model.OneVsOne;

public class OneVsOneConfig {
    private static final String PREF_KEY_CONFIG = "1v1_config";
    private static final String PREF_KEY_PRICE = "1v1_price";
    private static final String PREF_KEY_PRIVILEGE = "1v1_privilege";
    private static final String PREF_KEY_CAMERA_OPEN = "1v1_camera_open";

    /**
     * The request is silent and tagged "1v1". The callback may be null, and it runs from the
     * finished listener rather than the success listener, so callers should read the stored values
     * rather than assume the fetch succeeded.
     */
    public static void checkOneVsOneAnchorStatus(final Runnable callback){
        RequestBuilder.url(ApiUrls.ONE_VS_ONE_QUERY)
                .method(0)
                .param("query_source",AppHelper.getInstance().getUserInfoProvider().getUserOriginStr())
                .param("user_id",AppHelper.getInstance().getUserInfoProvider().getUser().getPlatformId()+"")
                .tag("1v1")
                .isSilent(true)
                .onSuccess(new RequestBuilder.JsonListener() {
                    @Override
                    public void call(JSONObject response) {
                        OneVsOne user = AppHelper.getGson().fromJson(response.toString(),OneVsOne.class);
                        // A null parse result leaves every stored value as it was.
                        if(user != null){
                            updateRoomId(user.room_id);
                            updateVideoChatPrice(user.price);
                            updatePrivilege(user.privilege);
                        }
                    }
                })
                .onFinished(new RequestBuilder.FinishedListener() {
                    @Override
                    public void call() {
                        if (callback != null) callback.run();
                    }
                })
                .request();
    }
    public static void updateRoomId(long roomId){
        PreferenceStore.instance().putLong(PREF_KEY_CONFIG,roomId);
    }
    public static void updateVideoChatPrice(int price){
        PreferenceStore.instance().putInt(PREF_KEY_PRICE,price);
    }
    /**
     * The room id is kept under PREF_KEY_CONFIG, not under a room-named key, so the read and the
     * write must keep using the same constant.
     */
    public static long getRoomId(){
        return PreferenceStore.instance().getLong(PREF_KEY_CONFIG,0);
    }
    public static int getVideoChatPrice(){
        return PreferenceStore.instance().getInt(PREF_KEY_PRICE,0);
    }

    /**
     * Any positive stored value counts; 0, a negative value or no stored value means no privilege.
     */
    public static boolean hasPrivilege(){
        return PreferenceStore.instance().getInt(PREF_KEY_PRIVILEGE,0) > 0;
    }

    public static void updatePrivilege(int privilege){
        PreferenceStore.instance().putInt(PREF_KEY_PRIVILEGE,privilege);
    }

    public static void setCameraOpen(boolean open){
        PreferenceStore.instance().putBoolean(PREF_KEY_CAMERA_OPEN,open);
    }

    /**
     * Both the runtime CAMERA permission and the stored preference must hold, so revoking the
     * permission turns this false even while the preference still says open.
     */
    public static boolean isCameraOpen(Context context) {
        return PermissionUtils.checkPermission(context,Manifest.permission.CAMERA)
                && PreferenceStore.instance().getBoolean(PREF_KEY_CAMERA_OPEN,false);
    }

    /**
     * A stored room id above 0 marks the user as an anchor, but only while logged in; the default
     * of 0 means never fetched reads as not an anchor.
     */
    public static boolean isOnlineAnchor() {
        return AppHelper.getInstance().getUserInfoProvider().isLogin() && getRoomId()>0;
    }
}
