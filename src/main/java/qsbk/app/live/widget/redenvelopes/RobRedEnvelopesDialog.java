/*
 * Shows the envelope sender's avatar and name, and a text field whose hint is the sender's words.
 * The grab button stays disabled during a one-second countdown that starts from the envelope's
 * leftSeconds. Grabbing sends the typed text, or the hint when nothing is typed, with the envelope
 * id to OnRobListener.onSend. The dialog closes only if onSend returns true, and dismiss stops the
 * countdown.
 */
package qsbk.app.live.widget.redenvelopes;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftItem;
import qsbk.app.live.model.RedEnvelopeMessage;

/**
 * Grabbing a room's red envelope: who sent it, the password to type (the sender's words), and the
 * grab button, which waits for the envelope's countdown to run out.
 */
public class RobRedEnvelopesDialog extends BaseDialog implements View.OnClickListener {

    public interface OnRobListener {
        /** @return true when the grab went out and the dialog may close */
        boolean onSend(String content, long captcha);

        void onAvartarClick(User user);
    }

    private final RedEnvelopeMessage mMessage;
    private OnRobListener mListener;
    private EditText etContent;
    private TextView btnRob;
    private long mLeftSeconds;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Each tick takes off a second and calls updateRobButton, which posts the next tick
            // while time remains. Starting from 3, the button shows 3, 2 and 1 a second apart,
            // then is enabled at 0.
            mLeftSeconds--;
            updateRobButton();
        }
    };

    public RobRedEnvelopesDialog(Activity activity, RedEnvelopeMessage message) {
        super(activity);
        mMessage = message;
        GiftItem item = message.getRedEnvelopes();
        // No envelope means no wait, so the button is enabled at once.
        mLeftSeconds = item != null ? item.leftSeconds : 0;
    }

    public void setOnSendListener(OnRobListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_rob_red_envelopes_dialog;
    }

    @Override
    protected int getGravity() {
        return android.view.Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected void initView() {
        SimpleDraweeView avatar = findViewById(R.id.iv_avatar);
        avatar.setImageURI(mMessage.getUserAvatar());
        avatar.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_name)).setText(mMessage.getUserName());
        etContent = findViewById(R.id.et_content);
        btnRob = findViewById(R.id.btn_rob);
        btnRob.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // Starts the countdown. Only this call and mTick run updateRobButton, so one tick is
        // pending at a time.
        updateRobButton();
    }

    @Override
    protected void initData() {
        String words = mMessage.getContent();
        if (!TextUtils.isEmpty(words)) {
            // The sender's words become the hint, which a grab sends when the field is left empty.
            etContent.setHint(words);
        }
    }

    private void updateRobButton() {
        if (mLeftSeconds > 0) {
            btnRob.setEnabled(false);
            btnRob.setText(getContext().getString(R.string.live_red_envelopes_rob_wait, mLeftSeconds));
            btnRob.postDelayed(mTick, 1000);
        } else {
            btnRob.setEnabled(true);
            btnRob.setText(R.string.live_red_envelopes_rob);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.iv_avatar) {
            // A mystery man's avatar does nothing.
            if (mListener != null && !mMessage.isMysteryMan()) {
                mListener.onAvartarClick(mMessage.getConvertedUser());
            }
        } else if (id == R.id.btn_rob) {
            GiftItem item = mMessage.getRedEnvelopes();
            String content = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                // Blank or spaces-only input falls back to the hint, or to an empty string when
                // there is no hint.
                content = etContent.getHint() != null ? etContent.getHint().toString() : "";
            }
            // The envelope's id goes as the captcha. Without an envelope or listener, or when
            // onSend returns false, the dialog stays open.
            if (item != null && mListener != null && mListener.onSend(content, item.id)) {
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        if (btnRob != null) {
            // Stops the countdown so no tick runs after closing. btnRob is null if initView never
            // ran.
            btnRob.removeCallbacks(mTick);
        }
        super.dismiss();
    }
}
