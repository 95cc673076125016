/*
 * Rewrites route URIs for ARouter before it resolves them, registered under its own @Route path.
 * Several entry paths are folded into a shared destination path plus a query parameter that
 * records which entry was used. Any URI that matches no prefix, and any string path, is returned
 * unchanged.
 */
package qsbk.app.core.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

import qsbk.app.core.util.Logger;

@Route(
        path = "/mremix/service/path/replace"
)
public class PathReplaceRouteService implements PathReplaceService {
    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init path replace service over");
    }

    @Override
    public String forString(String s) {
        // Returned as is, so only Uri-based navigation is rewritten.
        return s;
    }

    @Override
    public Uri forUri(Uri uri) {
        // A null uri, or one without a path, is returned unchanged.
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                // Matching is by prefix, and the first matching branch wins, so the order of
                // checks matters. For example, /user/fans?id=7 becomes /user/list?id=7&from=fans,
                // because buildUpon keeps the existing query.
                if (path.startsWith("/user/following")) {
                    return uri.buildUpon().path("/user/list").appendQueryParameter("from", "follow").build();
                } else if (path.startsWith("/user/fans")) {
                    return uri.buildUpon().path("/user/list").appendQueryParameter("from", "fans").build();
                } else if (path.startsWith("/message/like")) {
                    return uri.buildUpon().path("/message/reward").appendQueryParameter("from", "article_vote").build();
                } else if (path.startsWith("/message/follow")) {
                    return uri.buildUpon().path("/message/reward").appendQueryParameter("from", "user_follow").build();
                } else if (path.startsWith("/message/reward")) {
                    // This path is kept, and only from=article_reward is appended.
                    return uri.buildUpon().appendQueryParameter("from", "article_reward").build();
                } else if (path.startsWith("/live/draw/box")) {
                    // All live paths lead to /live/detail, with next naming the action to take
                    // there.
                    return uri.buildUpon().path("/live/detail").appendQueryParameter("next", "drawBox").build();
                } else if (path.startsWith("/live/gift/wall")) {
                    return uri.buildUpon().path("/live/detail").appendQueryParameter("next", "giftlist").build();
                } else if (path.startsWith("/live/share")) {
                    return uri.buildUpon().path("/live/detail").appendQueryParameter("next", "share").build();
                } else if (path.startsWith("/live/follow")) {
                    return uri.buildUpon().path("/live/detail").appendQueryParameter("next", "follow").build();
                }
            }
        }
        return uri;
    }
}
