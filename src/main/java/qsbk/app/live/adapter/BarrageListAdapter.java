/*
 * Lists banner items as rows, each with an icon, a label and an optional text colour. Row taps go
 * to an AdapterView.OnItemClickListener with a null parent view and an id of 0, so only the view
 * and position are meaningful to the receiver.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.BannerInfo;
import qsbk.app.live.R;

public class BarrageListAdapter extends RecyclerView.Adapter<BarrageListAdapter.ViewHolder> {
	private List<BannerInfo> mItems;
	private Context mContext;
	/**
	 * Optional; taps are ignored while it is null.
	 */
	private AdapterView.OnItemClickListener mListener;

	public BarrageListAdapter(Context context, List<BannerInfo> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows.
		return mItems != null ? mItems.size() : 0;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final BannerInfo item = mItems.get(position);
		
		if (item != null) {
			holder.ivBarrageIcon.setImageURI(item.ic);
			holder.tvBarrageText.setText(item.n);
			// item.c must be a string Color.parseColor accepts, such as "#FF0000"; otherwise
			// parseColor throws. An empty or null value restores the holder's saved default
			// colours, so a recycled row does not keep another item's custom colour.
			if (!TextUtils.isEmpty(item.c)) {
				holder.tvBarrageText.setTextColor(Color.parseColor(item.c));
			} else {
				holder.tvBarrageText.setTextColor(holder.defaultTextColors);
			}
    		holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					a_2.onClick(v);
					VdsAgent.onClick(this, v);
					if (mListener != null) {
						// The position is captured at bind time. The parent view is null and the
						// id is 0 because this is not an AdapterView.
						mListener.onItemClick(null, v, position, 0);
					}
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.live_barrage_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView ivBarrageIcon;
		public TextView tvBarrageText;
		/**
		 * Captured once in the constructor, before any binding changes the colour, so it keeps the
		 * layout's own colours.
		 */
		private ColorStateList defaultTextColors;

		public ViewHolder(View itemView) {
			super(itemView);
			ivBarrageIcon = (SimpleDraweeView) itemView.findViewById(R.id.barrage_icon);
			tvBarrageText = (TextView) itemView.findViewById(R.id.barrage_text);
			defaultTextColors = tvBarrageText.getTextColors();
		}
	}
}
