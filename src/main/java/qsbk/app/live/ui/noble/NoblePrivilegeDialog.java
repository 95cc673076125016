/*
 * Centered dialog with a half-dimmed backdrop that shows one FrameInfo's picture, title and
 * description; the confirm button only dismisses it. initData draws mItem at once, then sends a
 * request. Its success and failure both call onUpdate again, which redraws from the same mItem
 * without reading the response.
 */
package qsbk.app.live.ui.noble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.model.FrameInfo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

/**
 * 贵族特权弹窗
 */
public class NoblePrivilegeDialog extends BaseDialog {
    private SimpleDraweeView ivImage;
    private TextView tvPrivilege;
    private TextView tvDesc;

    /**
     * May be null, in which case onUpdate leaves the views as inflated.
     */
    private FrameInfo mItem;

    public NoblePrivilegeDialog(Context context, FrameInfo item) {
        super(context);

        this.mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_privilege_dialog;
    }

    @Override
    protected void initData() {
        // Draws first so the content is visible before the request finishes.
        onUpdate();
        loadData();
    }

    @Override
    protected void initView() {
        ivImage = (SimpleDraweeView) findViewById(R.id.iv_image);
        tvPrivilege = (TextView) findViewById(R.id.tv_privilege);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    public void loadData() {
        RequestManager.getInstance().get(ApiUrls.LIVE_RANK_SEND_WEEK, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                // The request is sent with an empty parameter map.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public void onFailed(int code, String message) {
                onUpdate();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                onUpdate();
            }
        });
    }

    public void onUpdate() {
        // Copies the fields straight into the views. Repeating the call from the callbacks shows
        // the same content.
        if (null != mItem) {
            ivImage.setImageURI(mItem.pic);
            tvPrivilege.setText(mItem.title);
            tvDesc.setText(mItem.des);
        }
    }

    @Override
    protected float getDimAmount() {
        // Dims the window behind to half strength.
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
