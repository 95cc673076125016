/*
 * Shows the anchor a PK request went to, with a looping loading animation and a countdown on the
 * cancel button. setLeftTime runs the countdown and keeps mSecondUntilFinished current, and the
 * constructor's optional seconds let initView resume it. Close hands the remaining seconds and the
 * anchor to mPkPresenter.showPkWaiting, and cancel passes the anchor to cancelPk. When the time
 * runs out the dialog dismisses itself, and dismiss stops both the timer and the animation.
 */
package qsbk.app.live.widget.pk;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.PkRoomInfo;
import qsbk.app.live.ui.LivePushActivity;

/**
 * PK等待弹窗
 */
public class PkWaitingDialog extends BaseDialog implements View.OnClickListener {
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private FrameAnimationView mLoading;
    private TextView mCancel;

    /**
     * Same object the caller passed in, and setAnchorRoomId changes it in place.
     */
    private PkRoomInfo mAnchor;
    private CountDownTimer mCountDownTimer;

    private LivePushActivity mLivePushActivity;

    private long mSecondUntilFinished;

    /**
     * anchor must be non-null, because initData reads its avatar and name. The optional trailing
     * value is the seconds left of an existing wait.
     */
    public PkWaitingDialog(LivePushActivity activity, PkRoomInfo anchor, long... secondUntilFinished) {
        super(activity);
        this.mLivePushActivity = activity;
        this.mAnchor = anchor;
        if (secondUntilFinished.length > 0) {
            this.mSecondUntilFinished = secondUntilFinished[0];
        }
    }

    @Override
    protected void initData() {
        mAvatar.setImageURI(mAnchor.Avatar);
        mName.setText(mAnchor.Name);

        mLoading.setFramesInAssets("pk_loading");
        mLoading.loop(true);
        mLoading.play();

    }

    @Override
    protected void initView() {
        mAvatar = (SimpleDraweeView) $(R.id.avatar);
        mCancel = (TextView) $(R.id.cancel);
        mName = (TextView) $(R.id.name);
        mLoading = (FrameAnimationView) $(R.id.loading);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Runs after mCancel is assigned, so the first tick can write the label. When no seconds
        // were given, no timer starts here.
        if (mSecondUntilFinished > 0) {
            setLeftTime(mSecondUntilFinished);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_waiting;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Close does not dismiss here. It reports the remaining seconds and the anchor to
        // showPkWaiting.
        if (v.getId() == R.id.close) {
            if (mLivePushActivity != null) {
                mLivePushActivity.mPkPresenter.showPkWaiting(mSecondUntilFinished, mAnchor);
            }
        } else if (v.getId() == R.id.cancel) {
            if (mLivePushActivity != null) {
                mLivePushActivity.mPkPresenter.cancelPk(mAnchor);
            }
        }
    }

    public void setAnchorRoomId(long roomId) {
        if (mAnchor != null) {
            mAnchor.room_id = roomId;
        }
    }

    public void setLeftTime(long leftTime) {
        // 未给出剩余时间时默认30秒
        if (leftTime <= 0) {
            leftTime = 30;
        }
        // Replaces any running timer so two never count at once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(leftTime * 1000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The label shows one more than the floored seconds. For example, a tick at 29400
                // ms stores 29 and shows "(30s)", so the label ends at 1 rather than 0.
                mSecondUntilFinished = millisUntilFinished / 1000;
                // Guards against a call made before initView has assigned the view.
                if (mCancel != null) {
                    mCancel.setText(String.format(Locale.getDefault(),
                            getContext().getString(R.string.setting_cancel) + "(%ds)", mSecondUntilFinished + 1));
                }
            }

            @Override
            public void onFinish() {
                // When the time runs out, closing through dismiss also stops the animation.
                PkWaitingDialog.this.dismiss();
            }
        };

        mCountDownTimer.start();
    }

    @Override
    public void dismiss() {
        // The timer and animation are stopped after the window closes. The null checks cover a
        // timer that never started and a dismiss before initView assigned mLoading.
        super.dismiss();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mLoading != null) {
            mLoading.release();
        }
    }
}
