/*
 * Intercepts navigation to /web/browser that carries a Uri and opens its url query parameter in an
 * external browser instead. Returning false stops ARouter from continuing that navigation, and
 * true lets every other route go ahead.
 */
package qsbk.app.core.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;

@Route(
        path = "/mremix/service/pretreatment"
)
public class PretreatmentRouteService implements PretreatmentService {
    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init pretreatment service over");
    }

    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        if (TextUtils.equals(postcard.getPath(), "/web/browser")) {
            Uri uri = postcard.getUri();
            // A /web/browser postcard built without a Uri falls through and returns true, so it
            // continues normally.
            if (uri != null) {
                toOpenBrowser(context, uri.getQueryParameter("url"));
                return false;
            }
        }
        return true;
    }

    public void toOpenBrowser(Context context, String url) {
        // A null context falls back to the application context.
        if (context == null) {
            context = AppHelper.getInstance().getAppContext();
        }
        // Any failure, such as no installed app able to handle the intent, is printed and
        // swallowed, so the caller gets no signal.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
