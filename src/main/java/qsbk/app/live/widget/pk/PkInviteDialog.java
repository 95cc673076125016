/*
 * A dialog for an incoming PK invitation that shows the inviting anchor's avatar and name. It
 * counts down on the Reject button and closes on its own when the time runs out. Reject and Accept
 * forward the choice to the push activity's PK presenter as codes 5 and 4. A pre-API-16 device is
 * refused with a toast instead of accepting. The overridden dismiss cancels the timer, so no tick
 * or finish fires after the dialog has closed.
 */
package qsbk.app.live.widget.pk;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.PkRoomInfo;
import qsbk.app.live.ui.LivePushActivity;

public class PkInviteDialog extends BaseDialog implements View.OnClickListener{

    private SimpleDraweeView mAvatar;

    private TextView mName;

    private TextView mReject;

    private CountDownTimer mCountDownTimer;

    private LivePushActivity mLivePushActivity;

    private PkRoomInfo mAnchor;

    private int mCountTime;

    public PkInviteDialog(LivePushActivity context, PkRoomInfo anchor, int countTime) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mLivePushActivity = context;
        mAnchor = anchor;
        // Zero or negative counts fall back to 30 seconds.
        mCountTime = countTime <= 0 ? 30 : countTime;
    }

    @Override
    public void dismiss() {
        // The timer is cancelled here so that a manual close stops the ticks that rewrite mReject.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_invite;
    }

    @Override
    protected void initView() {
        setUp();
        mAvatar = (SimpleDraweeView) $(R.id.avatar);
        mName = (TextView) $(R.id.name);
        mReject = (TextView) $(R.id.reject);
        mReject.setOnClickListener(this);
        findViewById(R.id.accept).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAvatar.setImageURI(mAnchor.Avatar);
        mName.setText(mAnchor.Name);
        // 倒计时结束时对方仍未处理，则关闭
        mCountDownTimer = new CountDownTimer(mCountTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mReject != null) {
                    // The label rounds the remaining time up. For example, 29,400 ms left gives 29
                    // + 1 = 30, so the label starts at the full count and never reads 0.
                    mReject.setText(mLivePushActivity.getString(R.string.live_pk_deny, (millisUntilFinished / 1000 + 1)));
                }
            }

            @Override
            public void onFinish() {
                PkInviteDialog.this.dismiss();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Neither the reject nor the accept branch dismisses the dialog itself; only the low-SDK
        // path and the timer close it here.
        if (v.getId() == R.id.reject) {
            if (mLivePushActivity != null) {
                mLivePushActivity.mPkPresenter.dealPk(5, mAnchor);
            }
        } else if (v.getId() == R.id.accept) {
            // Devices below API 16 cannot accept. They get a toast, the dialog closes, and the
            // presenter is never told.
            if (DeviceUtils.getSystemSDKInt() < 16) {
                ToastUtils.Long(R.string.live_pk_system_low_tips);
                dismiss();
                return;
            }
            if (mLivePushActivity != null) {
                mLivePushActivity.mPkPresenter.dealPk(4, mAnchor);
            }
        }
    }
}
