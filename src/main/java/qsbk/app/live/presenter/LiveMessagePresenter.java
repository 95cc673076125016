/*
 * Shows a row of chat "hot word" labels from the server, plus a larger panel of extra labels, so a
 * viewer can send a preset comment with one tap. showChatHotWordsLabel posts
 * mLoadChatHotWordsLabelRunnable, and onLoadChatHotWordsLabel fills mItems (the row) and
 * mMoreItems (the panel). Its onFinished then sets visibility and may post
 * mHideChatHotWordsLabelRunnable. The tag on mRecyclerView is set on an explicit "more" request;
 * it switches the ignore_chated parameter and keeps the more button and row on screen. After a
 * successful load, a one-time guide overlay can highlight the row; while it shows,
 * mGuidingQuickChat stops the hide runnable.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.model.HighLight;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveChatLabelAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.util.GuideManager;
import qsbk.app.live.util.GuideUtils;
import qsbk.app.live.widget.LabelBreakLayout;

public class LiveMessagePresenter extends LivePresenter {
    private static final String TAG = "LiveMessagePresenter";
    private LiveChatLabelAdapter mAdapter;
    /**
     * Lets the automatic load run only once: the first showChatHotWordsLabel call clears it, and
     * later calls without moreLabel just hide the row.
     */
    private boolean mLoadChatHotWordsLabelRequired = true;
    /**
     * The adapter is built on this same list instance, so it is refreshed in place with clear,
     * addAll and notifyDataSetChanged rather than replaced.
     */
    private List<String> mItems = new ArrayList<>();
    /**
     * Filled from the response's "more" key and handed to mLabels each time the panel is opened.
     */
    private List<String> mMoreItems = new ArrayList<>();

    /**
     * Returns early while the guide overlay is up, so the highlighted row is not hidden from under
     * it.
     */
    private Runnable mHideChatHotWordsLabelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGuidingQuickChat) {
                Logger.d(TAG, "mHideChatHotWordsLabelRunnable:::run: guiding and return");
                return;
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (mLabelsContainer != null) {
                mLabelsContainer.setVisibility(View.GONE);
            }
            if (mTvChatLabelMore != null) {
                mTvChatLabelMore.setVisibility(View.GONE);
            }
        }
    };
    private Runnable mLoadChatHotWordsLabelRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadChatHotWordsLabel();
        }
    };

    private boolean mGuidingQuickChat;
    private com.app.hubert.guide.core.Controller mGuideQuickChatController;

    private RecyclerView mRecyclerView;
    private TextView mTvChatLabelMore;
    private ScrollView mLabelsContainer;
    private LabelBreakLayout mLabels;

    /**
     * The views are looked up before initRecyclerView, which uses all four of them.
     */
    public LiveMessagePresenter(Activity activity) {
        super(activity);
        mRecyclerView = (RecyclerView) findViewById(R.id.chat_label_container);
        mTvChatLabelMore = (TextView) findViewById(R.id.tv_chat_label);
        mLabelsContainer = (ScrollView) findViewById(R.id.container_chat_labels);
        mLabels = (LabelBreakLayout) findViewById(R.id.labels);
        initRecyclerView();
    }

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        return false;
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Both runnables are cancelled so neither a hot-word request nor a hide runs after detach.
        removeDelayed(mLoadChatHotWordsLabelRunnable);
        removeDelayed(mHideChatHotWordsLabelRunnable);
    }

    public void hideChatHotWordsLabel() {
        hideChatHotWordsLabel(0);
    }

    /**
     * Shared by the row and the panel: sends the label as a chat comment, then posts the hide with
     * zero delay.
     */
    private void doSendLabelComment(String label) {
        mActivity.sendComment(label);
        hideChatHotWordsLabel();
    }

    /**
     * Wires the row adapter, the more button and the panel; skipped entirely when the row view is
     * absent from the layout.
     */
    private void initRecyclerView() {
        if (mRecyclerView == null) {
            Logger.d(TAG, "initRecyclerView: mRecyclerView is null, and return");
            return;
        }

        mAdapter = new LiveChatLabelAdapter(mActivity, mItems);
        mAdapter.setOnItemClickListener(new LiveChatLabelAdapter.OnChatLabelClickListener() {
            @Override
            public void onChatLabelClick(String label) {
                doSendLabelComment(label);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mTvChatLabelMore.setTextColor(Color.WHITE);
        mTvChatLabelMore.setBackgroundResource(R.drawable.live_chat_label_more_btn);
        mTvChatLabelMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel takes the keyboard's place: with a previous keyboard height of 800 px
                // and a navigation hide height of 120 px, it is 680 px tall.
                if (mLabelsContainer.getVisibility() != View.VISIBLE) {
                    mLabelsContainer.setVisibility(View.VISIBLE);
                    mLabelsContainer.getLayoutParams().height = mActivity.getPreviousKeyboardHeight() - mActivity.getNavigationHideHeight();
                    mLabels.setLabels(mMoreItems);
                    // The comment bar's bottom margin is set to zero while the panel is open.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mActivity.llComment.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    mActivity.llComment.setLayoutParams(layoutParams);
                    // Cancels any pending auto-hide so the row stays up while the panel is in use.
                    removeDelayed(mHideChatHotWordsLabelRunnable);
                }
                // The keyboard is closed whether or not the panel was just opened.
                if (!mActivity.isKeyboardHide()) {
                    KeyboardUtils.hideSoftInput(mActivity);
                }
            }
        });
        mLabels.setOnLabelClickListener(new LabelBreakLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String label) {
                // The panel is closed before the label is sent, which also hides the row.
                hideMoreChatLabels();
                doSendLabelComment(label);
            }
        });
    }

    public void hideMoreChatLabels() {
        mLabelsContainer.setVisibility(View.GONE);
        // Re-applies the activity's layout for the previous keyboard height once the panel is
        // gone.
        mActivity.onSoftKeyboardChanged(mActivity.getPreviousKeyboardHeight(), true);
    }

    public boolean isShowingMoreChatLabels() {
        return mLabelsContainer != null && mLabelsContainer.getVisibility() == View.VISIBLE;
    }

    public void showChatHotWordsLabel(boolean moreLabel) {
        // Anchors never see hot-word labels.
        if (isAnchor()) {
            hideChatHotWordsLabel();
            return;
        }

        // After the first automatic load, only explicit "more" requests pass.
        if (!mLoadChatHotWordsLabelRequired && !moreLabel) {
            hideChatHotWordsLabel();
            return;
        }

        if (mRecyclerView == null) {
            hideChatHotWordsLabel();
            return;
        }

        mLoadChatHotWordsLabelRequired = false;
        if (moreLabel) {
            // The tag is never cleared here, so once set, every later load sends ignore_chated=1
            // and keeps the more button visible.
            mRecyclerView.setTag("showMore");
        }
        // An explicit request loads at once (0 ms). An automatic one waits 15000 ms if the guide
        // was already done, or 0 ms if not, so the guide can show right away.
        long delayMillis = moreLabel ? 0 : ( GuideManager.isQuickChatGuided(getActivity()) ? 15000 : 0 );
        postDelayed(mLoadChatHotWordsLabelRunnable, delayMillis);
    }

    public void hideChatHotWordsLabel(long delay) {
        postDelayed(mHideChatHotWordsLabelRunnable, delay);
    }

    private void onLoadChatHotWordsLabel() {
        // GET request tagged "hot_words_label", with the last argument true.
        RequestManager.getInstance().get(ApiUrls.LIVE_CHAT_HOT_WORDS_LABEL, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                LiveBaseActivity liveBaseActivity = mActivity;
                if (liveBaseActivity != null) {
                    // The room id is always sent when there is an activity; the anchor's id and
                    // origin are added only when the live and its author are known.
                    params.put("room_id", String.valueOf(liveBaseActivity.getRoomId()));
                    CommonVideo live = mActivity.mLive;
                    if (live != null) {
                        User author = live.author;
                        if (author != null) {
                            params.put("mc_uid", String.valueOf(author.getOriginId()));
                            params.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                        }
                    }
                }
                params.put("ignore_chated", mRecyclerView.getTag() == null ? "0" : "1");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A missing or empty "data" list leaves the previous labels in place.
                List<String> list = response.getListResponse("data", new TypeToken<List<String>>() {});
                if (list != null && !list.isEmpty()) {
                    mItems.clear();
                    mItems.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                // Tried after every success; postGuideQuickChat itself returns when mItems is
                // empty.
                postGuideQuickChat();

                // Like "data", an empty "more" list keeps the earlier panel labels.
                list = response.getListResponse("more", new TypeToken<List<String>>() {});
                if (list != null && !list.isEmpty()) {
                    mMoreItems.clear();
                    mMoreItems.addAll(list);
                }
            }

            @Override
            public void onFinished() {
                // Visibility comes from whatever mItems now holds, so labels from an earlier load
                // can still be shown.
                if (mItems == null || mItems.isEmpty()) {
                    hideChatHotWordsLabel();
                } else {
                    // After a "more" request, the row and button stay until used; otherwise the
                    // row hides itself after 15000 ms.
                    if (mRecyclerView.getTag() != null) {
                        mTvChatLabelMore.setVisibility(View.VISIBLE);
                        removeDelayed(mHideChatHotWordsLabelRunnable);
                    } else {
                        mTvChatLabelMore.setVisibility(View.GONE);
                        hideChatHotWordsLabel(15000);
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, "hot_words_label", true);
    }

    ////------------------------------start of quick chat------------------------------
    private void guideQuickChat() {
        // Shown at most until the user has touched it once, and never on top of the gift guide.
        if (GuideManager.isQuickChatGuided(getActivity())) {
            Logger.w(TAG, "guideQuickChat: actions have be all done, and return");
            return;
        }

        if (GuideManager.getDefault(getActivity()).isGuidingGift()) {
            Logger.w(TAG, "guideQuickChat: guiding gift, and return");
            return;
        }

        // The more button is hidden while the overlay is up.
        mTvChatLabelMore.setVisibility(View.GONE);

        int layoutResId = R.layout.guide_quick_chat;
        // The sum of two dp conversions, 49 dp minus 148 dp, so it is negative.
        int tipMargin = ScreenUtils.dp2Px(49) - ScreenUtils.dp2Px(148);
        // Final because the touch listener below subtracts it from the touch x.
        final int gap = ScreenUtils.dp2Px(10);
        int radius = ScreenUtils.dp2Px(10);
        int offsetX = ScreenUtils.dp2Px(-4);
        int padding = ScreenUtils.dp2Px(3 * 2);
        int offsetY = ScreenUtils.dp2Px(9);

        com.app.hubert.guide.model.HighlightOptions highlightOptions = new com.app.hubert.guide.model.HighlightOptions.Builder()
                .setRelativeGuide(new com.app.hubert.guide.model.RelativeGuide(layoutResId, Gravity.BOTTOM, tipMargin))
                .setOnHighlightDrewListener(new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        GuideUtils.drawHighlight(canvas, rectF);
                    }
                })
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Any touch ends the guide and records it, so guideQuickChat returns early
                        // from then on.
                        GuideManager.setQuickChatGuided(getActivity());
                        if (mGuideQuickChatController != null) {
                            mGuideQuickChatController.remove();
                            mGuideQuickChatController = null;
                        }
                        mGuidingQuickChat = false;
                        GuideManager.getDefault(getActivity()).setGuidingQuickChat(false);

                        // The touch x is shifted left by gap before matching a row child: a touch
                        // at 130 px with a 10 px gap checks 120 px against each child's left and
                        // right.
                        float x = motionEvent.getX();
                        x = x - gap;
                        View targetView = findChildViewUnder(mRecyclerView, x);
                        if (targetView != null) {
                            targetView.performClick();
                            GuideUtils.stateQuickChatGuide("click");
                        }

                        // A free-gift guide held back while this one was showing is started now
                        // and then cleared.
                        GuideManager.GiftHolder holder = GuideManager.getGiftHolder();
                        if (holder != null && mActivity != null) {
                            Logger.d(TAG, "guideQuickChat: trigger guide of gift");
                            mActivity.getFreeGift(holder.giftUrl, holder.duration, holder.count);
                            GuideManager.resetGiftHolder();
                        }
                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                })
                .isFetchLocationEveryTime(true)
                .build();

        // The row is highlighted as a rounded rectangle, and tapping elsewhere does not cancel the
        // page, so the touch listener is the only way out.
        com.app.hubert.guide.model.GuidePage quickChatPage = com.app.hubert.guide.model.GuidePage.newInstance()
                .addHighLightWithOptions(mRecyclerView, HighLight.Shape.ROUND_RECTANGLE,
                        radius, 0, highlightOptions, padding, offsetX, offsetY, padding)
                .setEverywhereCancelable(false);

        mGuideQuickChatController = com.app.hubert.guide.NewbieGuide
                .with(getActivity())
                .setLabel("guide_quick_chat")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(quickChatPage)
                .show();
        // Both the local flag and the GuideManager flag are set only after show() returns.
        mGuidingQuickChat = true;
        GuideManager.getDefault(getActivity()).setGuidingQuickChat(true);
        GuideUtils.stateQuickChatGuide("show");
    }

    /**
     * Children are scanned from last to first, so the one drawn on top wins where two overlap.
     * Translation is added so items moving in an animation match where they are drawn. Returns
     * null when x falls outside every child.
     */
    private View findChildViewUnder(RecyclerView recyclerView, float x) {
        int childCount = recyclerView.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = recyclerView.getChildAt(i);
            float translationX = child.getTranslationX();
            float left = child.getLeft() + translationX;
            float right = child.getRight() + translationX;
            if (x >= left && x <= right) {
                return child;
            }
        }
        return null;
    }

    /**
     * Posted on the row view so it runs after the current update; this gives the row time to lay
     * out its children before the highlight and child lookup use them.
     */
    private void postGuideQuickChat() {
        if (mItems == null || mItems.isEmpty()) {
            Logger.w(TAG, "postGuideQuickChat: mItems is null or empty, and return");
            return;
        }
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                guideQuickChat();
            }
        });
    }
    ////------------------------------end of quick chat------------------------------
}
