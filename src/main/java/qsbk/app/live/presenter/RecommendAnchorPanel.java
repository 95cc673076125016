/*
 * Runs a slide-in panel on the live viewing screen that lists recommended anchors and offers two
 * actions: leave the room, or jump to the live tab. The constructor inflates the panel and wires
 * its views. doClose either opens the panel (fetch the list, then animate in) or, once it is fully
 * shown, closes the live screen. onTouch lets the user drag the content in from the left edge, and
 * the release point decides whether it snaps open or hides. The container's enabled flag is false
 * during animations, so doClose ignores calls made mid-animation, and isShowingFirst records
 * whether the panel reached its fully open state.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RecommendAnchorAdapter;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorPanel extends LivePresenter {

    public FrameLayout mContainer;
    public TextView btnMore; //更多主播
    public TextView btnExit; // 退出
    public RecyclerView mRecyclerView; //更多
    public LinearLayout mContentView; //更多
    public EmptyPlaceholderView mEmptyView; //空视图
    public RecommendAnchorAdapter mAdapter;
    public List<CommonVideo> mItems = new ArrayList<>();
    //动画控制
    private int mShowWidth = ScreenUtils.dp2Px(150);
    /**
     * Set only when the show animation ends or a drag is released open; hide and
     * showOrHideWithNoAnim(false) clear it.
     */
    private boolean isShowingFirst; //是否处于展示第一界面

    public RecommendAnchorPanel(Activity activity) {
        super(activity);
        // A ViewStub replaces itself once inflated, so after the first inflation the lookup
        // returns null and inflation is skipped.
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_recommend_anchor);
        if (viewStub != null) {
            viewStub.inflate();
        }
        mContainer = activity.findViewById(R.id.recommend_header_rel);
        // Tapping the container area hides the panel with the slide-out animation.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (isShow()) {
                    hide();
                }
            }
        });

        mContentView = mContainer.findViewById(R.id.recommend_anchor_rel);
        // The hosting activity is the touch listener for the content area.
        mContentView.setOnTouchListener(mActivity);

        mAdapter = new RecommendAnchorAdapter(mActivity, mItems);
        mRecyclerView = mContainer.findViewById(R.id.recommend_anchor_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = mContainer.findViewById(R.id.recommend_anchor_empty);
        btnMore = mContainer.findViewById(R.id.recommend_anchor_hi);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                toLiveList();
            }
        });
        btnExit = mContainer.findViewById(R.id.recommend_anchor_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                toClose();
            }
        });

    }

    /**
     * Requires the host to be a LivePullActivity; any other activity makes this cast throw.
     */
    private void toClose() {
        ((LivePullActivity)mActivity).toCloseLive();
    }

    /**
     * Opens the main screen on its "tab_live" tab, then closes the current live screen.
     */
    public void toLiveList() {
        AppHelper.getInstance().getUserInfoProvider().toMain(mActivity, "tab_live");
        toClose();
    }

    /**
     * Two-step exit: the first call opens the panel, and a later call closes the live screen only
     * if the panel is visible and not disabled by a running animation; otherwise the call does
     * nothing.
     */
    public void doClose() {
        if (mContainer.getVisibility() != View.VISIBLE) {
            loadData();
            show();
        } else {
            if (isShow() && mContainer.isEnabled()) {
                toClose();
            }
        }
    }


    public void hide() {
        // Always animates from 0 to -mShowWidth over 500 ms, whatever the current offset. The
        // container stays disabled until the end, when it is set GONE.
        ObjectAnimator anima = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_X, 0.0F, -mShowWidth);
        anima.setDuration(500);
        anima.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContainer.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mContainer, View.GONE);
                isShowingFirst = false;
                mContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anima.start();
    }

    public boolean isShow() {
        return mContainer != null && mContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingFirst(){
        return isShowingFirst;
    }

    /**
     * Raw screen X of the previous touch event, used to compute per-move deltas; reset to 0 on
     * ACTION_UP.
     */
    private int lastX;

    /**
     * Fetches the recommendation feed and refills mItems in place, so the adapter, which was built
     * on the same list, sees the change after notifyDataSetChanged.
     */
    public void loadData() {
        RequestManager.getInstance().get(ApiUrls.RECOMMEND_ANCHOR_LIST, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> items = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>(){});
                mItems.clear();
                if (items != null && items.size() > 0) {
                    for (CommonVideo item : items) {
                        //过滤自己
                        if (!(item.author.getOrigin() == mActivity.getLiveUser().getOrigin() && item.author.getOriginId() == mActivity.getLiveUser().getOriginId())) {
                            mItems.add(item);
                        }
                    }
                    // The empty view is hidden whenever the server returned items, even if
                    // filtering removed all of them.
                    mEmptyView.hide();
                } else {
                    mEmptyView.setTextOnly(R.string.live_recommend_empty);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPreExecute() {
                // The spinner appears only on a first load, so a refresh keeps the old rows
                // visible.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onFailed(int errCode, String msg) {
                // An error with a tap-to-retry action is shown only when there are no rows to fall
                // back on; retry simply calls loadData again.
                if (mItems.isEmpty()) {
                    mEmptyView.setEmptyTextAndAction(msg, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            loadData();
                        }
                    });
                }
            }
        });
    }

    public void onNavigationBarStatusChanged(int navigationHeight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btnExit.getLayoutParams();
        // Non-positive heights count as 0, then 20dp is added; for example, a 48px bar gives a
        // margin of 48px plus 20dp.
        lp.bottomMargin = navigationHeight <= 0 ? 0 : navigationHeight;
        lp.bottomMargin += ScreenUtils.dp2Px(20);
        btnExit.setLayoutParams(lp);
    }

    /**
     * Returns true only for moves and releases that the touch presenter reports as an edge slide.
     */
    public boolean onTouch(View view, MotionEvent event) {
        boolean processed = false;
        int offX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = offX;
                // If the panel is hidden, it is made visible (which starts loadData) and the
                // content is parked at -mShowWidth so the drag can pull it in.
                if (mContainer.getVisibility() != View.VISIBLE) {
                    showOrHideWithNoAnim(true);
                    mContentView.setTranslationX(-mShowWidth);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Positive delta means a rightward drag; for example, rawX 140 after 100 gives
                // +40.
                int deltaX = offX - lastX;
                Logger.d("Scroll", "offsetX:" + deltaX + ", rawX:" + offX + ", lastX:" + lastX);
                if (mActivity.mLiveTouchPresenter.isEdgeSlideClosing(view)) {
                    if (mContentView.getTranslationX() < 0) {
                        //继续拉动
                        if (mContentView.getTranslationX() + deltaX < 0) {
                            mContentView.setTranslationX(mContentView.getTranslationX() + deltaX);
                        } else {
                            mContentView.setTranslationX(0);
                        }
                    } else {
                        //到达极限
                        mContentView.setTranslationX(0);
                    }
                    processed = true;
                }
                lastX = offX;
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (mActivity.mLiveTouchPresenter.isEdgeSlideClosing(view)) {
                    // Evaluated as (-mShowWidth*3)/4 in integer math. With mShowWidth = 300px the
                    // threshold is -225, so a release at -240 hides the panel and a release at
                    // -200 opens it fully.
                    if (mContentView.getTranslationX() < -mShowWidth * 3/4) {
                        //页面弹回并隐藏
                        mContentView.setTranslationX(-mShowWidth);
                        showOrHideWithNoAnim(false);
                    } else {
                        //页面完全展开
                        mContentView.setTranslationX(0);
                        isShowingFirst = true;
                    }
                    processed = true;
                } else {
                    // A release outside an edge slide hides the panel at once, without animation.
                    showOrHideWithNoAnim(false);
                }
                lastX = 0;
            }
            break;
        }
        return processed;
    }

    public void show() {
        // Mirror of hide: the container becomes visible at the start and stays disabled until the
        // content reaches 0, then isShowingFirst is set.
        ObjectAnimator anima = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_X, -mShowWidth, 0.0F);
        anima.setDuration(500);
        anima.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mContainer, View.VISIBLE);
                mContainer.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isShowingFirst = true;
                mContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anima.start();
    }

    /**
     * Toggles visibility without animation and leaves translationX untouched, so callers position
     * the content themselves; showing also triggers a new fetch.
     */
    public void showOrHideWithNoAnim(boolean visible) {
        if (visible) {
            loadData();
        }
        if (!visible) {
            isShowingFirst = false;
        }
        int visibility = visible? View.VISIBLE: View.GONE;
        mContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mContainer, visibility);
    }
}
