/*
 * Centered dialog at 80% width with half dim, offering the three answers. A click on any of them
 * closes it, then passes the matching operation code to the listener given at construction.
 */
package qsbk.app.live.ui.mic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

/**
 * The anchor asks the viewer onto the mic: connect with video, with voice only, or refuse. The
 * choice is told to the listener as the mic operation to answer with (3 video, 2 voice, 4 refuse).
 */
public class MicConnectDialog extends BaseDialog implements View.OnClickListener {
    public static final int OPERATION_AUDIO = 2;
    public static final int OPERATION_VIDEO = 3;
    public static final int OPERATION_REFUSE = 4;

    public interface MicConnectListener {
        void micConnectClick(int operation);
    }

    private final MicConnectListener mListener;

    public MicConnectDialog(Context context, MicConnectListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_mic_connect_dialog;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_mic_video).setOnClickListener(this);
        findViewById(R.id.btn_mic_audio).setOnClickListener(this);
        findViewById(R.id.btn_mic_refuse).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Anything that is not the video or audio button maps to refuse; only the three buttons
        // get this listener, so that means the refuse button.
        int operation = id == R.id.btn_mic_video ? OPERATION_VIDEO : id == R.id.btn_mic_audio ? OPERATION_AUDIO : OPERATION_REFUSE;
        // Dismissing comes first, so the listener runs with the dialog already closed; with a null
        // listener the choice is simply lost.
        dismiss();
        if (mListener != null) {
            mListener.micConnectClick(operation);
        }
    }
}
