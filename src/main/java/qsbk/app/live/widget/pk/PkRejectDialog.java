/*
 * Shows a centered dialog after a PK request is rejected, offering the same three choices as the
 * match-miss dialog. Close only dismisses it. Invite-other reopens the PK list through
 * mPkPresenter, and pk_match starts random matching with a null list dialog. Every choice
 * dismisses the dialog, and outside touches are ignored.
 */
package qsbk.app.live.widget.pk;

import android.view.Gravity;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;

/**
 * 拒绝弹窗
 */
public class PkRejectDialog extends BaseDialog implements View.OnClickListener {

    private LivePushActivity mLivePushActivity;

    public PkRejectDialog(LivePushActivity activity) {
        super(activity);
        this.mLivePushActivity = activity;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.invite_other).setOnClickListener(this);
        findViewById(R.id.pk_match).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_reject;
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
        // Each branch ends with dismiss, after any presenter call, and unknown ids fall through
        // with no effect.
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.invite_other) {
            mLivePushActivity.mPkPresenter.showPkListDialog();
            dismiss();
        } else if (v.getId() == R.id.pk_match) {
            mLivePushActivity.mPkPresenter.requestPkMatch(null);
            dismiss();
        }
    }
}
