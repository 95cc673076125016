/*
 * Shows a centered dialog after a missed PK match, with close, invite-another and match-again
 * buttons. Each button dismisses it. Invite-another opens the PK list through the activity's
 * mPkPresenter, and match-again asks the presenter to start random matching with no list dialog
 * passed. Touches outside the dialog do not close it.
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
 * 匹配失败弹窗
 */
public class PkMatchMissDialog extends BaseDialog implements View.OnClickListener {

    private LivePushActivity mLivePushActivity;

    public PkMatchMissDialog(LivePushActivity activity) {
        super(activity);
        // Kept so the click handler can reach mPkPresenter.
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
        return R.layout.dialog_pk_match_miss;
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
        // The presenter is called before dismiss in both action branches, and clicks on any other
        // id are ignored.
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
