/*
 * A confirmation dialog for ending a PK, whose wording and buttons are chosen by the type constant
 * passed to the constructor. initView binds the title, description and two buttons, and it must
 * run before initData, because initData changes those views. The back key is consumed, so the
 * dialog closes only through Cancel or Confirm. Confirm runs the optional ConfirmCallback before
 * dismissing, and Cancel dismisses without calling it.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class PkCloseDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The receiver variant is the only one that hides Cancel, so that side can only acknowledge.
     */
    public static final int PK_CLOSE_RECEIVER = 0;

    public static final int PK_CLOSE_INITIATOR_PK = 1;

    public static final int PK_CLOSE_INITIATOR_LIVE = 2;

    public static final int PK_CLOSE_INITIATOR_PUNISH = 3;

    /**
     * This may be null; onClick checks it before calling onConfirm.
     */
    private ConfirmCallback mCallback;

    /**
     * One of the PK_CLOSE_* values. Any other value leaves the layout's default texts unchanged in
     * initData.
     */
    private int mType;

    private TextView mTitle;

    private TextView mDescription;

    private TextView mCancel;

    private TextView mConfirm;

    /**
     * Custom description used only by the PK_CLOSE_INITIATOR_PK type; null or empty falls back to
     * a string resource.
     */
    private String mPkCloseTips;

    public PkCloseDialog(Context context, int type, ConfirmCallback callback) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mType = type;
        mCallback = callback;
    }

    public PkCloseDialog(Context context, int type, String pkCloseTips, ConfirmCallback callback) {
        this(context, type, callback);
        mPkCloseTips = pkCloseTips;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_close;
    }

    @Override
    protected void initView() {
        mTitle = (TextView) $(R.id.title);
        mDescription = (TextView) $(R.id.description);
        mCancel = (TextView) $(R.id.cancel);
        mConfirm = (TextView) $(R.id.confirm);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        switch (mType) {
            case PK_CLOSE_RECEIVER:
                // Once Cancel is gone, Confirm is re-laid out on its own: centered, no left
                // margin, fixed at 200dp wide.
                mCancel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mCancel, View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mConfirm.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.leftMargin = 0;
                layoutParams.width = ScreenUtils.dp2Px(200);
                mTitle.setText(R.string.live_pk_close_other);
                mDescription.setText(R.string.live_pk_close_desc_2);
                break;
            case PK_CLOSE_INITIATOR_LIVE:
                mDescription.setText(R.string.live_pk_close_desc_4);
                break;
            case PK_CLOSE_INITIATOR_PK:
                // The caller-supplied tip wins when it is non-empty. For example, passing "" or
                // null shows live_pk_close_desc_3 instead.
                mDescription.setText(TextUtils.isEmpty(mPkCloseTips) ? getContext().getString(R.string.live_pk_close_desc_3) : mPkCloseTips);
                break;
            case PK_CLOSE_INITIATOR_PUNISH:
                mDescription.setText(R.string.live_pk_close_desc_1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is swallowed by returning true. Every other key goes to the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            // 禁用返回键
            return true;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.confirm) {
            // The callback runs before dismiss, so it still sees the dialog as showing.
            if (mCallback != null) {
                mCallback.onConfirm();
            }
            dismiss();
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
