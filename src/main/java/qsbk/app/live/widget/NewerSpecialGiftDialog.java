/*
 * Centered dialog that loops a frame animation loaded from a storage path and passes taps on it to
 * the caller's listener. The animation starts in initData after initView has found the view, and
 * is released when the dialog is dismissed.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class NewerSpecialGiftDialog extends BaseDialog {

    private FrameAnimationView animationView;
    private String mImageResourcePath;
    private View.OnClickListener mListener;

    public NewerSpecialGiftDialog(Context context, String imageResourcePath, View.OnClickListener listener) {
        super(context);
        mImageResourcePath = imageResourcePath;
        mListener = listener;
    }

    @Override
    protected void initData() {
        animationView.setFramesInSdCard(mImageResourcePath);
        animationView.loop(true);
        animationView.play();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_newer_special_gift;
    }

    @Override
    protected float getDimAmount() {
        return 0.4f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected void initView() {
        setUp();
        animationView = findViewById(R.id.animation_view);
        // Taps on the animation go straight to the listener; the dialog does not dismiss itself.
        animationView.setOnClickListener(mListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Release runs after the dialog is gone; the null check covers a dismiss before initView
        // has bound the view.
        if (animationView != null) animationView.release();
    }
}
