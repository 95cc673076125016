/*
 * Centered dialog that shows a gift's image and its name with a count, and hands taps on the get
 * button to the listener given at construction. It dims the background at 0.4 and ignores touches
 * outside.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class NewerBindPhoneGiftDialog extends BaseDialog {

    private GiftData mGift;
    private long mGiftCount;
    private View.OnClickListener mListener;
    private SimpleDraweeView ivGift;
    private TextView tvGift;

    public NewerBindPhoneGiftDialog(Context context, GiftData gift, long giftCount, View.OnClickListener listener) {
        super(context);
        mGift = gift;
        mGiftCount = giftCount;
        mListener = listener;
    }

    @Override
    protected void initData() {
        ivGift.setImageURI(mGift.ig);
        // Name and count are joined with a literal x, e.g. a gift named Rose with count 3 shows
        // Rosex3.
        tvGift.setText(String.format(Locale.getDefault(), "%sx%d", mGift.getName(), mGiftCount));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_newer_bind_phone_gift;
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
        // The caller's listener is set directly on the button; the dialog does not dismiss itself
        // on this tap, so only the listener reacts.
        findViewById(R.id.btn_get).setOnClickListener(mListener);
        ivGift = (SimpleDraweeView) $(R.id.iv_gift);
        tvGift = (TextView) $(R.id.tv_gift);
    }
}
