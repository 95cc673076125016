/*
 * Builds the home screen's tabbed pager and the floating web panels layered over it. The page list
 * and the matching title list are assembled by the same conditions: the MainActivity.Tab indexes,
 * the "launch_audio_list_show" preference and the visibility of the live-rank entry. initView
 * wires the message and rank buttons before the base pager is set up. showActivity and
 * showRedEnvelopEntrance inflate ViewStubs, configure a QsbkWebView with the plugin map and a
 * prompt-based native bridge, and load a page through PageSniffer. onDestroy tears both web views
 * down. The fragment also acts as the PluginFocusable host, remembering which WebPlugin should
 * receive activity results.
 */
package qsbk.app.remix.ui.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.request.PageSniffer;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.webbridge.PluginManager;
import qsbk.app.core.webbridge.ExposeApi;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.ProgressWebChromeClient;
import qsbk.app.core.web.ui.SafeWebViewClient;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.live.ui.fragment.LiveRankFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.model.RedEnvelopeEntrance;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.live.AudioListFragment;
import qsbk.app.remix.ui.live.LiveFollowFragment;
import qsbk.app.remix.ui.live.LiveListFragment;
import qsbk.app.remix.ui.live.NewLiveListFragment;
import qsbk.app.remix.ui.message.MessageActivity;

public class HomeGridPagerFragment extends BaseGridPagerFragment implements PluginFocusable {
    private static final String TAG = HomeGridPagerFragment.class.getSimpleName();
    /**
     * The plugin that last took focus or launched an activity. onActivityResult hands every result
     * to it, and it is replaced on each setFocusPlugin or startActivityForResult call.
     */
    private WebPlugin mPlugin;
    private TextView tvMessageUnread;
    private View btnLiveRank, btnMessage;
    private View tvLiveRank;

