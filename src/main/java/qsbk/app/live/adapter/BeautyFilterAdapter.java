/*
 * Lists beauty filters with an image and a name, highlighting one selected position. The starting
 * selection comes from the stored "beauty_filter" preference, which defaults to "ziran". The
 * stored name is given the "beauty_filter_" prefix and looked up with indexOf on a probe
 * BeautyFilter. A tap moves the selection, redraws all rows and passes the tapped filter to the
 * OnFilterListener.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.live.R;
import qsbk.app.live.model.BeautyFilter;

public class BeautyFilterAdapter extends BaseRecyclerViewAdapter<BeautyFilter> {

	/**
	 * Public and shared by every binding; it stays 0, the first filter, when the stored name is
	 * not in the list.
	 */
	public int lastSelectPos;
	private OnFilterListener filterListener;
	public BeautyFilterAdapter(Context context, List<BeautyFilter> data) {
		super(context, data);
		String filterPrefix = "beauty_filter_";
		String beautyFilterName = PreferenceStore.instance().getString("beauty_filter", "ziran");
		// Normalises the name: "ziran" becomes "beauty_filter_ziran", while a value already
		// starting with the prefix is left unchanged.
		if (!beautyFilterName.startsWith(filterPrefix)) {
			beautyFilterName = filterPrefix + beautyFilterName;
		}
		// The probe is built with an empty first argument and the normalised name; an index of -1
		// leaves the selection unchanged.
		int index = data.indexOf(new BeautyFilter("", beautyFilterName));
		if (index != -1) {
			lastSelectPos = index;
		}
	}

	@Override
	protected int getLayoutId(int viewType) {
		return R.layout.item_beautyfilter;
	}

	public void setOnFilterListener(OnFilterListener listener){
		this.filterListener = listener;
	}
	@Override
	protected void updateData(int viewType, ViewHolder holder, final int position, final BeautyFilter data) {
		final SimpleDraweeView ivBeauty = (SimpleDraweeView) holder.getView(R.id.iv_beauty);
		final TextView filterName = (TextView) holder.getView(R.id.tv_beauty);
        ivBeauty.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				a_2.onClick(v);
				VdsAgent.onClick(this, v);
				// Set before notifyDataSetChanged so the rebind marks only the new position as
				// selected.
				lastSelectPos = position;
				notifyDataSetChanged();
				// setOnFilterListener must be called before any tap, because the listener is
				// called directly here.
				filterListener.setFilter(data);
			}
		});
        // Both the image and the name take their selected state from lastSelectPos, so the two
        // always match on each row.
        ivBeauty.setSelected(lastSelectPos == position);
		ivBeauty.setActualImageResource(data.getResourceId());
		filterName.setText(data.getFilterName());
		filterName.setSelected(lastSelectPos == position);
	}
	

	public interface OnFilterListener{
		void setFilter(BeautyFilter filter);
	}
}
