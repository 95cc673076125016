/*
 * Shows a dialog listing the emcees of one audio room, loaded from the emcee-list endpoint for the
 * room id given at construction. initView finds the views. initData then sets the title, attaches
 * an adapter over the shared mItems list and starts loadData. Each load either fills the list and
 * the capacity from the response, or clears the list and shows an error with a retry. Both paths
 * redraw the title as current count over capacity.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.UserBrief;

public class AudioEmceeListPanel extends BaseDialog {
    private TextView tvTitle;
    private EmptyPlaceholderView emptyView;
    /**
     * Handed by reference to the adapter in initData, so refreshData changes it in place rather
     * than replacing it.
     */
    private ArrayList<UserBrief> mItems = new ArrayList<>();
    /**
     * Capacity shown in the title; it stays 10 until a successful load replaces it with the
     * response's "t" value.
     */
    private int mMaxCount = 10;
    private long mRoomId;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AudioEmceeListAdapter mAdapter;

    public AudioEmceeListPanel(Context context, long roomId) {
        super(context);
        mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_admin_list_view;
    }

    @Override
    protected void initData() {
        refreshTitle();
        // getBaseContext is cast to BaseActivity here and to Activity in onFailed, so the dialog
        // must be created on an activity context or these casts throw.
        mAdapter = new AudioEmceeListAdapter(this, (BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        // Runs after the adapter is set, because refreshData calls mAdapter.notifyDataSetChanged.
        loadData();
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void loadData() {
        RequestManager.getInstance().get(ApiUrls.LIVE_EMCEE_LIST, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onFailed(int errorCode, String errorString) {
                // Passing null empties the list, so the title then reads 0 against the last known
                // capacity. The empty view's click handler retries by calling loadData again.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), errorCode, new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View view) {
                        loadData();
                    }
                }, false);
            }

            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Example: a response with t = 8 and five entries under "e" gives a title built
                // from 5 and 8, and since five is more than three, the list becomes 240dp tall.
                mMaxCount = response.getSimpleDataInt("t");
                List<UserBrief> emceeList = response.getListResponse("e", new TypeToken<List<UserBrief>>() {
                });
                refreshData(emceeList);
                refreshTitle();
                refreshEmptyView();
            }
        });
    }

    public void refreshData(List<UserBrief> emceeList) {
        mItems.clear();
        if (emceeList != null) {
            mItems.addAll(emceeList);
            // With more than three rows the list is fixed at 240dp tall; the height is set only
            // here.
            if (mItems.size() > 3) {
                mRecyclerView.getLayoutParams().height = ScreenUtils.dp2Px(240);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void refreshEmptyView() {
        emptyView.setEmptyContent(size() > 0);
    }

    public void refreshTitle() {
        int size = size();
        tvTitle.setText(getContext().getString(R.string.live_audio_emcee_list_title, size, mMaxCount));
    }

    public int size() {
        // mItems is assigned at declaration and never reassigned, so the null branch returns 0
        // only as a guard.
        return mItems != null ? mItems.size() : 0;
    }
}
