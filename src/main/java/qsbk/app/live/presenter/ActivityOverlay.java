/*
 * Shows promotional overlays in a frame layout over the live screen. Each overlay is either a web
 * page or a clickable image, and each has a close button. showActivity replaces all untagged
 * overlays with the valid entries of a list: image views are added at once, while web views are
 * added only when PageSniffer runs the callback. Overlays placed "top-right" are also recorded
 * with their original height, so that during PK mode they can be shifted down by a fixed 317 dp,
 * clipped, and later restored. A message of type 61 opens a full-screen web page instead.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.PageSniffer;
import qsbk.app.core.webbridge.PluginManager;
import qsbk.app.core.webbridge.ExposeApi;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.web.ui.ProgressWebChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.SafeWebViewClient;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.WebMessage;

public class ActivityOverlay extends LivePresenter {
    public FrameLayout flActivities;

    /**
     * Each entry pairs a top-right overlay with the height it had before any PK clipping, so
     * resetPkActivityPosition can put that height back.
     */
    private List<Pair<View, Integer>> mTopRightActivity = new ArrayList<>();
    /**
     * True while the top-right overlays carry the extra PK top margin; adjust and reset check it
     * so the offset is neither added twice nor removed twice.
     */
    private boolean mPkActivityAdjust = false;
    private int mPkActivityAdjustHeight = ScreenUtils.dp2Px(317);
    private int mScreenWidth;
    private int mScreenHeight;

    public ActivityOverlay(Activity activity) {
        super(activity);

        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenExactHeight();
        flActivities = (FrameLayout) findViewById(R.id.fl_activities);
    }

    /**
     * Shows the close button, attaches the view and records top-right views. If the overlays are
     * marked as shifted but the host is no longer in PK mode, resetPkActivityPosition runs over
     * the whole list, which now includes this view.
     */
    private void addActivityView(View view, View closeView, boolean isTopRight, int height) {
        closeView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(closeView, View.VISIBLE);
        flActivities.addView(view);
        if (isTopRight) {
            mTopRightActivity.add(new Pair<>(view, height));
            if (mPkActivityAdjust && mActivity != null && !mActivity.isInPkMode()) {
                resetPkActivityPosition();
            }
        }
    }

    /**
     * Moves each top-right overlay down by mPkActivityAdjustHeight and clips its height so it ends
     * above the host's action bar. Example: screen height 2000, new top margin 400 and action bar
     * 150 leave 1450, so a 1600 px overlay is cut to 1450. This does nothing when the overlays are
     * already shifted.
     */
    public void adjustPkActivityPosition() {
        if (!mPkActivityAdjust && mActivity != null) {
            for (Pair<View, Integer> pair : mTopRightActivity) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pair.first.getLayoutParams();
                params.topMargin += mPkActivityAdjustHeight;
                int availableHeight = mActivity.mScreenHeight - params.topMargin - mActivity.llAction.getHeight();
                if (params.height > availableHeight) {
                    params.height = availableHeight;
                }
                pair.first.setLayoutParams(params);
            }
            mPkActivityAdjust = true;
        }
    }

    /**
     * Removes every child whose tag is null, destroying any web view inside; tagged children stay.
     * The top-right list is emptied afterwards.
     */
    public void clearActivityWebViews() {
        // Walk backwards so removing a child does not skip the next one
        for (int i = flActivities.getChildCount() - 1; i >= 0; i--) {
            View view = flActivities.getChildAt(i);
            if (view.getTag() == null) {
                removeViewSafely(view);
            }
        }
        mTopRightActivity.clear();
    }

    @Override
    public void detachActivity() {
        // The overlays and their web views are released when the presenter detaches from the host.
        super.detachActivity();
        clearActivityWebViews();
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Only type 61 is handled here, as a WebMessage. Returning true marks it consumed, and
        // every other type returns false.
        switch (message.getMessageType()) {
            case 61:
                WebMessage webMessage = (WebMessage) message;
                showFullActivity(webMessage.getWebUrl(), webMessage.getShowTime());
                return true;
        }
        return false;
    }

    /**
     * The web view is destroyed before its container leaves the layout. The loop breaks right
     * after removing the match, because continuing to iterate a list just modified would throw
     * ConcurrentModificationException.
     */
    public void removeViewSafely(View view) {
        QsbkWebView webView = (QsbkWebView) view.findViewById(R.id.web_view);
        if (webView != null) {
            webView.onDestroy();
            webView.destroy();
        }
        for (Pair pair : mTopRightActivity) {
            if (pair.first == view) {
                mTopRightActivity.remove(pair);
                break;
            }
        }
        flActivities.removeView(view);
    }

    /**
     * Undoes adjustPkActivityPosition by restoring each saved height and subtracting the offset.
     * With an empty list, only the flag is cleared.
     */
    public void resetPkActivityPosition() {
        if (mTopRightActivity.isEmpty()) {
            mPkActivityAdjust = false;
            return;
        }
        for (Pair<View, Integer> pair : mTopRightActivity) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pair.first.getLayoutParams();
            params.height = pair.second;
            params.topMargin -= mPkActivityAdjustHeight;
            pair.first.setLayoutParams(params);
        }
        mPkActivityAdjust = false;
    }

    public void setActivityVisibility(int visibility) {
        flActivities.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(flActivities, visibility);
    }

    /**
     * Old overlays are cleared first and invalid entries are skipped, so a null or empty list
     * simply leaves no overlays.
     */
    public void showActivity(List<qsbk.app.core.model.Activity> list) {
        clearActivityWebViews();

        if (list != null && !list.isEmpty()) {
            for (final qsbk.app.core.model.Activity activity : list) {
                if (!activity.isValid()) {
                    continue;
                }
                FrameLayout.LayoutParams lp = activity.getFrameLayoutParams(mScreenWidth, mScreenHeight);
                final View view;
                // Captured before any PK clipping; this is the height stored as the original in
                // mTopRightActivity.
                final int height = lp.height;
                final boolean isTopRight = "top-right".equals(activity.position);
                if (isTopRight && mActivity != null) {
                    // The red envelope position is given the bottom edge of the overlay before any
                    // PK shift.
                    mActivity.mRedEnvelopesPresenter.asyncUpdateRedEnvelopesLocation(lp.topMargin + lp.height);
                    // Already in PK mode, so the offset and clipping are applied here directly and
                    // the flag is set, following the same rule as adjustPkActivityPosition.
                    if (mActivity.isInPkMode()) {
                        mPkActivityAdjust = true;
                        lp.topMargin += mPkActivityAdjustHeight;
                        int availableHeight = mActivity.mScreenHeight - lp.topMargin - mActivity.llAction.getHeight();
                        if (lp.height > availableHeight) {
                            lp.height = availableHeight;
                        }
                    }
                }

                if (activity.isWebActivity()) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.live_activity_webview, flActivities, false);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.live_activity_image, flActivities, false);
                }
                view.setLayoutParams(lp);
                final View closeView = view.findViewById(R.id.close);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        removeViewSafely(view);
                    }
                });
                if (activity.isWebActivity()) {
                    QsbkWebView webView = (QsbkWebView) view.findViewById(R.id.web_view);
                    // The host activity must implement PluginFocusable, or this cast fails.
                    webView.init((PluginFocusable) getActivity(), PluginManager.getInstance().getPluginMap());
                    // Colour 0 is fully transparent ARGB, so only the page's own content covers
                    // the video.
                    webView.setBackgroundColor(0);
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    webView.setWebViewClient(new SafeWebViewClient());
                    ProgressWebChromeClient chromeClient = new ProgressWebChromeClient() {
                        @Override
                        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                            // Native calls from the page arrive as prompts with this prefix
                            if (message.startsWith("__native_call=>")) {
                                // only the app's own pages reach the plugins; another site's call is refused
                                if (!ApiUrls.isAppUrl(url)) {
                                    result.cancel();
                                    return true;
                                }
                                // 15 is the length of "__native_call=>", so a message
                                // "__native_call=>x" leaves "x" as the call info.
                                String callInfo = message.substring(15);
                                ExposeApi exposeApi = ((QsbkWebView) view).getExposeApi();
                                if (exposeApi != null) {
                                    exposeApi.callByCallInfo(callInfo);
                                }
                                // Confirming and returning true ends the prompt without showing a
                                // dialog.
                                result.confirm();
                                return true;
                            }
                            return super.onJsPrompt(view, url, message, defaultValue, result);
                        }

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            VdsAgent.onProgressChangedStart(view, newProgress);
                            super.onProgressChanged(view, newProgress);
                            VdsAgent.onProgressChangedEnd(view, newProgress);
                        }
                    };
                    webView.setWebChromeClient(chromeClient);
                    VdsAgent.setWebChromeClient(webView, chromeClient);

                    // A web overlay is attached only from this callback, so it appears only if and
                    // when PageSniffer runs it.
                    PageSniffer.sniffer(webView, activity.pic_web_url, new Runnable() {
                        @Override
                        public void run() {
                            addActivityView(view, closeView, isTopRight, height);
                        }
                    });
                } else {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
                    imageView.setImageURI(activity.pic_url);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            com.bytedance.applog.q3.a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // transparent equal to 0 opens the link full screen; any other value
                            // uses the ordinary WebActivity.
                            if (activity.transparent == 0) {
                                FullScreenWebActivity.launch(getActivity(), activity.redirect_url);
                            } else {
                                WebActivity.launch(getActivity(), activity.redirect_url);
                            }
                        }
                    });
                    // Image overlays are attached immediately, unlike web ones.
                    addActivityView(view, closeView, isTopRight, height);
                }
            }
        }
    }

    /**
     * The page opens only while the host is resumed and not finishing; otherwise the request is
     * dropped.
     */
    public void showFullActivity(String url, long duration) {
        if (isOnResume() && !isFinishing()) {
            FullScreenWebActivity.launch(getActivity(), url, duration);
        }
    }
}
