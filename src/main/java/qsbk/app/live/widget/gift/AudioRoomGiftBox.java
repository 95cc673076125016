/*
 * Gift panel for the audio room that targets one mic-seat user at a time, or shows an "all" tip
 * instead when the all switch is on. attach stores the target, resets the all switch and fills the
 * avatar, name and seat number or icon. It then asks the server whether that user is already
 * followed and reveals the follow button only if not. Clicks on the avatar, the follow button and
 * the all switch call back into the hosting AudioRoomActivity when the context is one. initGiftBox
 * binds the extra views and must run before attach, which dereferences them.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.ui.audio.AudioRoomActivity;

public class AudioRoomGiftBox extends LiveGiftBox {

    private LinearLayout llAudioGiftOne;
    private SimpleDraweeView ivAudioGiftAvatar;
    private TextView tvAudioMicNum;
    private ImageView ivAudioMicNum;
    private TextView tvAudioGiftName;
    private TextView tvAudioGiftFollow;
    private TextView tvAudioGiftAllTips;
    private ImageView sbAudioGiftAll; // 全部

    private boolean mGiftAllSelected; // 全部送礼物

    private UserInfo mTargetUser; // 当前选中的麦位用户

    public AudioRoomGiftBox(Context context) {
        super(context);
    }

    public AudioRoomGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call resets the all switch to off and the single-target row to visible. It also hides
     * the follow button until requestUserInfo decides. userInfo must be non-null, since its avatar
     * and name are read straight away.
     */
    public void attach(UserInfo userInfo, int micNum) {
        this.mTargetUser = userInfo;
        mGiftAllSelected = false;
        sbAudioGiftAll.setSelected(false);
        tvAudioGiftAllTips.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvAudioGiftAllTips, GONE);
        llAudioGiftOne.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(llAudioGiftOne, VISIBLE);
        ivAudioGiftAvatar.setImageURI(userInfo.getAvatar());
        tvAudioGiftName.setText(userInfo.getName());
        tvAudioGiftFollow.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvAudioGiftFollow, GONE);
        // A positive seat number is shown as text, so 3 shows "3"; zero or below shows the icon
        // instead.
        if (micNum > 0) {
            tvAudioMicNum.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioMicNum, VISIBLE);
            tvAudioMicNum.setText(String.valueOf(micNum));
            ivAudioMicNum.setVisibility(GONE);
        } else {
            tvAudioMicNum.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(tvAudioMicNum, GONE);
            ivAudioMicNum.setVisibility(VISIBLE);
        }
        requestUserInfo();
    }

    public UserInfo getAttachUser() {
        return mTargetUser;
    }

    @Override
    public int getGiftBoxBackground() {
        return R.color.live_audio_gift_box_bg;
    }

    @Override
    protected void initGiftBox() {
        super.initGiftBox();
        // The inherited tvExp view is pushed 56dp down, converted to pixels for the screen
        // density.
        ViewGroup.MarginLayoutParams expParams = (MarginLayoutParams) tvExp.getLayoutParams();
        expParams.topMargin = ScreenUtils.dp2Px(56);
        // After inflation Android replaces the stub in the hierarchy, so a later lookup returns
        // null and the stub is inflated only once.
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_audio_gift_box);
        if (viewStub != null) {
            viewStub.inflate();
        }
        bgGiftBox.setBackgroundResource(R.drawable.live_audio_gift_box_bg);
        llAudioGiftOne = (LinearLayout) findViewById(R.id.ll_audio_gift_one);
        ivAudioGiftAvatar = (SimpleDraweeView) findViewById(R.id.audio_gift_avatar);
        tvAudioMicNum = (TextView) findViewById(R.id.tv_audio_gift_mic_num);
        ivAudioMicNum = (ImageView) findViewById(R.id.iv_audio_gift_mic_num);
        tvAudioGiftName = (TextView) findViewById(R.id.audio_gift_name);
        tvAudioGiftFollow = (TextView) findViewById(R.id.audio_gift_follow);
        tvAudioGiftAllTips = (TextView) findViewById(R.id.audio_gift_all_tips);
        sbAudioGiftAll = (ImageView) findViewById(R.id.sb_audio_gift_all);
        // Reads mTargetUser, so it needs attach to have run. Outside AudioRoomActivity the click
        // does nothing else.
        ivAudioGiftAvatar.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (getContext() instanceof AudioRoomActivity) {
                    ((AudioRoomActivity) getContext()).mGiftSendPresenter.hideChooseGift();
                    ((AudioRoomActivity) getContext()).onUserNameClicked(mTargetUser.convertToUser());
                }
            }
        });
        tvAudioGiftFollow.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The button hides at once, before the follow request returns.
                tvAudioGiftFollow.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(tvAudioGiftFollow, GONE);
                doFollowUser();
            }
        });
        sbAudioGiftAll.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Turning all on hides the single-target row, shows the tips and hides the
                // send-continue control; turning it off restores the row. attach also forces the
                // switch back to off.
                mGiftAllSelected = !mGiftAllSelected;
                sbAudioGiftAll.setSelected(mGiftAllSelected);
                if (mGiftAllSelected) {
                    tvAudioGiftAllTips.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(tvAudioGiftAllTips, VISIBLE);
                    llAudioGiftOne.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(llAudioGiftOne, GONE);
                    if (getContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity) getContext()).mGiftSendPresenter.hideSendContinue();
                    }
                } else {
                    tvAudioGiftAllTips.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(tvAudioGiftAllTips, GONE);
                    llAudioGiftOne.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(llAudioGiftOne, VISIBLE);
                }
            }
        });
        // Clears the inherited mBalanceSwitchOn flag for this box.
        mBalanceSwitchOn = false;
    }

    public boolean isGiftAllSelected() {
        return mGiftAllSelected;
    }

    @Override
    protected void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // The send-count view is hidden after the base styling runs, so it stays hidden whatever
        // the superclass set.
        tvSendCount.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvSendCount, GONE);
    }

    @Override
    public void switchBgCorner(boolean isHighLight) {
        // Highlighted uses the drawable background; otherwise the box falls back to the plain
        // colour resource of the same name.
        if (isHighLight) {
            bgGiftBox.setBackgroundResource(R.drawable.live_audio_gift_box_bg);
        } else {
            bgGiftBox.setBackgroundResource(R.color.live_audio_gift_box_bg);
        }
    }

    private void doFollowUser() {
        // Posts the origin and origin id of the current target. On success, and only when hosted
        // by AudioRoomActivity, a User copy with is_follow set to true is passed to the activity's
        // follow handler.
        RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", String.valueOf(mTargetUser.getOrigin()));
                params.put("f_uid", String.valueOf(mTargetUser.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (getContext() instanceof AudioRoomActivity) {
                    User user = mTargetUser.convertToUser();
                    user.is_follow = true;
                    ((AudioRoomActivity) getContext()).onFollowAnchorSuccess(user);
                }
            }
        }, "follow", true);
    }

    private void requestUserInfo() {
        // The target at request time is captured, so a reply that arrives after attach has
        // switched to another user is dropped at the check below.
        final UserInfo requestUser = mTargetUser;
        RequestManager.getInstance().get(ApiUrls.LIVE_USER_INFO, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", String.valueOf(mTargetUser.getOrigin()));
                params.put("query_source_id", String.valueOf(mTargetUser.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (requestUser != mTargetUser) {
                    return;
                }
                // optBoolean yields false when the key is missing, so a reply without it shows the
                // follow button. This callback only ever shows the button; attach is what hides
                // it.
                boolean isFollow = json.optBoolean("is_follow");
                if (!isFollow) {
                    tvAudioGiftFollow.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(tvAudioGiftFollow, VISIBLE);
                }
            }
        }, "", true);
    }
}
