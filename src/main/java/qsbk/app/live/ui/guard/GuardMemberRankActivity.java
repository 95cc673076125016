/*
 * Shows a paged ranking of an anchor's guard members, either as a bottom sheet (showMode 1) or
 * full screen, for the User passed in the "anchor" extra. launch starts it with the mode and a
 * roll-up transition. onCreate stores the mode before calling super.onCreate, initView attaches
 * Slidr and binds the views, and initData then installs the RefreshRecyclerView delegate and
 * forces the first load. On the first page the delegate's onSuccess fills a pinned bottom row from
 * the "m" entry. On every page it expands each list avatar with the "t" URL template before
 * GuardMemberRankAdapter shows it.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.ui.anchor.LevelTextHelper;

/**
 * Implements the empty-placeholder click so that a tap on the empty view reloads the list through
 * the same delegate.
 */
public class GuardMemberRankActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener {
    private User mAnchor;
    private RefreshRecyclerView mRecyclerView;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mLevelGuard;
    private TextView mLevelUser;
    private TextView mIntimacyValue;
    private SlidrInterface mSlidr;
    private FrameLayout mBottomGuardLayout;
    /**
     * 1 selects bottom-dialog mode; any other value selects full-screen mode, including the 0
     * default used when the extra is absent.
     */
    private int mShowMode;

    /**
     * Opens the guard member rank in bottom dialog mode.
     */
    public static void launch(Context context, User private_chat_root, int request) {
        launch(context, private_chat_root, 1,request);
    }

