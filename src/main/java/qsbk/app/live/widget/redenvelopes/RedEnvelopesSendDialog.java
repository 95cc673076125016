/*
 * Lets the user set up a red envelope: a coin option from a horizontal list, plus a password that
 * is prefilled from a random configured template. The send button validates the password length,
 * then hands the password and the selected item to an OnSendListener, whose boolean result decides
 * whether the dialog closes. The close icon does not dismiss. It toggles a help text, sliding the
 * title and content with an animation. setOnSendListener must be called before send is tapped,
 * because the click handler calls the listener directly.
 */
package qsbk.app.live.widget.redenvelopes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;
import java.util.Random;

import qsbk.app.core.model.CoinItem;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.SendRedEnvelopesAdapter;

public class RedEnvelopesSendDialog extends BaseDialog{

    private View ivClose;
    private ImageView ivTitle;
    private TextView tvHelp;
    private View btnSend;
    private View llContent;
    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private TextView tvTips;
    /**
     * Supplies the password templates, the coin options, and the numbers shown in the help and
     * tips texts.
     */
    private RedEnvelopesConfig mRedEnvelopesConfig;
    private OnSendListener mOnSendListener;

    public RedEnvelopesSendDialog(Context context, RedEnvelopesConfig config) {
        super(context);

        mRedEnvelopesConfig = config;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_send_red_envelopes_dialog;
    }

    @Override
    protected void initData() {
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The animation runs between 0 and the help text's height. With a height of 120
                // and the help visible, the title and content slide from 120 to 0 after the help
                // is hidden. With the help not visible, they slide from 0 to 120.
                final int height = tvHelp.getHeight();
                int visibility = tvHelp.getVisibility();
                final float start = visibility == View.VISIBLE ? height : 0;
                final float end = visibility == View.VISIBLE ? 0 : height;

                // Hiding happens at once, before the slide. INVISIBLE keeps the help text's layout
                // space, so its height stays available for the next toggle.
                if (visibility == View.VISIBLE) {
                    tvHelp.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(tvHelp, View.INVISIBLE);
                }

                ValueAnimator animator = ValueAnimator.ofFloat(start, end);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float newValue = (float) animation.getAnimatedValue();
                        ivTitle.setTranslationY(newValue);
                        llContent.setTranslationY(newValue);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A start of 0 means the help was hidden before the tap. It reappears only
                        // after the content has finished sliding down to make room for it.
                        if (start == 0) {
                            tvHelp.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvHelp, View.VISIBLE);
                        }
                    }
                });
                animator.start();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                String pwd = mEditText.getText().toString();
                // Passwords longer than 10 characters are rejected with a toast and nothing is
                // sent; exactly 10 is accepted.
                if (pwd.length() > 10) {
                    ToastUtils.Short(R.string.live_red_envelopes_pwd_max_len);
                    return;
                }
                CoinItem item = ((SendRedEnvelopesAdapter) mRecyclerView.getAdapter()).getSelectedItem();
                // The dialog stays open when the listener returns false, so the caller can keep it
                // up, for example after a failed send.
                if (mOnSendListener.onSend(pwd, item)) {
                    dismiss();
                }
            }
        });

        List<String> templates = mRedEnvelopesConfig.templates;
        // The emptiness check keeps nextInt's bound positive. The cursor is placed at the end of
        // the prefilled text.
        if (templates != null && !templates.isEmpty()) {
            Random random = new Random();
            int index = random.nextInt(mRedEnvelopesConfig.templates.size());
            String str = mRedEnvelopesConfig.templates.get(index);
            mEditText.setText(str);
            mEditText.setSelection(str.length());
        }
        // The first focus change clears the prefilled template and then unregisters itself, so the
        // clearing happens only once. Any text typed afterwards is kept.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                a_2.onFocusChange(v, hasFocus);
                VdsAgent.onFocusChange(this, v, hasFocus);
                mEditText.setText("");
                mEditText.setOnFocusChangeListener(null);
            }
        });

        tvHelp.setText(AppHelper.getString(R.string.live_red_envelopes_help, mRedEnvelopesConfig.minPrecent));
        tvTips.setText(AppHelper.getString(R.string.live_red_envelopes_send_tips, mRedEnvelopesConfig.globalMinCoin));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(new SendRedEnvelopesAdapter(getContext(), mRedEnvelopesConfig.items));

        // Sets the initial enabled state by hand, because the watcher is added after the prefill
        // and never saw it. Clearing the text on focus therefore disables the send button through
        // the watcher.
        btnSend.setEnabled(mEditText.getText().length() > 0);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnSend.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    protected void initView() {
        ivClose = $(R.id.iv_close);
        ivTitle = (ImageView) $(R.id.iv_title);
        tvHelp = (TextView) $(R.id.tv_help);
        btnSend = $(R.id.btn_send);
        llContent = $(R.id.ll_content);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEditText = (EditText) $(R.id.tv_pwd);
        tvTips = (TextView) $(R.id.tv_tips);
    }

    @Override
    protected float getWidthFactor() {
        return 0;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.6F;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.mOnSendListener = onSendListener;
    }

    /**
     * Callback for the send button. Returning true closes the dialog; returning false keeps it
     * open.
     */
    public interface OnSendListener {
        /**
         * 发送
         *
         * @return 发送成功后是否关闭对话框
         */
        boolean onSend(String pwd, CoinItem item);
    }
}
