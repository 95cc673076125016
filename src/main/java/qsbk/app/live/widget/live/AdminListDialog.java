/*
 * Shows the admins of one live chat room in a list dialog, along with a title giving the current
 * count against the allowed maximum. The views that initView looks up must exist before initData
 * runs, because initData writes the title and attaches the adapter before it starts loadData. Each
 * request sends the room id. A reply replaces the contents of the shared mItems list in place and
 * then refreshes the title and empty view from it. A failed request clears the list and shows an
 * error placeholder whose click runs loadData again.
 */
package qsbk.app.live.widget.live;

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

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdminAdapter;
import qsbk.app.live.model.UserBrief;

public class AdminListDialog extends BaseDialog {
	private TextView tvTitle;
	private EmptyPlaceholderView emptyView;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	/**
	 * The adapter is built on this same list object, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<UserBrief> mItems = new ArrayList<>();
	private AdminAdapter mAdapter;
	/**
	 * Maximum shown in the title; it stays 2 until a successful load overwrites it with the
	 * server's "t" value, and a failed load leaves the last value.
	 */
	private int mMaxAdminCount = 2;

	private long mLiveChatRoomId;

	public AdminListDialog(Context context, long liveChatRoomId) {
		super(context);

		mLiveChatRoomId = liveChatRoomId;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_admin_list_view;
	}

	@Override
	protected void initData() {
		// Runs before any data arrives, so the title first shows a count of 0 against the default
		// maximum.
		refreshTitle();
		// The cast throws ClassCastException unless getBaseContext returns a BaseActivity.
		mAdapter = new AdminAdapter(this, (BaseActivity) getBaseContext(), mItems, mLiveChatRoomId);
		mRecyclerView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		emptyView = (EmptyPlaceholderView) findViewById(R.id.empty);
		mLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	public void loadData() {
		RequestManager.getInstance().get(ApiUrls.LIVE_ADMIN_LIST, new JsonResponseCallback() {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("room_id", Long.toString(mLiveChatRoomId));
				return params;
			}

			@Override
			public void onPreExecute() {
				emptyView.showProgressBar();
			}

			@Override
			public void onSuccess(BaseResponse response) {
				// "t": maximum number of admins, "m": current admin list
				mMaxAdminCount = response.getSimpleDataInt("t");
				List<UserBrief> res = response.getListResponse("m", new TypeToken<List<UserBrief>>() {
				});
				// The list must be refilled first because refreshTitle and refreshEmptyView both
				// read size() from mItems.
				refreshData(res);
				refreshTitle();
				refreshEmptyView();
			}

			@Override
			public void onFailed(int statusCode, String responseString) {
				// Clears the admins shown by an earlier load so the title count drops to 0 along
				// with the list.
				refreshData(null);
				refreshTitle();
				emptyView.showError((Activity) getBaseContext(), statusCode, new EmptyPlaceholderView.OnEmptyClickListener() {

					@Override
					public void onEmptyClick(View v) {
						loadData();
					}

				});

			}

		});
	}

	/**
	 * A null list is treated as empty.
	 */
	public void refreshData(List<UserBrief> list) {
		mItems.clear();
		if (list != null) {
			mItems.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void refreshEmptyView() {
		int size = size();
		// Passes true only when at least one admin is listed.
		emptyView.setEmptyContent(size > 0);
	}

	public void refreshTitle() {
		int size = size();
		tvTitle.setText(getContext().getString(R.string.live_admin_list_title, size, mMaxAdminCount));
	}

	public int size() {
		return mItems != null ? mItems.size() : 0;
	}
}