    /**
     * With an Activity context the request code and the roll-up entry animation apply. From any
     * other context the request code is dropped and FLAG_ACTIVITY_NEW_TASK is added, because
     * Android requires a new task when starting an activity from outside an Activity.
     */
    public static void launch(Context context, User private_chat_root, int showMode, int request) {
        Intent intent = new Intent();
        intent.setClass(context, GuardMemberRankActivity.class);
        intent.putExtra("anchor", private_chat_root);
        intent.putExtra("showMode", showMode);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent,request);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_member_rank_activity;
    }

    @Override
    protected void initData() {
        // The anchor's origin id and origin feed every request, so without the extra the screen
        // closes before the list is wired up or any request is made.
        mAnchor = (User) getIntent().getSerializableExtra("anchor");
        if (mAnchor == null) {
            finish();
            return;
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.live_guard_group, mAnchor.getName()));

        // Full-screen mode stretches the content container to the whole height; bottom-dialog mode
        // keeps the height given by the layout.
        if (!isBottomDialogShowMode()) {
            View container = findViewById(R.id.container_content);
            container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // RefreshRecyclerView obtains the adapter, URL, query params, response parsing and empty
        // text from this delegate.
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<GuardRankData>() {
            @Override
            public RecyclerView.Adapter getAdapter(List<GuardRankData> listData) {
                return new GuardMemberRankAdapter(getActivity(), listData);
            }

            @Override
            public Map<String, String> getRequestParams() {
                HashMap<String, String> params = new HashMap<>();
                // t_id and t_s are read from mAnchor each time params are built, identifying the
                // anchor by origin id and origin.
                params.put("t_id", String.valueOf(mAnchor.getOriginId()));
                params.put("t_s", String.valueOf(mAnchor.getOrigin()));
                return params;
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.LIVE_GUARD_MEMBER_RANK;
            }

            @Override
            public List<GuardRankData> onSuccess(BaseResponse response) {
                // t is a URL template in which every "$" is replaced by an avatar value a. For
                // example, template img/$.jpg with a = abc gives img/abc.jpg. When t is empty, a
                // is used unchanged.
                String url = response.getSimpleDataStr("t");
                // The "m" entry is read only for the first page, so loading later pages leaves the
                // bottom row as it was.
                if (mRecyclerView.getPage() == 1) {
                    final GuardRankData rankData = response.getResponse("m", new TypeToken<GuardRankData>() {});
                    if (rankData != null) {
                        mAvatar.setImageURI(!TextUtils.isEmpty(url) ? url.replace("$", rankData.a):rankData.a);
                        mName.setText(rankData.n);
                        // Level badges are filled only when nj is 0; any other value hides both of
                        // them.
                        if (rankData.nj == 0) {
                            LevelTextHelper.setGuardLevelText(mLevelGuard, rankData.il);
                            LevelTextHelper.setLevelText(mLevelUser, rankData.l, true);
                        } else {
                            mLevelGuard.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(mLevelGuard, View.GONE);
                            mLevelUser.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(mLevelUser, View.GONE);
                        }
                        mIntimacyValue.setText(NumberFormatUtils.formatGuardNum(rankData.iy));


                        // The list gets a 72 dp bottom margin so its last rows are not covered by
                        // the now-visible bottom row. The else branch resets the margin to 0 when
                        // the response has no "m" entry.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        lp.bottomMargin = ScreenUtils.dp2Px(72);

                        mBottomGuardLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mBottomGuardLayout, View.VISIBLE);
                        mBottomGuardLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                com.bytedance.applog.q3.a_2.onClick(v);
                                VdsAgent.onClick(this, v);
                                // Navigation is skipped only when nj is 1. Other non-zero nj
                                // values hide the badges but still open the profile.
                                if (rankData.nj == 1) return;

                                // Only id, origin_id and origin are filled, from p, b and s,
                                // before the user is handed to the profile provider.
                                User user = new User();
                                user.id = rankData.p;
                                user.origin_id = rankData.b;
                                user.origin = rankData.s;
                                AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
                            }
                        });
                    } else {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        lp.bottomMargin = 0;

                        mBottomGuardLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mBottomGuardLayout, View.GONE);
                    }
                }

                // The "f" list is rewritten in place, with each a replaced by the filled template,
                // and returned for display. A null or empty list is returned as is.
                List<GuardRankData> list = response.getListResponse("f", new TypeToken<List<GuardRankData>>() {});
                if (!TextUtils.isEmpty(url) && list != null && !list.isEmpty()) {
                    for (GuardRankData data : list) {
                        data.a = url.replace("$", data.a);
                    }
                }
                return list;
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView view) {
                view.setTextOnly(R.string.live_guard_member_rank_empty);
            }

        });
        // Starts the first load as soon as the delegate is installed.
        mRecyclerView.forceRefresh();
    }

    @Override
    protected void initView() {
        // Bottom-dialog mode uses a non-edge, TOP-positioned Slidr with a fully transparent scrim.
        // Full-screen mode uses the shared edge config.
        if (isBottomDialogShowMode()) {
            mSlidr = Slidr.attach(this, AppHelper.getSlidrConfigBuilder().edge(false).position(SlidrPosition.TOP).sensitivity(1f).scrimColor(Color.TRANSPARENT).scrimStartAlpha(0f).build());
        } else {
            mSlidr = Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
        }
        setUp();
        // Tapping the dialog_placeholder view closes the screen with the roll-down transition.
        findViewById(R.id.dialog_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // mRecyclerView and the header views are assigned only here, so initData depends on
        // initView having run first.
        mRecyclerView = findViewById(R.id.refresh_recycler_view);
        mRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops, the Slidr gesture is locked while the list can still
                // scroll up and unlocked once it is back at the top. A drag inside a scrolled list
                // therefore moves the list instead of the screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(-1)) {
                        mSlidr.lock();
                    } else {
                        mSlidr.unlock();
                    }
                }
            }
        });

        mAvatar = findViewById(R.id.avatar);
        mName = findViewById(R.id.tv_name);
        mLevelGuard = findViewById(R.id.guard_level);
        mLevelUser = findViewById(R.id.user_level);
        mIntimacyValue = findViewById(R.id.intimacy_value);
        mBottomGuardLayout = findViewById(R.id.bottom_guard_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the mode is already set if the base class's start-up
        // consults isBottomDialogShowMode, as initView and isStatusBarTransparent do.
        mShowMode = getIntent().getIntExtra("showMode", 0);
        super.onCreate(savedInstanceState);

        // Clears the window background so only the layout's own views are drawn.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == 1;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        // The status bar is transparent only in bottom-dialog mode.
        return isBottomDialogShowMode();
    }

    @Override
    public void onEmptyClick(View view) {
        mRecyclerView.forceRefresh();
    }
}
