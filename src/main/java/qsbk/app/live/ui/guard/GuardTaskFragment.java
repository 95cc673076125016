/*
 * Builds the guard task page from the GuardResponse held by the hosting GuardActivity, in a mode
 * chosen by the "anchor" argument. Viewer mode fills in level, progress, expiry and the daily task
 * list. Anchor mode hides those sections and keeps only the group-gift area. The group-gift button
 * either posts a draw request, whose result refreshes the gift text and opens
 * GuardDrawResultDialog, or ends the activity with a gift category for the caller. initView ties
 * the outer scroll view and the task list to the activity's swipe-to-close lock.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.model.SlidrInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.ExpPrgressView;
import qsbk.app.live.widget.StateChangedScrollView;

public class GuardTaskFragment extends BaseFragment {
    /**
     * Set once in onCreate from the arguments and left false when there are none. It decides which
     * sections initData hides and which group-gift controls appear.
     */
    private boolean mAnchor;
    protected RecyclerView mRecyclerView;

    /**
     * Posts a draw request naming the anchor taken from the host activity. The params are empty
     * when the host isn't a GuardActivity or its anchor is null. On success the "data" object
     * supplies "de" for the gift text, plus "icon" and "text" for the result dialog. If that
     * object is null, nothing happens.
     */
    private void doDraw() {
        RequestManager.getInstance().post(ApiUrls.LIVE_GUARD_DRAW, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (getActivity() instanceof GuardActivity) {
                    User anchor = ((GuardActivity) getActivity()).mAnchor;
                    if (anchor != null) {
                        params.put("t_s", String.valueOf(anchor.getOrigin()));
                        params.put("t_id", String.valueOf(anchor.getOriginId()));
                    }
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject json = response.getData("data");
                if (json != null) {
                    // 更新团礼描述
                    onUpdateGroupGift(json.optString("de"));
                    // 展示抽奖结果
                    GuardDrawResultDialog dialog = new GuardDrawResultDialog(getActivity(), json.optString("icon"), json.optString("text"));
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }
            }
        });
    }

    /**
     * Stores the mode under "anchor", which onCreate reads back. Creating the fragment with the
     * plain constructor leaves it in viewer mode.
     */
    public static Fragment newInstance(boolean anchor) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("anchor", anchor);
        Fragment fragment = new GuardTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Renders desc as HTML into the group-gift text. It is called at initial binding and again
     * after each successful draw.
     */
    private void onUpdateGroupGift(String desc) {
        ((TextView) findViewById(R.id.tv_group_gift)).setText(Html.fromHtml(desc));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_task_fragment;
    }

    @Override
    protected void initData() {
        // Stays null in anchor mode, and also when the host, the response or task_info is missing.
        // The adapter receives it as is.
        List<UserTask> tasks = null;
        // 等级
        if (mAnchor) {
            // 主播模式，不需要等级、日常任务和底部栏模块
            View container = findViewById(R.id.container_level);
            container.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(container, View.GONE);
            container = findViewById(R.id.container_daily_task);
            container.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(container, View.GONE);
            container = findViewById(R.id.container_bottom_bar);
            container.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(container, View.GONE);
        } else {
            GuardSelfInfo self = null;
            if (getActivity() instanceof GuardActivity) {
                GuardResponse response = ((GuardActivity) getActivity()).mGuardResponse;
                if (response != null) {
                    self = response.self;
                    tasks = response.task_info;
                }
            }
            // Without self info, the progress, level, expiry and pay-button views keep their
            // layout defaults.
            if (self != null) {
                // 进度条
                TextView tv = findViewById(R.id.tv_progress);
                // Shows "progress/max", for example 3/10, and gives the bar the same two numbers.
                tv.setText(String.format("%s/%s", self.progress, self.max));
                ExpPrgressView progressView = findViewById(R.id.progress);
                progressView.setMax(self.max);
                progressView.setProgress(self.progress);
                // 等级信息
                LevelTextHelper.setGuardLevelText(findViewById(R.id.tv_level), self.level);
                LevelTextHelper.setGuardLevelText(findViewById(R.id.tv_my_level), self.level);
                tv = findViewById(R.id.tv_level_desc);
                tv.setText(self.desc);
                tv = findViewById(R.id.tv_expire);
                // An active guard sees the expiry date and the renew label. An inactive one sees
                // the expired notice, and the pay button reads renew-immediately.
                tv.setText(self.valid ? getString(R.string.noble_open_expired_at, self.expire) : getString(R.string.live_guard_expired));
                tv = findViewById(R.id.btn_pay);
                tv.setText(self.valid ? R.string.live_guard_renew : R.string.live_guard_renew_immediately);
            }

            // 每日任务
            GuardTaskAdapter adapter = new GuardTaskAdapter(getActivity(), tasks);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);
            // 设置每日任务高度，单行 66dp
            if (tasks != null && !tasks.isEmpty()) {
                // Each task row gets 66dp, so 4 tasks give a 264dp height converted to pixels.
                // With no tasks, the layout's own height stays.
                mRecyclerView.getLayoutParams().height = ScreenUtils.dp2Px(66) * tasks.size();
            }
        }

        // 团礼
        final User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        List<User> sponsors = null;
        if (getActivity() instanceof GuardActivity) {
            GuardResponse response = ((GuardActivity) getActivity()).mGuardResponse;
            GuardPack pack;
            // When the pack is missing, the section is hidden for viewers only. Anchors keep it so
            // the empty hint below can show.
            if (response != null && null != (pack = response.pack)) {
                sponsors = pack.sponsors;
                onUpdateGroupGift(pack.desc);
            } else if (!mAnchor) {
                View container = findViewById(R.id.container_group_gift);
                container.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(container, View.GONE);
            }
        }

        // This flag drives every toggle below. With sponsors, the button becomes a draw button and
        // the sponsor label and list appear. Without sponsors, viewers get a send-gift button and
        // anchors get only the empty hint.
        final boolean hasSponsored = sponsors != null && !sponsors.isEmpty();
        findViewById(R.id.iv_group_gift).setSelected(hasSponsored);
        View view = findViewById(R.id.tv_group_gift_empty);
        view.setVisibility(!hasSponsored && mAnchor ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(view, !hasSponsored && mAnchor ? View.VISIBLE : View.GONE);
        TextView tv = findViewById(R.id.btn_send);
        tv.setVisibility((!hasSponsored && mAnchor) ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(tv, (!hasSponsored && mAnchor) ? View.GONE : View.VISIBLE);
        tv.setText(hasSponsored ? R.string.game_lottery : R.string.live_guard_group_gift_send);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // hasSponsored is captured at bind time. The button's action stays the same after
                // a draw, even though the description text is refreshed.
                if (hasSponsored) {
                    doDraw();
                } else {
                    // 去赠送礼物
                    if (getActivity() != null) {
                        Intent data = new Intent();
                        // Hands RESULT_OK with gift category id 3 back to the starter and closes
                        // the activity. Nothing happens if the fragment is already detached.
                        data.putExtra("giftCategoryId", 3L);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
            }
        });
        view = findViewById(R.id.tv_group_gift_sender);
        view.setVisibility(hasSponsored ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(view, hasSponsored ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_sender);
        recyclerView.setVisibility(hasSponsored ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, hasSponsored ? View.VISIBLE : View.GONE);
        // The horizontal sponsor list is set up only when sponsors exist. Otherwise it stays
        // hidden without an adapter.
        if (hasSponsored) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new GuardGroupGiftSponsorAdapter(getActivity(), sponsors));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
        }

        // 头像
        if (user != null) {
            ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(user.getAvatar());
            ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
        }
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Moves the host's pager to index 1. This is skipped when the host isn't a
                // GuardActivity or has no pager.
                if (getActivity() instanceof GuardActivity && ((GuardActivity) getActivity()).mPager != null) {
                    ((GuardActivity) getActivity()).mPager.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    protected void initView() {
        // initData uses this field for the task list in viewer mode, so it depends on this
        // assignment.
        mRecyclerView = findViewById(R.id.recycler_view);
        if (getActivity() instanceof GuardActivity) {
            // When the host offers no slide interface, no scroll listeners are attached at all.
            final SlidrInterface mSlidr = ((GuardActivity) getActivity()).mSlidrInterface;
            if (mSlidr != null) {
                // 当滚动体和内部列表都滚动到顶部时允许滑动关闭
                final StateChangedScrollView scrollView = findViewById(R.id.container);
                // One listener is shared by both scrollers. It reacts only when scrolling becomes
                // idle, so the lock is never toggled mid-fling. Swipe-to-close stays locked while
                // either scroller can still move up.
                final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (scrollView.canScrollVertically(-1) || mRecyclerView.canScrollVertically(-1)) {
                                mSlidr.lock();
                            } else {
                                mSlidr.unlock();
                            }
                        }
                    }
                };
                scrollView.setOnScrollListener(listener);
                mRecyclerView.addOnScrollListener(listener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default is false, so a missing key also means viewer mode.
            mAnchor = bundle.getBoolean("anchor", false);
        }
    }
}
