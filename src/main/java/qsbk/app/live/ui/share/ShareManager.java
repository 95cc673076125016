/*
 * Holds, in a single shared instance, a list of share listeners and tells them how a share ended.
 * Callers register with addShareCallback before sharing. Each notify method walks the list, calls
 * the matching method on every non-null listener and removes it, so a registration hears only one
 * result. The three-argument notifyShareSuccess first reports the share to the server and notifies
 * the listeners only after that request succeeds.
 */
package qsbk.app.live.ui.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;

public class ShareManager {
    private static ShareManager mInstance;
    public interface ShareCallback{
        void onShareSuccess(String snsType);
        void onShareFail(String snsType);
        void onShareCancel(String snsType);
    }

    private List<ShareCallback> mShareCallbacks = new ArrayList<>();
    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized ShareManager getInstance(){
        if(null == mInstance){
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    private ShareManager(){
    }

    /**
     * Maps an sns name to the number sent as shareType: "qq" gives 4 and "wb" gives 6, while null,
     * empty or unknown names give 0.
     */
    private int getShareConstant(String snsType) {
        int shareConstnat = 0;
        // The emptiness check also catches null, which a switch on a String would throw on.
        if (!TextUtils.isEmpty(snsType)) {
            switch (snsType) {
                case "meipai":
                    shareConstnat = 1;
                    break;
                case "wxtl":
                    shareConstnat = 2;
                    break;
                case "wx":
                    shareConstnat = 3;
                    break;
                case "qq":
                    shareConstnat = 4;
                    break;
                case "qzone":
                    shareConstnat = 5;
                    break;
                case "wb":
                    shareConstnat = 6;
                    break;
                case "copy":
                    shareConstnat = 7;
                    break;
                case "more":
                    shareConstnat = 8;
                    break;
                default:
                    break;
            }
        }
        return shareConstnat;
    }

    public void addShareCallback(ShareCallback callback){
        // contains uses equals, so a listener registered twice is still kept and notified only
        // once.
        if(!mShareCallbacks.contains(callback)){
            mShareCallbacks.add(callback);
        }
    }

    public void notifyShareCancel(String snsType) {
        Iterator<ShareCallback> iterator = mShareCallbacks.iterator();
        while(iterator.hasNext()){
            ShareCallback callback = iterator.next();
            if(callback != null){
                callback.onShareCancel(snsType);
                // Removing through the iterator lets the list shrink during the walk without
                // breaking it; null entries are skipped and stay in the list.
                iterator.remove();
            }
        }
    }

    public void notifyShareFail(String snsType) {
        Iterator<ShareCallback> iterator = mShareCallbacks.iterator();
        while(iterator.hasNext()){
            ShareCallback callback = iterator.next();
            if(callback != null){
                callback.onShareFail(snsType);
                iterator.remove();
            }
        }
    }

    public void notifyShareSuccess(String snsType) {
        if(mShareCallbacks != null && mShareCallbacks.size() > 0) {
            Iterator<ShareCallback> iterator = mShareCallbacks.iterator();
            while (iterator.hasNext()) {
                ShareCallback callback = iterator.next();
                if(callback != null){
                    callback.onShareSuccess(snsType);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Drops a listener before any result arrives, so it is not called later.
     */
    public void removeShareCallback(ShareCallback callback){
        mShareCallbacks.remove(callback);
    }

    public void notifyShareSuccess(final String snsType, final String mFrom, final String url) {
        RequestManager.getInstance().post(ApiUrls.SHARE_CALLBACK, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The empty-string prefix turns the int into text, so "wx" is sent as "3".
                params.put("shareType",""+getShareConstant(snsType));
                params.put("contentType", mFrom);
                params.put("shareUrl", url);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Calls the one-argument overload, so listeners hear of success only after the
                // server accepts the report; only onSuccess is handled here.
                notifyShareSuccess(snsType);
            }
        }, "share_callback",true);
    }
}
