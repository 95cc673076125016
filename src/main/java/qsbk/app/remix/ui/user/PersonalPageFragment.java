/*
 * Shows the signed-in user's personal page: avatar, name, id, counts, diamond balance, today's
 * income, levels and family badge, plus entries that open other screens. Lifecycle callbacks and
 * returns from other activities call updateUserInfo. It either redraws from the user cached in
 * AccountManager or, when the logged-in id differs from mUser, calls loadUserData to send four
 * independent requests. Their callbacks update mUser, AccountManager or views directly, then
 * redraw their own part of the screen, so mUser is shared state that any callback may replace. Any
 * click except settings and feedback requires login first.
 */
package qsbk.app.remix.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.TabClickListener;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.adolescent.AdolescentModeRemindDialog;
import qsbk.app.remix.ui.widget.ScrollChangeView;

public class PersonalPageFragment extends BaseFragment implements View.OnClickListener, TabClickListener {

    private static final String TAG = "PersonalPageFragment";
    private SimpleDraweeView mAvatar;
    private TextView tv_username;
    private TextView tv_login_now;
    private LinearLayout ll_video;
    private LinearLayout ll_follow;
    private LinearLayout ll_fans;
    private TextView tvDiamondCount;
    private TextView tvGiftCardCount;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_share_app;
    private RelativeLayout rl_setting;
    private ConstraintLayout cl_username;
    private RelativeLayout rl_diamond;
    private RelativeLayout rl_gift_card;
    private RelativeLayout rl_exp;
    private RelativeLayout rl_bag;
    private RelativeLayout rl_market;
    private TextView tv_video;
    private TextView tv_follow;
    private TextView tv_fans;
    private RelativeLayout rl_family;
    private TextView tv_exp_count, tv_anchor_lv;

    /**
     * The user the page renders. It is replaced by the cached account user, by the basic-info
     * response, or by an empty User when a request fails with error code -20 or updateUserUI finds
     * no login.
     */
    private User mUser;
    private RelativeLayout ll_nav;

    private TextView tv_today;
    private TextView tv_user_id_copy;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Starting with an empty User lets initData and updateUserInfo work with an object before any
     * account data has been read.
     */
    public PersonalPageFragment() {
        mUser = new User();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_page;
    }

