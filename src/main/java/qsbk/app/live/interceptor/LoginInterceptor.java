/*
 * Runs first among these interceptors (priority 1). It blocks routes marked as needing login when
 * no user is signed in and sends them to the login screen. It also starts the adolescent routes in
 * a fresh task.
 */
package qsbk.app.live.interceptor;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;

@Interceptor(priority = 1)
public class LoginInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init login interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        int extra = postcard.getExtra();
        Logger.d("ARouter::", "ARouter process login interceptor " + path + ", extra " + extra);
        if(path.startsWith("/user/adolescent")) {
            // NEW_TASK with CLEAR_TASK clears the existing task before the adolescent screen
            // starts; the flags are set even if the login check below interrupts.
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // An extra value of 1 marks a login-required route.
        if(extra == 1 && !AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            callback.onInterrupt(new Exception("用户未登录"));
            ARouter.getInstance().build("/user/login").navigation();
        } else {
            callback.onContinue(postcard);
        }
    }
}
