package qsbk.app.live.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import java.util.Map;
import qsbk.app.core.model.BannerInfo;
import qsbk.app.core.model.User;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.live.presenter.GameOverlay;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.anchor.LiveRoomListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;

/**
 * 直播间抽象类
 * 继承 MicConnectBaseActivity 实现连麦框架
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity
        implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener,
        LiveRoomListener, PluginFocusable, PhoneStateReceiver.PhoneStateListener2 {


    protected CommonEditText etComment;//聊天输入框
    protected Button btnSendComment;//发送聊天按钮
    protected TextView tvBarrageSwitch;


    public LinearLayout llAction;
    public LinearLayout llComment;


    protected static final String TAG = LiveBaseActivity.class.getSimpleName();
    public User mUser;

    protected String mAtUserName;//@的用户名

    public GameOverlay mGamePresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public ActivityOverlay mLiveActivityPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public GiftBox mGiftBox;


    public abstract User getLiveUser();

    public abstract void passiveCloseLive();

    public abstract void doClose(Boolean fromSocket);

    public abstract void toStartLive();

    /*********************************************
     ************** 输入框&键盘 start ***************
     *********************************************/

    public void showInputCommentView(int inputType) {
        KeyboardUtils.setNonTransparentNavigationBar(this);
        // INVISIBLE keeps the action bar's layout space, unlike GONE.
        LinearLayout llAction = this.llAction;
        llAction.setVisibility(View.INVISIBLE);
        // Each visibility change is reported to VdsAgent right after it is applied.
        VdsAgent.onSetViewVisibility(llAction, View.INVISIBLE);
        LinearLayout llComment = this.llComment;
        llComment.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(llComment, View.VISIBLE);
        // Plain text means chat input; any other input type puts the same field into gift
        // send-count mode.
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            showBarrageSwitch();
            // The @name is prefilled only when set and not already leading the text; otherwise the
            // text is replaced by the @name alone.
            if (!TextUtils.isEmpty(mAtUserName) && !etComment.getText().toString().startsWith(mAtUserName))
                etComment.setText(mAtUserName);

            // Chat messages are capped at 60 characters.
            etComment.setFilters(new InputFilter[]{new MaxLengthFilter(60, R.string.comment_too_long)});
            etComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            btnSendComment.setText(R.string.comment_send);
        } else {
            TextView tvBarrageSwitch = this.tvBarrageSwitch;
            tvBarrageSwitch.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvBarrageSwitch, View.GONE);
            etComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etComment.setHint(R.string.live_gift_send_count_hint);
            // Assumes the gift box is a LiveGiftBox; any other GiftBox throws ClassCastException
            // here.
            etComment.setText(String.valueOf(((LiveGiftBox) mGiftBox).getSendCount()));
            // Four characters caps the send count at 9999.
            etComment.setFilters(new InputFilter[]{new MaxLengthFilter( 4, R.string.comment_too_long)});
            btnSendComment.setText(R.string.setting_confirm);
        }
        etComment.setInputType(inputType);
        // Placed after setText so the cursor lands at the end of the prefilled text.
        etComment.setSelection(etComment.getText().length());
        etComment.requestFocus();
        // Overlays are hidden so they do not cover the input panel.
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mGamePresenter.hideGameContent();
        mRedEnvelopesPresenter.hideOnShowInputContentView();
        mLiveMessagePresenter.showChatHotWordsLabel(true);
        // Runs after requestFocus so the keyboard attaches to the comment field.
        ScreenUtils.showSoftInput(this);
    }

    /**
     * 显示弹幕开关，并按开关状态设置输入框提示
     */
    private void showBarrageSwitch(String pid) {
        boolean on = isBarrageOn(pid);
        TextView tvBarrageSwitch = this.tvBarrageSwitch;
        tvBarrageSwitch.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvBarrageSwitch, View.VISIBLE);
        this.tvBarrageSwitch.setTag("barrage");
        this.tvBarrageSwitch.setSelected(on);
        if (on) {
            // Right gravity when on and left when off, which shows the switch state.
            this.tvBarrageSwitch.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // The hint comes from the per-pid barrage config; a missing map or pid falls back to
            // the default barrage hint.
            Map<String, BannerInfo> barrageMap = ConfigManager.instance().getBarrageMap();
            if (barrageMap != null && barrageMap.containsKey(pid))
                etComment.setHint(barrageMap.get(pid).hint);
            else
                etComment.setHint(R.string.live_barrage_hint);
        } else {
            this.tvBarrageSwitch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            etComment.setHint(R.string.comment_hint);
        }
    }

    /**
     * 确认按钮点击事件
     */
    public void doConfirm(boolean showInputView) {
        // do nothing
    }

    protected void showBtnActions() {
    }

    protected void doLiveClose(){

    }


    /**
     * @return 状态栏透明
     */
    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }


    /**
     * @return 是否开启沉浸式导航栏
     */
    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    /**
     * 获取当前ACTIVITY实例
     */
    @Override
    public Activity getCurActivity() {
        return this;
    }


    protected class LiveReceiver extends BroadcastReceiver {
        /**
         * Seeded with the state at construction, so a connectivity broadcast that reports an
         * unchanged state triggers no callback.
         */
        private boolean mLastNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();

        public LiveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent == null)
                return;

            String action = intent.getAction();
            Logger.e(TAG, "live receiver " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean avaliable = NetworkMonitor.getInstance().isNetworkAvailable();
                // Callbacks fire only on a real change between available and unavailable; repeated
                // broadcasts with the same state are ignored.
                if (avaliable != mLastNetworkAvailable) {
                    // A regained connection reaches onNetworkConnected only while resumed;
                    // otherwise this branch goes to onNetworkDisconnected.
                    if (avaliable && isOnResume) {
                        onNetworkConnected();
                    } else {
                        onNetworkDisconnected();
                    }
                }
                // Recorded on every connectivity broadcast, so the next change is judged against
                // the latest state.
                mLastNetworkAvailable = avaliable;
            }
        }
    }

    /**
     * 连麦接口动作
     *
     * @param requestMic 请求上麦的用户
     */
    @Override
    public void doMicConnect(User requestMic) {

    }

    /**
     * 获取观众位置
     */
    protected int getUserPosition(long userId) {
        // -1 means the user has no position.
        return -1;
    }

    protected void refreshLiveData(){

    }

    protected void anchorSendExitMsgWhenPull(){

    }

    protected void doFilterAndBeauty(String filterIndex, boolean doChange){

    }



    public boolean isAnchor(LiveMessage message){
        return isAnchor(message.getUserId(),message.getOrigin());
    }

    public boolean isAnchor(long userId, long origin){
        User liveUser = getLiveUser();
        // An anchor must match both id and origin; with no live user, nobody is the anchor.
        return liveUser != null && (liveUser.getOriginId() == userId && liveUser.getOrigin() == origin);
    }

    public boolean isMe(User user){
        // Needs both mUser and user to be non-null.
        return mUser.getOriginId() == user.getOriginId() &&
                mUser.getOrigin() == user.getOrigin();
    }
}
