/*
 * Guards the two one-vs-one call routes. A logged-in user is required, and when the route carries
 * a OneVsOne item with an author, the server is asked whether the call is allowed before
 * navigation goes on. That request is asynchronous, so the interceptor callback is finished later
 * from the response callbacks rather than in process itself. Failures redirect to a gender picker
 * or a privilege page by error code. A route without an author only checks that the user has set a
 * gender.
 */
package qsbk.app.live.interceptor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;
import qsbk.app.live.ui.ovo.OneVsOneConfig;

@Interceptor(priority = 3)
public class OvoInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init ovo interceptor over");
    }

    @Override
    public void process(final Postcard postcard, final InterceptorCallback callback) {
        String path = postcard.getPath();
        Logger.d("ARouter::", "ARouter process ovo interceptor " + path);
        if(!TextUtils.equals("/ovo/detail", path) && !TextUtils.equals("/ovo/new", path)) {
            callback.onContinue(postcard);
            return;
        }
        // Without user info nothing can be checked, so navigation stops with no redirect.
        final User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        if(user == null) {
            callback.onInterrupt(new Exception("无登录用户信息"));
            return;
        }
        // The item under key data is optional; with none, or with no author, the server check is
        // skipped.
        OneVsOne item = (OneVsOne) postcard.getExtras().getSerializable("data");
        final User anchor = item != null ? item.author : null;
        if(anchor != null) {
            RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_CALL_VALID, new JsonResponseCallback() {
                @Override
                public Map<String, String> getParams() {
                    // The caller goes as source and the anchor as query source, each by id and
                    // origin.
                    Map<String, String> params = new HashMap<>();
                    params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserIdStr());
                    params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOriginStr());
                    params.put("query_source_id", String.valueOf(anchor.getOriginId()));
                    params.put("query_source", String.valueOf(anchor.getOrigin()));
                    return params;
                }

                @Override
                public void onFinished() {
                    // The saving dialog shown in onPreExecute is hidden here, on the UI thread of
                    // whichever activity is attached at this moment, which may not be the one that
                    // showed it.
                    final Activity activity = AppHelper.getInstance().getAttachedActivity();
                    if(activity instanceof BaseActivity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)activity).hideSavingDialog();
                            }
                        });
                    }
                }

                @Override
                public void onPreExecute() {
                    final Activity activity = AppHelper.getInstance().getAttachedActivity();
                    if(activity instanceof BaseActivity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)activity).showSavingDialog();
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // An online anchor is always routed to /ovo/new. Changing the path alone
                    // leaves the old destination, so LogisticsCenter.completion reloads the route
                    // data for the new path. If that throws, the error is only printed and
                    // navigation still continues.
                    if(OneVsOneConfig.isOnlineAnchor() && !TextUtils.equals("/ovo/new", postcard.getPath())) {
                        postcard.setPath("/ovo/new");
                        try {
                            LogisticsCenter.completion(postcard);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onContinue(postcard);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // Code -534 opens the gender picker with the original path in next and the
                    // item in data, so it can resume the call. Code -509 opens the privilege page,
                    // and any other code only shows the message. The route is interrupted in every
                    // case.
                    if(code == -534) {
                        ARouter.getInstance().build("/live/gender/picker")
                                .withString("next", postcard.getPath())
                                .withSerializable("data", item)
                                .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                                .navigation();
                    } else if(code == -509) {
                        ARouter.getInstance().build("/ovo/privilege")
                                .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                                .navigation();
                    } else {
                        ToastUtils.Short(msg);
                    }
                    callback.onInterrupt(new Exception(msg));
                }
            }, "call_valid", true);
        } else if(user.isUndefined()) {
            // With no anchor, a user whose gender is undefined is stopped and sent to the gender
            // picker with this path as next, but without the item.
            callback.onInterrupt(new Exception("没有设置性别"));
            ARouter.getInstance().build("/live/gender/picker")
                    .withString("next", path)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation();
        } else {
            callback.onContinue(postcard);
        }
    }
}