    /**
     * Shared by both the rank icon and its text label, so tapping either opens the rank screen
     * through the user-info provider.
     */
    private View.OnClickListener mLiveRankClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            a_2.onClick(v);
            VdsAgent.onClick(this, v);
            AppHelper.getInstance().getUserInfoProvider().toLiveRank(getActivity());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_grid_pager;
    }

    @NonNull
    @Override
    protected BaseFragment[] getTabFragments() {
        // Each optional page is added only when MainActivity.Tab reports index -1 for it. The
        // order here must match getTabStrings exactly, because titles are paired with pages by
        // position.
        List<BaseFragment> frags = new ArrayList<>();
        if (MainActivity.Tab.Follow.index() == -1) {//是否显示 关注
            frags.add(new LiveFollowFragment());
        }
        frags.add(new LiveListFragment());
        frags.add(new NewLiveListFragment());
        // Audio rooms appear only when the stored int is exactly 1. Both a missing key (default 0)
        // and any other value leave the page out.
        boolean showAudioRoom = PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1;
        if(showAudioRoom){
            frags.add(new AudioListFragment());
        }
        if (MainActivity.Tab.Feed.index() == -1) {
            frags.add(new HotGridFragment());
        }
        //首页排行榜
        if (MainActivity.Tab.Rank.index() == -1 && isLiveRankGone()) {
            // The rank page joins the pager only if the main tabs lack it and the header's rank
            // entry was hidden in initView. This keeps the rank screen from being reachable twice
            // on the home header.
            frags.add(new LiveRankFragment());
        }

        // Example: Follow at -1, audio flag 0, Feed and Rank present in the main tabs gives
        // [LiveFollowFragment, LiveListFragment, NewLiveListFragment]. With defaultShowPage 1, the
        // pager opens on LiveListFragment.
        return frags.toArray(new BaseFragment[0]);
    }

    private boolean isLiveRankGone() {
        // Reads btnLiveRank, so it only works after initView has bound that view; calling the tab
        // builders earlier would throw a NullPointerException.
        return btnLiveRank.getVisibility() == View.GONE;
    }

    @Override
    protected String[] getTabStrings() {
        // Mirrors getTabFragments condition for condition and in the same order; adding a page
        // there without its title here would shift every later title onto the wrong page.
        List<String> titleList = new ArrayList<>();
        if (MainActivity.Tab.Follow.index() == -1) {
            titleList.add(getString(R.string.grid_pager_follow));
        }
        titleList.add(getString(R.string.grid_pager_live));
        titleList.add(getString(R.string.grid_pager_live_new));
        boolean showAudioRoom = PreferenceStore.instance().getInt("launch_audio_list_show", 0) == 1;
        if(showAudioRoom){
            titleList.add(getString(R.string.grid_pager_audio));
        }
        if (MainActivity.Tab.Feed.index() == -1) {
            titleList.add(getString(R.string.dynamic));
        }
        if (MainActivity.Tab.Rank.index() == -1 && isLiveRankGone()) {
            titleList.add(getString(R.string.live_rank));
        }
        return titleList.toArray(new String[0]);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public Activity getCurActivity() {
        return getActivity();
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // Remembering the plugin before launching lets onActivityResult route the answer back to
        // the plugin that asked for it.
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to whichever plugin was stored last, even if the request code came
        // from elsewhere.
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The header views are bound and the rank entry's visibility is settled before
        // super.initView(). That way the tab builders, which call isLiveRankGone, see the final
        // state and the page list matches the header.
        tvMessageUnread = (TextView) findViewById(R.id.tv_tips);
        btnMessage = findViewById(R.id.iv_message);
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                startActivity(new Intent(getContext(), MessageActivity.class));
            }
        });
        btnLiveRank = findViewById(R.id.iv_live_rank);
        tvLiveRank = findViewById(R.id.tv_live_rank);
        btnLiveRank.setOnClickListener(mLiveRankClickListener);
        tvLiveRank.setOnClickListener(mLiveRankClickListener);

        // When the main activity has no Message tab, the message button is shown here instead. The
        // header rank entry is then hidden, which in turn lets the rank page join the pager.
        if (MainActivity.Tab.Message.index() == -1) {
            btnMessage.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(btnMessage, View.VISIBLE);
            setLiveRankVisibility(false); // diff首页排行榜入口
        }

        super.initView();
    }

    private void setLiveRankVisibility(boolean visible) {
        // Both the icon and the label are switched together, and each change is also reported to
        // VdsAgent.
        btnLiveRank.setVisibility(visible ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(btnLiveRank, visible ? View.VISIBLE : View.GONE);
        tvLiveRank.setVisibility(visible ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(tvLiveRank, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns quietly once the fragment is detached or before initView has bound the badge, so it
     * can be called at any time.
     */
    public void updateMessageUnreadCount(int unread) {
        if (isDetached() || tvMessageUnread == null) {
            return;
        }

        // Logged-out users never see a badge, whatever count is passed.
        if (!AccountManager.getInstance().isLogin()) {
            tvMessageUnread.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvMessageUnread, View.GONE);
            return;
        }

        // Example: 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
        if (unread > 0) {
            if(unread > 99)
                tvMessageUnread.setText("99+");
            else
                tvMessageUnread.setText(String.valueOf(unread));
            tvMessageUnread.setBackgroundResource(R.drawable.bg_tips);
            tvMessageUnread.setTextColor(Color.WHITE);
            tvMessageUnread.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvMessageUnread, View.VISIBLE);
        } else {
            tvMessageUnread.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvMessageUnread, View.GONE);
        }
    }

    @Override
    protected int defaultShowPage() {
        // Index into the built page list, so which page this is depends on how many optional pages
        // were placed before it.
        return 1;
    }

    /**
     * 修改关注的未读状态
     */
    public void updateFollowUnread(boolean hasNew){
        setPagerTitleRedDotVisible(LiveFollowFragment.class, hasNew);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each web view is released in its own try block, so a failure tearing down the first
        // still lets the second be destroyed.
        try {
            QsbkWebView webView = (QsbkWebView) findViewById(R.id.activity_web_view);
            if(webView != null) {
                webView.onDestroy();
                webView.destroy();
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            QsbkWebView webView = (QsbkWebView) findViewById(R.id.web_view);
            if(webView != null) {
                webView.onDestroy();
                webView.destroy();
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showActivity(String url) {
        // The stub is inflated while it can still be found. After the first call the panel views
        // are looked up directly.
        ViewStub vs = (ViewStub) findViewById(R.id.container_activity);
        if(vs != null) {
            vs.inflate();
        }
        QsbkWebView webView = (QsbkWebView) findViewById(R.id.web_view);
        final View btnHide = findViewById(R.id.iv_hide);
        final View btnShow = findViewById(R.id.iv_show);
        // Does nothing if the panel layout lacks the web view or either toggle button.
        if(webView == null || btnHide == null || btnShow == null) return;

        // An empty url collapses the whole panel, both web view and buttons, and skips loading.
        if(TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(webView, View.GONE);
            btnHide.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnHide, View.GONE);
            btnShow.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnShow, View.GONE);
            return;
        }
        // A url that fails ApiUrls.isValidUrl is treated as a path and prefixed with API_DOMAIN.
        if(!ApiUrls.isValidUrl(url))
            url = ApiUrls.API_DOMAIN + url;

        webView.init(this, PluginManager.getInstance().getPluginMap());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new SafeWebViewClient());
        ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompts starting with "__native_call=>" are calls from the page to native code.
                // The 15-character prefix is cut off and the rest goes to the view's ExposeApi.
                // Confirming and returning true ends the prompt without showing a dialog. Example:
                // "__native_call=>abc" passes "abc".
                if (!TextUtils.isEmpty(message) && message.startsWith("__native_call=>")) {
                    String callInfo = message.substring(15);
                    ExposeApi exposeApi = ((QsbkWebView) view).getExposeApi();
                    if (exposeApi != null)
                        exposeApi.callByCallInfo(callInfo);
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
        webView.setWebChromeClient(webChromeClient);
        VdsAgent.setWebChromeClient(webView, webChromeClient);
        // The PageSniffer callback decides the panel's state. If the collapsed "show" button is
        // gone, the page is displayed with its hide button; otherwise the panel stays collapsed
        // behind the show button.
        PageSniffer.sniffer(webView, url, new Runnable() {
            @Override
            public void run() {
                if(btnShow.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                    btnHide.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(btnHide, View.VISIBLE);
                    btnShow.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(btnShow, View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(webView, View.GONE);
                    btnHide.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(btnHide, View.GONE);
                    btnShow.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(btnShow, View.VISIBLE);
                }
            }
        });

        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Collapse: the web view slides left by its own width and the hide button by 78dp,
                // together, over 320 ms. The show button then slides in from minus its width over
                // 240 ms.
                ObjectAnimator webHide = ObjectAnimator.ofFloat(webView, View.TRANSLATION_X, 0, -webView.getWidth());
                ObjectAnimator hideHide = ObjectAnimator.ofFloat(btnHide, View.TRANSLATION_X, 0, -ScreenUtils.dp2Px(78));
                AnimatorSet set = new AnimatorSet();
                set.playTogether(webHide, hideHide);
                set.setDuration(320);
                // At the start, the expanded state is forced so the slide is visible. At the end,
                // the panel switches to the collapsed state before the show button's slide begins.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        webView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                        btnHide.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(btnHide, View.VISIBLE);
                        btnShow.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(btnShow, View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        webView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(webView, View.GONE);
                        btnHide.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(btnHide, View.GONE);
                        btnShow.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(btnShow, View.VISIBLE);
                    }
                });

                ObjectAnimator showShow = ObjectAnimator.ofFloat(btnShow, View.TRANSLATION_X, -btnShow.getWidth(), 0);
                showShow.setDuration(240);

                AnimatorSet all = new AnimatorSet();
                // Sequential play makes the show button appear only after the web view has left
                // the screen.
                all.playSequentially(set, showShow);
                all.start();
            }
        });
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Expand reverses the collapse. The show button first slides out over 240 ms, then
                // the web view and hide button slide back from the left over 320 ms.
                ObjectAnimator webHide = ObjectAnimator.ofFloat(webView, View.TRANSLATION_X, -webView.getWidth(), 0);
                ObjectAnimator hideHide = ObjectAnimator.ofFloat(btnHide, View.TRANSLATION_X, -ScreenUtils.dp2Px(78), 0);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(webHide, hideHide);
                set.setDuration(320);

                ObjectAnimator showShow = ObjectAnimator.ofFloat(btnShow, View.TRANSLATION_X, 0, -btnShow.getWidth());
                showShow.setDuration(240);
                // Because showShow plays first, its end listener restores the expanded views just
                // before the 320 ms slide-in set starts.
                showShow.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        webView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(webView, View.GONE);
                        btnHide.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(btnHide, View.GONE);
                        btnShow.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(btnShow, View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        webView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                        btnHide.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(btnHide, View.VISIBLE);
                        btnShow.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(btnShow, View.GONE);
                    }
                });
                AnimatorSet all = new AnimatorSet();
                all.playSequentially(showShow, set);
                all.start();
            }
        });
    }

    public void showRedEnvelopEntrance(RedEnvelopeEntrance redEnvelopeEntrance) {
        // Without an entrance or a gate url, any existing red-envelope view is hidden and nothing
        // is loaded.
        if (redEnvelopeEntrance == null ||
                TextUtils.isEmpty(redEnvelopeEntrance.gate)) {
            QsbkWebView webView = (QsbkWebView) findViewById(R.id.activity_web_view);
            if(webView != null) {
                webView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(webView, View.GONE);
            }
            return;
        }
        // Inflated only while the stub is still in the layout, so repeated calls reuse the same
        // web view.
        ViewStub vs = (ViewStub) findViewById(R.id.container_red_envelop);
        if (vs != null) {
            vs.inflate();
        }
        QsbkWebView webView = (QsbkWebView) findViewById(R.id.activity_web_view);
        if (webView == null) {
            return;
        }
        // The view stays hidden while it is configured and the gate page loads; its size and
        // position come from the entrance model.
        webView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(webView, View.GONE);
        webView.init(this, PluginManager.getInstance().getPluginMap());
        webView.setLayoutParams(redEnvelopeEntrance.getLayoutParams());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new SafeWebViewClient());
        ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Same native bridge as in showActivity: the prefix is stripped, the call is
                // dispatched to ExposeApi, and the prompt is confirmed.
                if (!TextUtils.isEmpty(message) && message.startsWith("__native_call=>")) {
                    String callInfo = message.substring(15);
                    ExposeApi exposeApi = ((QsbkWebView) view).getExposeApi();
                    if (exposeApi != null) {
                        exposeApi.callByCallInfo(callInfo);
                    }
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
        webView.setWebChromeClient(webChromeClient);
        VdsAgent.setWebChromeClient(webView, webChromeClient);
        PageSniffer.sniffer(webView, redEnvelopeEntrance.gate);
    }
}
