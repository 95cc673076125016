/*
 * Shows a paged list of the user's records in one tab, where the tab index passed through
 * newInstance's arguments picks the "type" request parameter. initData hands RefreshRecyclerView a
 * delegate that supplies the URL, parameters, adapter and parser, and the refresh view drives the
 * requests from there. A response may also carry msg and info_url, which go to the host activity
 * when it is a WithdrawRecordActivity. RecordAdapter binds money, time and result text into each
 * row.
 */
package qsbk.app.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.pay.R;
import qsbk.app.pay.model.WithdrawInfo;

/**
 * One tab of the withdrawal records screen: tab 0 lists the user's withdrawals, tab 1 the
 * exchanges, paged, newest first. A tip the server sends along (msg, info_url) is shown by the host.
 */
public class WithdrawRecordFragment extends BaseTabListFragment {
    private int mTab;

    /**
     * The tab travels in the arguments bundle rather than a constructor, so it survives the system
     * recreating the fragment.
     */
    public static WithdrawRecordFragment newInstance(int tab) {
        WithdrawRecordFragment fragment = new WithdrawRecordFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // mTab must be set before buildRefreshLogic, because getRequestParams reads it on each
        // request. A missing arguments bundle falls back to tab 0.
        mTab = getArguments() != null ? getArguments().getInt("tab") : 0;
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<WithdrawInfo>() {
            @Override
            public String getRequestUrl() {
                return ApiUrls.WITHDRAW_RECORD;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Only tab 0 maps to "withdraw"; any other index asks for "exchange".
                params.put("type", mTab == 0 ? "withdraw" : "exchange");
                return params;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<WithdrawInfo> items) {
                return new RecordAdapter(items);
            }

            @Override
            public List<WithdrawInfo> onSuccess(BaseResponse response) {
                String msg = response.getSimpleDataStr("msg");
                // The instanceof test skips the tip when the fragment sits in another host. It
                // also covers a null activity after detaching.
                if (!TextUtils.isEmpty(msg) && getActivity() instanceof WithdrawRecordActivity) {
                    ((WithdrawRecordActivity) getActivity()).setTipsInfo(msg, response.getSimpleDataStr("info_url"));
                }
                // The anonymous TypeToken subclass keeps the generic List<WithdrawInfo> type
                // available when the "data" field is parsed.
                return response.getListResponse("data", new TypeToken<List<WithdrawInfo>>() {
                });
            }
        });
    }

    private class RecordAdapter extends BaseRecyclerViewAdapter<WithdrawInfo> {
        RecordAdapter(List<WithdrawInfo> items) {
            // RecordAdapter is an inner, non-static class, so getContext() is the fragment's
            // context at the moment the adapter is built.
            super(getContext(), items);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.pay_withdraw_record_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder holder, int pos, WithdrawInfo info) {
            holder.setText(R.id.tv_money, info.money);
            holder.setText(R.id.tv_time, info.withdraw_time);
            holder.setText(R.id.tv_result, info.result);
        }
    }
}
