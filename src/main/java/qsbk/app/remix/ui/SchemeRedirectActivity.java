/*
 * Routes an incoming deep-link URI to a screen and finishes itself on every path. A "remix-verify"
 * scheme sends a local "_VERIFY_" broadcast and returns RESULT_OK with the original intent. A
 * "live" or "audio" authority opens a live room when its parameters are valid and the user is
 * logged in. A "video" authority opens FeedActivity on the given id, and "main" only chooses a
 * tab. Anything unmatched or invalid falls through to MainActivity with the chosen tab.
 */
package qsbk.app.remix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.q3.a_2;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.FeedActivity;

public class SchemeRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default tab, replaced only when a "main" URI supplies one.
        String selectTab = MainActivity.Tab.Home.value();
        Intent originIntent = getIntent();
        if (originIntent != null) {
            Uri uri = originIntent.getData();
            if (uri != null) {
                Logger.d("live jump "+uri);
                String authority = uri.getAuthority();
                String scheme = uri.getScheme();
                // Checked before the authority, so any URI with this scheme ends here whatever its
                // host is.
                if (TextUtils.equals(scheme, "remix-verify")) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("_VERIFY_"));
                    setResult(RESULT_OK, originIntent);
                    finish();
                    return;
                }
                if ("live".equals(authority)
                                || "audio".equals(authority)) {
                    // 判断是否登录，未登录则不进入直播间
                    String creator_id = uri.getQueryParameter("creator_id");
                    String source = uri.getQueryParameter("source");
                    // A missing creator_id, a missing or non-numeric source, or no login, skips the
                    // live room and falls through to the main screen on the default tab.
                    if (TextUtils.isEmpty(creator_id)
                                    || TextUtils.isEmpty(source)
                                    || !TextUtils.isDigitsOnly(source)
                                    || !AppNavigator.isLogin()) {
                        // 参数不对，直接跳首页

                    } else {
                        // If a live activity already exists, no new room is started, but this
                        // activity still finishes without opening the main screen.
                        boolean hasLivingActivity = LiveHelper.hasLivingActivity();
                        if (!hasLivingActivity) {
                            if ("audio".equals(authority)) {
                                // The digits-only check above lets source parse as a long, e.g.
                                // "12" gives 12; the audio variant passes an extra "audio"
                                // argument.
                                AppHelper.getInstance().getUserInfoProvider().toLive(this, creator_id, Long.parseLong(source), "audio");
                            } else {
                                AppHelper.getInstance().getUserInfoProvider().toLive(this, creator_id, Long.parseLong(source));
                            }
                        }
                        finish();
                        return;
                    }
                } else if ("video".equals(authority)) {
                    String video_id = uri.getQueryParameter("video_id");
                    if (TextUtils.isEmpty(video_id) || !TextUtils.isDigitsOnly(video_id)) {
                        // 参数不对，直接跳首页
                    } else {
                        // The empty case was rejected first because an empty string would pass
                        // isDigitsOnly; e.g. video_id=123 opens the feed on article 123.
                        long id = Long.valueOf(video_id);
                        Video article = Video.newInstance(id);

                        Intent intent = new Intent(this, FeedActivity.class);
                        intent.putExtra("article", article);
                        startActivity(intent);
                        finish();
                        return;
                    }
                } else if ("main".equalsIgnoreCase(authority)) {
                    // This authority is matched ignoring case, unlike the others; the tab query
                    // value is used exactly as given.
                    selectTab = uri.getQueryParameter("tab");
                }
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("tab", selectTab);
        // Fallback used by every branch that did not return, including invalid live or video
        // parameters.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to a_2.dispatchTouchEvent first; only the normal dispatch decides the
        // return value.
        a_2.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
