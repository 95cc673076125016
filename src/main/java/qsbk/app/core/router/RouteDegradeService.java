/*
 * Handles routes that ARouter cannot find: it logs the postcard, then sends the user to the main
 * screen.
 */
package qsbk.app.core.router;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;

@Route(
        path = "/mremix/service/degrade"
)
public class RouteDegradeService implements DegradeService {
    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init degrade service over");
    }

    @Override
    public void onLost(Context context, Postcard postcard) {
        Logger.d("ARouter::", "ARouter degrade service onLost " + postcard);
        // With an Activity, the user-info provider's toMain is called with it; otherwise the app
        // navigates to the /home/tab route, which needs no context here.
        if (context instanceof Activity) {
            AppHelper.getInstance().getUserInfoProvider().toMain((Activity) context);
        } else {
            ARouter.getInstance().build("/home/tab").navigation();
        }
    }
}
