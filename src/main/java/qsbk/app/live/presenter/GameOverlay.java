/*
 * Hosts the in-room mini game. A game view is inflated from a layout picked by game id into either
 * the living container or an outside container, and mGameView is the shared state: isGameLive just
 * means it is non-null. filterMessage routes game messages to create the view and feed it data,
 * and sums the viewer's bets so the round's profit can be reported at settlement. The show and
 * hide methods slide the container and scroll view by mGameViewHeight, then move the scroll view,
 * entrance marquee and send-continue bottom margins, which removeGameView restores to their
 * defaults.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.BetUserInfo;
import qsbk.app.live.model.GameBetDataMessage;
import qsbk.app.live.model.GameIdMessage;
import qsbk.app.live.model.GameState;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.game.GameView;

public class GameOverlay extends LivePresenter {
    /**
     * Holds a 193 dp default until addGameView measures the laid-out game and replaces it with
     * content height plus top margin.
     */
    private int mGameViewHeight = ScreenUtils.dp2Px(193);
    private long mMeBetTotal;//根据下注和中奖计算盈利是多少。

    /**
     * Null whenever no game is shown; every public method checks this before use.
     */
    protected GameView mGameView;
    private ViewGroup mGameViewInnerContainer;//在主页直播显示Game容器
    private ViewGroup mGameViewOutsideContainer;//在直播容器外的Game容器，用来直播页出现游戏
    private FrameLayout mScrollView;
    /**
     * Looked up only for LivePullActivity; stays null elsewhere, so onUpdateSendContinueBottom
     * does nothing there.
     */
    private FrameLayout mSendContinueFL;

    public GameOverlay(Activity activity) {
        super(activity);
        mGameViewInnerContainer = mActivity.llLiving;
        mGameViewOutsideContainer = mActivity.flLayoutContent;
        mScrollView = (FrameLayout) findViewById(R.id.fl_scroll);
        if (activity instanceof LivePullActivity) {
            mSendContinueFL = (FrameLayout) findViewById(R.id.fl_send_continue);
        }
    }

    private void onUpdateSendContinueBottom(final int newHeight) {
        // Changes the margin only when the view is visible and the value differs, so no layout is
        // requested for an unchanged margin.
        if (mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams();
            if (lp.bottomMargin != newHeight) {
                lp.bottomMargin = newHeight;
                mSendContinueFL.setLayoutParams(lp);
            }
        }
    }

    /**
     * add game view
     *
     * @param gameId game id
     */
    public boolean addGameView(long gameId, boolean isFromServer) {
        if (!isGameLive()) {//dont create twice
            if (GameView.isSupportedGame(gameId)) {
                // A supported id other than 1024 or 1026 leaves layoutId at 0, and the check below
                // then skips inflation.
                int layoutId = 0;
                if (gameId == 1024L) {
                    layoutId = R.layout.inflate_lottery_game_view;
                } else if (gameId == 1026L) {
                    layoutId = R.layout.inflate_mining_game_view;
                }

                ViewGroup target;
                if (GameView.isOutsideGame(gameId)) {
                    target = mGameViewOutsideContainer;
                } else {
                    target = mGameViewInnerContainer;
                }

                if (mActivity != null && target != null && layoutId != 0 && mGameView == null) {
                    if (target == mGameViewInnerContainer) {
                        // The inner container switches to wrap content so it grows to the inflated
                        // game's height.
                        target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    // The layout attaches itself to the target, and the game view is then found
                    // inside it by id.
                    LayoutInflater.from(mActivity).inflate(layoutId, target, true);
                    mGameView = (GameView) target.findViewById(R.id.game_view);
                }
            }
        }
        if (mGameView != null) {
            mGameView.setGameId(gameId);

            if (!mGameView.isOutsideGame()) {//内嵌游戏时移除一条弹幕线
                mActivity.mBarrageAnimLayout.removeBarrageLine(0);
            }

            //游戏开始后， 适配navigationBar在游戏之后执行。
            ScreenUtils.setNonTransparentNavigationBar(mActivity);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGameView == null) {
                        return;
                    }
                    // An outside game needs no margin work and shows its content at once.
                    if (mGameView.isOutsideGame()) {
                        mGameView.showContent();
                    } else {//wait layout init
                        // Until both heights are laid out it polls every 200 ms, but only while
                        // the view is visible; a hidden view stops polling and its content is not
                        // shown.
                        if (mGameView.getHeight() <= 0
                                || mGameView.getContentHeight() <= 0) {
                            if (mGameView.isVisible()) {
                                postDelayed(this, 200);
                            }
                            return;
                        }

                        // E.g. content 500 px with a 20 px top margin gives mGameViewHeight 520,
                        // which becomes the scroll view's bottom margin.
                        mGameViewHeight = mGameView.getContentHeight();
                        if (mGameView.getHeight() != mGameViewHeight) {//修复游戏内容区的高度, 不要用match_parent，不能拔高
                            mGameView.getLayoutParams().height = mGameViewHeight;
                        }
                        //适配目前游戏有topMargin的情况，留出空隙
                        int topMargin = ((ViewGroup.MarginLayoutParams) mGameView.getLayoutParams()).topMargin;
                        mGameViewHeight += topMargin;

                        FrameLayout.LayoutParams lp;
                        lp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                        lp.bottomMargin = mGameViewHeight;
                        mScrollView.setLayoutParams(lp);

                        lp = (FrameLayout.LayoutParams) mActivity.mEnterMarqueeView.getLayoutParams();
                        // The game's height above the 200 dp that removeGameView restores.
                        lp.bottomMargin = ScreenUtils.dp2Px(200) + mGameViewHeight;
                        mActivity.mEnterMarqueeView.setLayoutParams(lp);

                        mGameView.showContent();
                    }
                }
            });
        }

        return mGameView != null;
    }

    public boolean isGameVisible() {
        // isGameLive is checked first, so mGameView is never dereferenced when null.
        return isGameLive() && mGameView.isVisible();
    }

    public boolean isGameContentVisible() {
        return isGameVisible() && mGameView.isContentVisible();
    }

    public void closeInputDialog() {
        if (isGameLive()) {
            mGameView.closeInputDialog();
        }
    }

    public boolean isShowingInputDialog() {
        return isGameLive() && mGameView.isShowingInputDialog();
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Removing the view also restores the scroll view and marquee margins.
        removeGameView();
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean used = false;
        switch (message.getMessageType()) {
            case 44:
                // Type 44 clears the bet total for a new round, then falls through to the creation
                // and data steps.
                mMeBetTotal = 0;
                // fall through
            case 49:
                // Creates the view only when none exists, storing the message's game id on mLive
                // first; nothing is created when mLive is null.
                if (!isGameLive()) {
                    GameIdMessage gameIdMsg = (GameIdMessage) message;
                    if (mActivity.mLive != null) {
                        mActivity.mLive.game_id = gameIdMsg.getGameId();
                        addGameView(mActivity.mLive.game_id, true);
                    }
                }
                // fall through
            case 43:
            case 45:
            case 46:
            case 153:
            case 222:
                if (isGameLive()) {
                    // Every message of these types is cast to GameIdMessage and passed to the
                    // view; the message counts as used even when no game is live.
                    GameIdMessage gameIdMsg = (GameIdMessage) message;
                    mGameView.loadGameData(gameIdMsg);
                }
                used = true;
                break;

            case 42:
                if (isGameLive()) {
                    List<GameState> gameStates = ((GameBetDataMessage) message).getGameRoleBetData();
                    // Adds up the viewer's bet across all roles, null-safe on the list, e.g. bets
                    // of 100 and 50 make the total 150.
                    for (int i = 0; gameStates != null && i < gameStates.size(); i++) {
                        mMeBetTotal += gameStates.get(i).getMeBet();//合并
                    }
                    mGameView.loadGameData((GameIdMessage) message);
                }
                used = true;
                break;

            case 47:
                if (isGameLive()) {
                    BetUserInfo info = (BetUserInfo) message;
                    AppHelper.getInstance().getUserInfoProvider().getStatService().
                            onLiveRoomGameGetPoint(mActivity.getLiveUser(), mActivity.getRoomId(),
                                    info.getGameId(), info.getGameRoundId(), info.getWinNum() - mMeBetTotal);//盈利
                    mMeBetTotal = 0;
                    mGameView.loadGameData((GameIdMessage) message);
                }
                used = true;
                break;
        }
        return used;
    }

    public int getGameViewHeight() {
        return mGameViewHeight;
    }

    public long getGameId() {
        // Returns 0 when no game view exists.
        return isGameLive() ? mGameView.getGameId() : 0;
    }

    public boolean isGameLive() {
        return mGameView != null;
    }

    // Game: hide mask and show animation

    public void hideGameContent() {
        if (isGameLive()) {
            mGameView.hideContent();
        }
    }

    public void showGameContent() {
        if (isGameLive()) {
            mGameView.showContent();
            // The send-continue bar sits above the game only when the content is visible;
            // otherwise its margin goes back to 0.
            onUpdateSendContinueBottom(isGameContentVisible() ? mGameViewHeight : 0);
        }
    }

    public void hideGameView() {
        if (isGameLive()) {
            // Hides at once with no animation and restores the transparent navigation bar, unlike
            // hideGameView(boolean).
            mGameView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGameView, View.GONE);
            ScreenUtils.setTransparentNavigationBar(mActivity);
        }
    }

    // Game: release

    public void removeGameView() {
        // The view is removed from the container matching its game type, released, and nulled,
        // which makes isGameLive false.
        if (mGameView != null) {
            if (mGameView.isOutsideGame()) {
                mGameViewOutsideContainer.removeView(mGameView);
            } else {
                mGameViewInnerContainer.removeView(mGameView);
            }
            mGameView.release();
            mGameView = null;
        }

        // reset view location
        mGameViewInnerContainer.setTranslationY(0);
        mScrollView.setTranslationY(0);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        lp.bottomMargin = 0;
        mScrollView.setLayoutParams(lp);
        lp = (FrameLayout.LayoutParams) mActivity.mEnterMarqueeView.getLayoutParams();
        // 200 dp is the marquee's default bottom margin, matching the base that addGameView adds
        // the game height to.
        lp.bottomMargin = ScreenUtils.dp2Px(200);
        mActivity.mEnterMarqueeView.setLayoutParams(lp);
    }

    public void updateBalance(long nb, long income) {
        if (isGameLive()) {
            mGameView.updateBalance(nb, income);
        }
    }

    //game accessory

    public void showGameView() {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                // An outside game slides up from its own height to 0 over 300 ms.
                ObjectAnimator.ofFloat(mGameView, "translationY", mGameView.getHeight(), 0)
                        .setDuration(300).start();
            } else {
                // The inner container and scroll view slide up together from mGameViewHeight to 0;
                // the marquee and send-continue positions are updated only when the slide ends.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mGameViewInnerContainer, "translationY", mGameViewHeight, 0);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mScrollView, "translationY", mGameViewHeight, 0);
                AnimatorSet as = new AnimatorSet();
                as.playTogether(oa1, oa2);
                as.setDuration(300);
                as.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mActivity.dynamicUpdateEnterMarqueeLocation();

                        onUpdateSendContinueBottom(mGameViewHeight);
                    }
                });
                as.start();
                // The chat room height is adjusted as the slide starts, not after it.
                mActivity.onAutoAdjustChatRoomHeight();
            }
            // Visibility is set right away so the view is seen during the slide.
            mGameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mGameView, View.VISIBLE);
            mGameView.showContent();
        }
    }

    public void hideGameView(final boolean recycleImm) {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                // An outside game slides down by its height and then becomes INVISIBLE with
                // content hidden; recycleImm has no effect on this branch.
                ObjectAnimator oa = ObjectAnimator.ofFloat(mGameView, "translationY", 0, mGameView.getHeight())
                        .setDuration(300);
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rechecked because the view may be removed while the 300 ms animation
                        // runs.
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            VdsAgent.onSetViewVisibility(mGameView, View.INVISIBLE);
                            mGameView.hideContent();
                        }
                    }
                });
                oa.start();
            } else {
                // The inner container and scroll view slide down by mGameViewHeight together.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mGameViewInnerContainer, "translationY", 0, mGameViewHeight);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mScrollView, "translationY", 0, mGameViewHeight);
                AnimatorSet as = new AnimatorSet();
                as.playTogether(oa1, oa2);
                as.setDuration(300);
                as.start();
                as.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            VdsAgent.onSetViewVisibility(mGameView, View.INVISIBLE);
                            mGameView.hideContent();

                            // update bottom message collection view
                            mActivity.dynamicUpdateEnterMarqueeLocation();

                            // Removing the view makes isGameLive false, so a later
                            // addGameView inflates a fresh view.
                            if (recycleImm) {
                                removeGameView();
                            }

                            // The send-continue bar drops back to the bottom once the game is
                            // hidden or removed.
                            onUpdateSendContinueBottom(0);
                        }
                    }
                });
                // The chat room height is adjusted as the slide starts, before the end callback
                // runs.
                mActivity.onAutoAdjustChatRoomHeight();
            }
        }
    }
}
