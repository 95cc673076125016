/*
 * Offers a bottom sheet of report reasons for a one-to-one call; tapping a reason posts it with
 * the round id and the other user's ids, then closes. The reason sent is the text of the tapped
 * button, and dismissing also cancels any report request still in flight.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestBuilder;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class OvoReportDialog extends BaseDialog implements View.OnClickListener {
    private long mRoundId;
    private User mUser;
    /**
     * Holds the latest report request so that dismiss can cancel it.
     */
    private JsonObjectRequest mRequest;
    public OvoReportDialog(Context context, long roundId, User user){
        super(context);

        this.mRoundId = roundId;
        this.mUser = user;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void dismiss() {
        // The request is cancelled after super.dismiss, so a report still pending when the sheet
        // closes is dropped. The finished listener also calls dismiss, which then cancels a
        // request that has already completed.
        super.dismiss();
        if(mRequest != null){
            mRequest.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_report_dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        $(R.id.btn_report_1).setOnClickListener(this);
        $(R.id.btn_report_2).setOnClickListener(this);
        $(R.id.btn_report_3).setOnClickListener(this);
        $(R.id.btn_report_4).setOnClickListener(this);
        $(R.id.btn_report_5).setOnClickListener(this);
        $(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Cancel is tested before the Button check, so it never sends a report; every other Button
        // reports with its own label as the reason.
        if(v.getId() == R.id.btn_cancel){
            dismiss();
        }else if(v instanceof Button){
            String comment = (String)((Button)v).getText();
            report(comment);
        }
    }

    private void report(String comment){
        // to_id and to_source are null when no user was given. The finished listener closes the
        // sheet and shows the success toast.
        mRequest = RequestBuilder.url(ApiUrls.ONE_VS_ONE_REPORT).method(Request.Method.POST).
                param("round_id", String.valueOf(mRoundId)).
                param("to_id", mUser != null ? String.valueOf(mUser.getOriginId()) : null).
                param("to_source", mUser != null ? String.valueOf(mUser.getOrigin()) : null).
                param("comment", comment).
                onFinished(new RequestBuilder.FinishedListener() {
                    @Override
                    public void call() {
                        dismiss();
                        ToastUtils.Short(R.string.share_report_success);
                    }
                }).
                isSilent(true).
                request();
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

}
