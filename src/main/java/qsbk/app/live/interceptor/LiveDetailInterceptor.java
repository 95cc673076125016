/*
 * Intercepts ARouter navigation to live-detail routes while a live room is already open, and turns
 * a `next` query value into an action on that open room instead of opening another screen. Routes
 * that don't match, carry no URI, have no living activity or lack `next` pass through unchanged.
 */
package qsbk.app.live.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.utils.TextUtils;

import qsbk.app.core.util.Logger;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.anchor.LiveHelper;

@Interceptor(priority = 2)
public class LiveDetailInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init live interceptor over");
    }

    @Override
    public void process(final Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        Logger.d("ARouter::", "ARouter process live interceptor " + path);
        if(!path.startsWith("/live/detail") || postcard.getUri() == null || !LiveHelper.hasLivingActivity()) {
            callback.onContinue(postcard);
            return;
        }
        // A non-empty next always ends in onInterrupt, even when the room is finishing or the
        // value matches no action. For example, ?next=share calls doShare on the open room, and no
        // new detail screen is launched.
        final String next = postcard.getUri().getQueryParameter("next");
        if (!TextUtils.isEmpty(next)) {
            final LiveBaseActivity activity = LiveHelper.getLivingActivity();
            if(activity != null && !activity.isFinishing()) {
                // ARouter runs interceptors off the main thread, so the room's UI actions are
                // posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(next.equals("drawBox")) {
                            activity.doGameOption(1024L);
                        } else if(next.equals("mining")) {
                            activity.doGameOption(1026L);
                        } else if(next.equals("giftlist")) {
                            activity.doGift();
                        } else if(next.equals("share")) {
                            activity.doShare();
                         } else if(next.equals("follow")) {
                            activity.doFollowAnchor();
                        }
                    }
                });
            }
            callback.onInterrupt(new Exception("已处理"));
        } else {
            callback.onContinue(postcard);
        }
    }
}
