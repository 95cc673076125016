/*
 * Shows a three-column grid of widget decorations of one type, text or picture, loaded from the
 * config list for that type. newInstance stores the type in the arguments and onCreate reads it
 * back. initData then builds the adapter and grid once initView has bound the recycler view. The
 * selection listener must be set before initData, because the adapter receives it when it is
 * built. clearSelected and notifyDataSetChanged act on the loaded items and adapter.
 */
package qsbk.app.live.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveWidgetAdapter;

public class LiveWidgetFragment extends BaseFragment {

	public final static int TYPE_TEXT = 1;
	public final static int TYPE_PIC = 2;

	private int mType;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView mRecyclerView;
	private GridLayoutManager mLayoutManager;
	private ArrayList<LiveWidgetData> mItems;
	private WidgetSelectedListener mWidgetSelectedListener;
	private int COLUMN_NUM = 3;

	public LiveWidgetFragment() {

	}

	public static LiveWidgetFragment newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		LiveWidgetFragment fragment = new LiveWidgetFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Resets the selected flag on every loaded item, so it needs initData to have filled mItems.
	 * The grid shows the change only after notifyDataSetChanged.
	 */
	public void clearSelected() {
		for (LiveWidgetData item : mItems) {
			item.selected = false;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_widget_fragment;
	}

	@Override
	protected void initData() {
		// Only TYPE_TEXT selects the text list. TYPE_PIC, and the default 0 when no type argument
		// was given, select the pattern list.
		String type = (mType == TYPE_TEXT) ? "text_dec" : "pattern_dec";
		mItems = (ArrayList<LiveWidgetData>) ConfigManager.instance().getLiveWidgetList(type);
		mAdapter = new LiveWidgetAdapter(getActivity(), mItems, mWidgetSelectedListener, mType);
		mLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUM);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Spacing of 18 dp, converted to pixels for the current screen.
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2Px(18)));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setHasFixedSize(true);
	}

	@Override
	protected void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			mType = bundle.getInt("type", 0);
		}
	}

	public void setWidgetSelectedListener(WidgetSelectedListener widgetSelectedListener) {
		mWidgetSelectedListener = widgetSelectedListener;
	}

	public interface WidgetSelectedListener {
		void onWidgetSelected(LiveWidgetData data, int type);
	}
}