    @Override
    protected void initView() {
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_login_now = (TextView) findViewById(R.id.tv_login_now);
        ll_nav = (RelativeLayout) findViewById(R.id.ll_nav);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
        tvDiamondCount = (TextView) findViewById(R.id.tv_diamond_count);
        tvGiftCardCount = (TextView) findViewById(R.id.tv_gift_card_count);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_share_app = (RelativeLayout) findViewById(R.id.rl_invite);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        cl_username = (ConstraintLayout) findViewById(R.id.cl_username);
        rl_diamond = (RelativeLayout) findViewById(R.id.rl_diamond);
        rl_gift_card = (RelativeLayout) findViewById(R.id.rl_gift_card);
        rl_exp = (RelativeLayout) findViewById(R.id.rl_exp);
        rl_bag = (RelativeLayout) findViewById(R.id.rl_bag);
        rl_bag.setOnClickListener(this);
        rl_market = (RelativeLayout) findViewById(R.id.rl_market);
        rl_market.setOnClickListener(this);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        rl_family = (RelativeLayout) findViewById(R.id.rl_family);
        rl_family.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        tv_exp_count = (TextView) findViewById(R.id.tv_exp_count);
        tv_anchor_lv = (TextView) findViewById(R.id.tv_anchor_lv);
        tv_today = (TextView) $(R.id.tv_today);
        tv_user_id_copy = (TextView) $(R.id.tv_user_id_copy);
        new_video_tips = (ImageView) $(R.id.new_video_tips);
        new_invite_tips = (ImageView) findViewById(R.id.iv_invite_tips);
        new_task_tips = (ImageView) findViewById(R.id.iv_task_tips);
        findViewById(R.id.item_task).setOnClickListener(this);
        ivNoble = (SimpleDraweeView) findViewById(R.id.iv_noble_icon);
        familyLevelView = (FamilyLevelView) $(R.id.fl_level);
        scrollView = (ScrollChangeView) findViewById(R.id.scrollView);
        rl_bag_family_view = findViewById(R.id.rl_bag_family_view);
        title_header_lin = (LinearLayout) findViewById(R.id.title_header_lin);
        head_title = (TextView) findViewById(R.id.head_title);

        // Fades in the pinned title bar as the page scrolls down, and hides it again once the page
        // is back at the top.
        scrollView.setScrollViewListener(new ScrollChangeView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollChangeView scrollView, int x, int y, int oldx, int oldy) {
                if (y > 0){
                    //显示标题栏
                    title_header_lin.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(title_header_lin, View.VISIBLE);
                    float alpha = 1;
                    // Alpha grows linearly over the first 80dp of scroll and stays at 1 after
                    // that. For example, if dp2Px(80) is 240px, y=120 gives alpha 0.5 and y=300
                    // gives 1.
                    if (y <= ScreenUtils.dp2Px(80)){
                        alpha = (float)y / (float)ScreenUtils.dp2Px(80);
                    }
                    head_title.setAlpha(alpha);
                    title_header_lin.setAlpha(alpha);
                } else {
                    title_header_lin.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(title_header_lin, View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        rl_feedback.setOnClickListener(this);
        rl_share_app.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        cl_username.setOnClickListener(this);
        tv_user_id_copy.setOnClickListener(this);
        rl_diamond.setOnClickListener(this);
        rl_gift_card.setOnClickListener(this);
        findViewById(R.id.rl_noble).setOnClickListener(this);
        rl_exp.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        // Pull-to-refresh goes through the same full reload as a tab re-click.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserData();
            }
        });

        // Maps the stored share-platform preference to the value FeedItem2 takes: 2 becomes 1, 3
        // becomes 2, 5 becomes 3, and any other stored value leaves 0.
        if (mUser != null) {
            int platform = 0;
            switch (PreferenceStore.instance().getInt("live_push_default_share_platform", 0)) {
                case 2:
                    platform = 1;
                    break;
                case 3:
                    platform = 2;
                    break;
                case 5:
                    platform = 3;
                    break;
            }

            // Records this user and the current token as a saved login entry, unless
            // LoginDataManager already has one.
            LoginDataManager.getInstance().addNewLoginDataIfNotExists(new FeedItem2(mUser, AccountManager.getInstance().getToken(), platform));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // updateUserInfo does nothing unless the fragment is visible, so calls from hidden states
        // are harmless.
        updateUserInfo();//尝试更新数据
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();//尝试更新数据
        showNewTips();
    }

    /**
     * Refreshes the share entry and the red "new" dots each time the page resumes. The share entry
     * depends on a config switch. Each dot shows only while the user is logged in and the matching
     * clicked flag is still false.
     */
    private void showNewTips() {
        int shareVisibility = PreferenceStore.instance().getBoolean("config_switch_distribution", false) ? View.VISIBLE : View.GONE;
        rl_share_app.setVisibility(shareVisibility);
        VdsAgent.onSetViewVisibility(rl_share_app, shareVisibility);

        new_invite_tips.setVisibility(!PreferenceStore.instance().getBoolean("click_user_invite_page",false) && AccountManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);

        new_video_tips.setVisibility(!PreferenceStore.instance().getBoolean("click_phone_bind", false) && AccountManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        // This is the same rule as the two lines above, written in negated form: the dot is hidden
        // if the flag is set or the user is logged out.
        new_task_tips.setVisibility(PreferenceStore.instance().getBoolean("click_user_task",false) || !AccountManager.getInstance().isLogin() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateUserInfo();//尝试更新数据
    }

    @Override
    public void onTabClick() {
        // Re-clicking this tab while logged in first scrolls back to the top if the page is
        // scrolled. Only a click when already at the top starts a visible refresh.
        if (mSwipeRefreshLayout != null && AccountManager.getInstance().isLogin()) {
            if (scrollView != null && scrollView.getScrollY() != 0) {
                scrollView.scrollTo(0, 0);
            } else {
                // The refresher may have been disabled by updateUserUI's logged-out branch, so it
                // is re-enabled before the spinner is shown.
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSwipeRefreshLayout, View.VISIBLE);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(true);
                loadUserData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    private void updateUserInfo() {
        // Acts only when the fragment is both shown and marked user-visible, so several lifecycle
        // callbacks can call this freely.
        if (isVisible() && getUserVisibleHint()) {
            // A mismatch between the account id and mUser's origin id, as after a login or account
            // switch, triggers a network reload. Otherwise the page is redrawn from
            // AccountManager's cache with no request.
            if (AccountManager.getInstance().isLogin() && mUser != null && mUser.getOriginId() != AccountManager.getInstance().getUserId()) {
                mUser = AccountManager.getInstance().getUser();
                //重新加载数据
                loadUserData();
            } else {
                mUser = AccountManager.getInstance().getUser();
                updateUserUI();
                //使用AccountManager内部缓存的数据
                updateDiamondUI();
                updateLevelUI();
            }
        }
    }

    /**
     * The four requests are sent back to back without waiting. Their callbacks can arrive in any
     * order, and each one redraws only its own section.
     */
    private void loadUserData() {
        // The reminder dialog is shown on every reload until the "adolescent_mode_remind"
        // preference becomes true.
        showAdolescentModeRemindDialog();
        //1.请求用户基本信息
        loadBasicData();
        //2.请求余额
        loadBalance();
        //5.今日收入
        loadTodayMoney();
        //6. 等级
        loadLevel();
    }

    /**
     * Fetches user and anchor levels for mUser's origin id, and skips the request when mUser is
     * null.
     */
    private void loadLevel() {
        if (mUser != null) {
            //6. 等级
            RequestManager.getInstance().get(ApiUrls.USER_EXP, new JsonResponseCallback() {
                @Override
                public Map<String, String> getParams() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("user_id", "" + mUser.getOriginId());
                    return params;
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    // Every request here handles error code -20 the same way: mUser is reset to an
                    // empty User, so the next updateUserUI draws the logged-out state.
                    if (errorCode == -20){
                        mUser = new User();
                    }
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    // Levels are applied only when the response's "err" field is 0. "l" holds the
                    // user level and "la" the anchor level.
                    if (response.getSimpleDataInt("err") == 0) {
                        int level = response.getSimpleDataInt("l");
                        int level_anchor = response.getSimpleDataInt("la");
                        mUser.level_anchor=level_anchor;
                        mUser.level = level;
                        //更新live本地用户会话信息
                        AppHelper.getInstance().getUserInfoProvider().setLevel(level);

                        updateLevelUI();
                    }
                }
            });
        }
    }

    /**
     * Fetches the profile by formatting mUser's platform id into the USER_INFO URL, then redraws
     * in onFinished.
     */
    private void loadBasicData() {
        //用户基本信息
        String url = String.format(ApiUrls.USER_INFO, mUser.getPlatformId());
        RequestManager.getInstance().get(url, new JsonResponseCallback() {

            @Override
            public void onFailed(int errorCode, String message) {
                if (errorCode == -20){
                    mUser = new User();
                }
            }

            // Stops the spinner started by onTabClick or the swipe gesture, and redraws with
            // whatever mUser holds at that moment.
            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                updateUserUI();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                User user = response.getResponse("user", new TypeToken<User>() {
                });
                // mUser is replaced only when the response contains a parsable "user". The "extra"
                // list is attached first, so AccountManager stores the complete object.
                if (user != null) {
                    List<UserExtra> exts = response.getListResponse("extra", new TypeToken<List<UserExtra>>() {
                    });
                    user.extra = exts;
                    mUser = user;
                    //更新AccountManager
                    AccountManager.getInstance().setUser(mUser);
                }
            }
        });
    }

    /**
     * Stores "coin" and "package_coin" in AccountManager. updateDiamondUI then reads the balance
     * back from there rather than from the response.
     */
    private void loadBalance() {
        //余额
        RequestManager.getInstance().get(ApiUrls.GET_BALANCE, new JsonResponseCallback() {

            @Override
            public void onFailed(int errorCode, String message) {
                if (errorCode == -20){
                    mUser = new User();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                AccountManager.getInstance().setBalance(response.getSimpleDataLong("coin"), response.getSimpleDataLong("package_coin"));
                updateDiamondUI();
            }
        }, "request_balance", true);
    }

    private void loadTodayMoney() {
        //今日收入
        String url = ApiUrls.TODAY_INCOME;
        RequestManager.getInstance().get(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                // Returns the parent's default parameters unchanged.
                Map<String, String> params = super.getParams();
                return params;
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (errorCode == -20){
                    mUser = new User();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A zero income hides both the amount and its label. Any other value is shown as
                // float text: 12.5 shows "12.5", and 3 shows "3.0".
                float v = (float)response.optDouble("today");
                if (v==0){
                    tvGiftCardCount.setText("0");
                    tvGiftCardCount.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tvGiftCardCount, View.GONE);
                    tv_today.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tv_today, View.GONE);
                }else {
                    tvGiftCardCount.setText(""+v);
                    tvGiftCardCount.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tvGiftCardCount, View.VISIBLE);
                    tv_today.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tv_today, View.VISIBLE);
                }
            }
        }, "today_income", true);
    }
    private ImageView new_video_tips;
    private ImageView new_invite_tips;
    private ImageView new_task_tips;
    /**
     * 更新用户信息UI
     */
    private void updateUserUI() {
        // Replacing a null user, or any user while the provider reports logged out, with an empty
        // User sends the logged-out branch below.
        if (mUser == null||!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mUser = new User();
        }
        // An origin id of 0 is treated as logged out. The view hides the id copy button, nav row,
        // levels and bag/family area, and disables pull-to-refresh.
        if (mUser.getOriginId() == 0) {
            tv_username.setText(R.string.personal_page_not_login);
            tv_login_now.setText(R.string.personal_page_login_now);
            tv_user_id_copy.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(tv_user_id_copy, View.INVISIBLE);
            head_title.setText("");
            ll_nav.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_nav, View.GONE);
            // The username area's listener is swapped on every redraw, replacing the one set in
            // initData. Login is opened with request code 1001, and its result reaches the last
            // branch of onActivityResult, which calls updateUserInfo.
            cl_username.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    AppNavigator.toLogin(getActivity(), 1001);
                }
            });
            mSwipeRefreshLayout.setEnabled(false);
            tv_exp_count.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_exp_count, View.GONE);
            tv_anchor_lv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_anchor_lv, View.GONE);
            familyLevelView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(familyLevelView, View.GONE);
            rl_bag_family_view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rl_bag_family_view, View.GONE);
        } else {
            tv_username.setText(mUser.name);
            tv_login_now.setText(AppHelper.getString(R.string.user_nick_id,mUser.nick_id));
            tv_user_id_copy.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_user_id_copy, View.VISIBLE);
            head_title.setText(mUser.name);

            ll_nav.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_nav, View.VISIBLE);
            // When logged in, tapping the username area opens this user's own page with the
            // current mUser.
            cl_username.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    AppNavigator.toUserPage(getActivity(), mUser);
                }
            });
            mSwipeRefreshLayout.setEnabled(true);
            tv_exp_count.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_exp_count, View.VISIBLE);

            familyLevelView.setLevelAndName(mUser.family_level, mUser.badge);
            // The family badge is shown only when the user's badge text is non-empty.
            int familyVisibility = TextUtils.isEmpty(mUser.badge) ? View.GONE : View.VISIBLE;
            familyLevelView.setVisibility(familyVisibility);
            VdsAgent.onSetViewVisibility(familyLevelView, familyVisibility);
            rl_bag_family_view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rl_bag_family_view, View.VISIBLE);
        }

        mAvatar.setImageURI(mUser.headurl);
        // Negative counts are clamped to zero, so -1 displays as "0".
        tv_video.setText(String.valueOf(mUser.community_count < 0 ? 0 : mUser.community_count));
        tv_follow.setText(String.valueOf(mUser.follow_count < 0 ? 0 : mUser.follow_count));
        tv_fans.setText(String.valueOf(mUser.followed_count < 0 ? 0 : mUser.followed_count));
        // Looks up the medal for the user's noble level. When no data is found, the image URI is
        // cleared with null.
        NobleData nobleData = NobleManager.instance().getNobleData(mUser.getNobleLevel());
        ivNoble.setImageURI(nobleData != null ? nobleData.medal : null);
    }

    /**
     * 更新金币UI
     */
    private void updateDiamondUI() {
        boolean isFirstCharge = ConfigManager.instance().isFirstCharge();
        // With balance 500 and a first charge pending, the text is "500" plus the diamond label, "
        // · " and the first-charge text. With balance 0, it is the first-charge text alone, or an
        // empty string if no first charge is pending.
        String diamondCount = AccountManager.getInstance().getBalance() > 0L ? AccountManager.getInstance().getBalance() + getString(R.string.live_diamond)+(isFirstCharge ? " \u00b7 " + getString(R.string.live_first_charge_with_gifts) : "") : (isFirstCharge ? getString(R.string.live_first_charge_with_gifts) : "");
        tvDiamondCount.setText(diamondCount);
    }

    /**
     * 更新等级UI
     */
    private void updateLevelUI() {
        // Uses whatever levels mUser holds, which are the cached ones until loadLevel's response
        // overwrites them.
        if (mUser != null) {
            LevelTextHelper.setLevelText(tv_exp_count, mUser.level);
            LevelTextHelper.setAnchorLevelText(tv_anchor_lv,mUser.level_anchor);
        }
    }

    private View rl_bag_family_view;
    private FamilyLevelView familyLevelView;
    private ScrollChangeView scrollView;
    private SimpleDraweeView ivNoble;

    private LinearLayout title_header_lin;
    private TextView head_title;

    /**
     * Request codes passed when opening other screens. onActivityResult compares incoming results
     * against them.
     */
    private final int REQUEST_CODE_PAY_ACTIVITY = 103;
    private final int REQUEST_CODE_WITHDRAW_ACTIVITY = 104;
    private final int REQUEST_CODE_SHARE_ACTIVITY = 105;
    private final int REQUEST_CODE_MESSAGE_ACTIVITY = 106;

    private final int REQUEST_CODE_BAG = 107;
    private final int REQUEST_CODE_MARKET = 108;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from share only restores the window's full opacity and skips the user refresh.
        if (requestCode == REQUEST_CODE_SHARE_ACTIVITY) {
            getActivity().getWindow().getDecorView().setAlpha(1f);
        } else if (requestCode == REQUEST_CODE_MESSAGE_ACTIVITY) {

        } else {
            // Any other result, including login (1001) and settings (1002), re-checks the account
            // and redraws or reloads.
            updateUserInfo();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        a_2.onClick(view);
        VdsAgent.onClick(this, view);
        // Rapid repeat clicks are dropped before any login check or navigation.
        if (AppNavigator.isFastDoubleClick()) return;
        // Settings and feedback stay reachable while logged out. Every other entry redirects to
        // login and stops there.
        if (view.getId() != R.id.rl_setting && view.getId() != R.id.rl_feedback) {
            if (!AccountManager.getInstance().isLogin()) {
                AppNavigator.toLogin(getActivity());
                return;
            }
        }
        switch (view.getId()) {
            case R.id.rl_feedback://常见问题
                // Opens the FAQ page, with the app name appended as the "package" query parameter.
                ARouter.getInstance().build("/me/fqa")
                        .withString("url", ApiUrls.FQA + "?package=" + AppHelper.getString(R.string.app_name))
                        .withString("title", getString(R.string.personal_page_fqa))
                        .navigation();
                break;
            case R.id.rl_invite:
                AppNavigator.toOpenLocalWeb(getActivity(), ApiUrls.INVITE_PAGE, null);
                // Saving the clicked flag keeps the invite dot hidden in later showNewTips calls,
                // and the dot is also hidden right away.
                PreferenceStore.instance().putBoolean("click_user_invite_page",true);
                new_invite_tips.setVisibility(View.GONE);
                break;
            case R.id.rl_setting:
                ARouter.getInstance().build("/me/setting").navigation(getActivity(), 1002);
                break;
            case R.id.tv_user_id_copy:
                //复制用户ID
                AppHelper.copyToClipboard(getContext(), mUser.nick_id);
                break;
            case R.id.rl_diamond:
                // 跳转到充值
                AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(), REQUEST_CODE_PAY_ACTIVITY);
                break;
            case R.id.rl_gift_card://提现
                ARouter.getInstance().build("/web/common").withString("url", ApiUrls.WITHDRAW_PAGE).navigation(getActivity());
                break;
            case R.id.rl_exp:
                ARouter.getInstance().build("/live/level").navigation();
                break;
            case R.id.ll_video:
                AppNavigator.toUserPage(getActivity(), mUser);
                break;
            case R.id.ll_follow:
                toUserList("follow");
                break;
            case R.id.ll_fans:
                toUserList("fans");
                break;
            case R.id.rl_bag:
                ARouter.getInstance().build("/live/bag").navigation(getActivity(), REQUEST_CODE_BAG);
                break;
            case R.id.rl_market:
                ARouter.getInstance().build("/live/store").navigation(getActivity(), REQUEST_CODE_MARKET);
                break;
            case R.id.rl_family:
                ARouter.getInstance().build("/family/list").navigation();
                break;
            case R.id.rl_noble:
                ARouter.getInstance().build("/live/noble").navigation();
                break;
            case R.id.item_task:
                ARouter.getInstance().build("/live/task").navigation();
                // Only the flag is saved here, so the task dot disappears on the next showNewTips,
                // which runs in onResume.
                PreferenceStore.instance().putBoolean("click_user_task",true);
                break;
        }
    }

    /**
     * Opens the user list for mUser. The type is "follow" or "fans" and is passed as "from".
     */
    private void toUserList(String type){
        ARouter.getInstance().build("/user/list").withSerializable("user",mUser).withString("from",type).navigation();
    }

    /**
     * 青少年模式提醒对话框
     */
    private void showAdolescentModeRemindDialog(){
        // Shows the reminder only while the "adolescent_mode_remind" preference is false or unset.
        if (!PreferenceStore.instance().getBoolean("adolescent_mode_remind", false)) {
            Dialog dialog = new AdolescentModeRemindDialog(getActivity());
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
    }
}
