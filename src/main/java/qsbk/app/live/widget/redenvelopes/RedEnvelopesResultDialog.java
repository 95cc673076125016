/*
 * Shows the result of opening a red envelope and, on request, the list of people who grabbed it.
 * initData chooses between an amount panel (coin above zero) and a failure panel. From the amount
 * panel the user can switch to a record list and back. The list is loaded once, through a refresh
 * delegate that builds the request, rewrites avatars from configured templates and updates a count
 * label. initData uses the views that initView looks up, so it depends on initView having run
 * first.
 */
package qsbk.app.live.widget.redenvelopes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RedEnvelopesRecordAdapter;
import qsbk.app.live.model.CoinRecord;
import qsbk.app.live.model.RecordList;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.model.RedEnvelopeMessage3;

public class RedEnvelopesResultDialog extends BaseDialog {

    /**
     * Source of the coin amount that picks the panel, and of the envelope id sent with each record
     * request.
     */
    private RedEnvelopeMessage3 message;
    private View ivClose;
    private ImageView ivTitle;
    private View ivUp;
    private View llContent;
    private View btnViewOthers;
    private TextView tvDiamond;
    private View llFailed;
    private View llRecord;
    private TextView tvSize;
    private RefreshRecyclerView mRecyclerView;

    public RedEnvelopesResultDialog(Context context, RedEnvelopeMessage3 message) {
        super(context);

        this.message = message;
    }

    /**
     * Starts a load only while the list is empty. The first switch to the record view fetches
     * data; later switches reuse the items already shown rather than requesting again.
     */
    private void doGetRedEnvelopesRecord() {
        if (mRecyclerView.getItems().isEmpty()) {
            mRecyclerView.forceRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_red_envelopes_result_dialog;
    }

    @Override
    protected void initData() {
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);

        // The close icon dismisses the dialog in both the success and failure states.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        // Only a positive amount counts as success. Zero or a negative value shows the failure
        // panel, and in that case the view-others button gets no click handler.
        long coin = message.getCoin();
        if (coin > 0) {
            llContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llContent, View.VISIBLE);
            llFailed.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llFailed, View.GONE);

            tvDiamond.setText(String.valueOf(coin));

            btnViewOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Swaps the amount panel for the record panel and shows the up arrow used to
                    // return, then loads the list if it has not been loaded yet.
                    ivUp.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ivUp, View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(llContent, View.GONE);
                    llRecord.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(llRecord, View.VISIBLE);
                    doGetRedEnvelopesRecord();
                }
            });
        } else {
            llContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llContent, View.GONE);
            llFailed.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llFailed, View.VISIBLE);
        }

        // Reverses the view-others switch. The loaded list stays in the recycler, so returning to
        // the records later skips the request.
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                ivUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ivUp, View.GONE);
                llContent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(llContent, View.VISIBLE);
                llRecord.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(llRecord, View.GONE);
            }
        });

        // Tags the refresh logic with this dialog's simple class name.
        mRecyclerView.setRefreshTag(RedEnvelopesResultDialog.class.getSimpleName());
        // The delegate supplies the request URL, parameters, response parsing and adapter that
        // RefreshRecyclerView uses when it refreshes.
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<CoinRecord>() {
            @Override
            public List onSuccess(BaseResponse response) {
                // When the response cannot be read as a RecordList, the method returns null and
                // the size label is left unchanged.
                RecordList recordList = response.getResponse(new TypeToken<RecordList>() {});
                if (recordList != null) {
                    List<CoinRecord> items = recordList.items;
                    Map<String, String> template = ConfigManager.instance().getTemplate();
                    if (items != null && template != null) {
                        for (int i = 0; i < items.size(); i++) {
                            UserInfo user = items.get(i).user;
                            // An avatar is rewritten only when the user's template key exists in
                            // the config map and the avatar is not already a valid URL. The "$" in
                            // the template is replaced by the stored value, so template "A$B" with
                            // avatar "x1" becomes "AxB" with x1 in place of $, i.e. "Ax1B".
                            if (template.containsKey(user.template) && user.avatar != null && !ApiUrls.isValidUrl(user.avatar)) {
                                user.avatar = (template.get(user.template).replace("$", user.avatar));
                            }
                        }
                    }

                    // A missing info block falls back to 0 for both numbers, so the label still
                    // renders, showing 0 and 0.
                    int foldCount = recordList.info != null ? recordList.info.foldCount : 0;
                    int count = recordList.info != null ? recordList.info.count : 0;
                    tvSize.setText(AppHelper.getString(R.string.live_red_envelopes_size, String.valueOf(foldCount), String.valueOf(count)));

                    return items;
                }

                return null;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<CoinRecord> items) {
                return new RedEnvelopesRecordAdapter(getContext(), items);
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.LIVE_RED_ENVELOPES_RECORD;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Asks for the records of this envelope, 20 per request.
                params.put("id", String.valueOf(message.getRedEnvelopesId()));
                params.put("count", "20");
                return params;
            }
        });
    }

    @Override
    protected void initView() {
        ivClose = $(R.id.iv_close);
        ivTitle = (ImageView) $(R.id.iv_title);
        ivUp = $(R.id.iv_up);
        llContent = $(R.id.ll_content);
        btnViewOthers = $(R.id.btn_view_others);
        tvDiamond = (TextView) $(R.id.tv_diamond);
        llFailed = $(R.id.ll_failed);
        llRecord = $(R.id.ll_record);
        tvSize = (TextView) $(R.id.tv_size);
        mRecyclerView = (RefreshRecyclerView) $(R.id.recyclerview);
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
        // Dims the content behind the dialog to 60 percent.
        return 0.6f;
    }
}
