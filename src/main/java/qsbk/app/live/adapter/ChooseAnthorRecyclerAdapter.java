/*
 * Lists recommended users, showing each one's avatar, name, price with a unit, gender and age, and
 * an optional label badge. The label text is compared with two localised strings to pick a badge
 * image; any other value hides the badge. The call button and the whole row both report to an
 * OnAnthorClickListener with an action type and the row position.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.widget.GenderAgeView;

public class ChooseAnthorRecyclerAdapter extends RecyclerView.Adapter<ChooseAnthorRecyclerAdapter.AnthorViewHolder> {
	private List<RecommendUser> mItems;
	private Activity mContext;
    private OnAnthorClickListener clickListenner;

    public interface OnAnthorClickListener {
    	/**
    	 * Action codes for onClick; the bindings pass the literals 0 for a row tap and 1 for the
    	 * call button.
    	 */
    	int TYPE_TO_USER_PAGE = 0;
    	int TYPE_TO_VIDEO = 1;
        void onClick(int type, int position);
    }

	public ChooseAnthorRecyclerAdapter(List<RecommendUser> items, Activity context) {
		mItems = items;
		mContext = context;
	}

	@Override
	public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return mItems != null && mItems.size() != 0 ? mItems.size() : 0;
	}

    public void setClickListenner(OnAnthorClickListener listenner) {
        this.clickListenner = listenner;
    }

	@Override
	public void onBindViewHolder(AnthorViewHolder holder, final int position) {
		final RecommendUser item = mItems.get(position);
		// Each item must have a non-null author, since its fields are read directly.
		holder.anthorIcon.setImageURI(item.author.headurl);
		holder.anthorName.setText(item.author.name);
		// The price is joined to the unit string with no space; for example, a price of 30 shows
		// as "30" followed by the unit text.
		holder.anthorMoney.setText(item.price+mContext.getString(R.string.live_1v1_price_unit));
		holder.anthorGenderAge.setGenderAge(item.author);
		// The label is matched against the current locale's string resources, so only text equal
		// to one of those two strings shows a badge. A null label matches neither and hides the
		// badge.
		if (TextUtils.equals(item.label,mContext.getString(R.string.live_1v1_high_connection_rate))) {
			holder.anthorLabel.setVisibility(View.VISIBLE);
			holder.anthorLabel.setImageResource(R.drawable.receive_high);
		}else if (TextUtils.equals(item.label,mContext.getString(R.string.live_1v1_high_active_rate))) {
			holder.anthorLabel.setVisibility(View.VISIBLE);
			holder.anthorLabel.setImageResource(R.drawable.live_high);
		}else {
			// The badge is set to GONE explicitly because a recycled holder may still be VISIBLE
			// from an earlier item.
			holder.anthorLabel.setVisibility(View.GONE);
		}
        holder.anthorCall.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Clicks are dropped while no listener is set.
                if (clickListenner != null)
                    clickListenner.onClick(1, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (clickListenner != null)
                    clickListenner.onClick(0, position);
            }
        });
	}
	
	@Override
	public AnthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_anthor, parent,false);
		AnthorViewHolder viewHolder = new AnthorViewHolder(view);
		return viewHolder;
	}
	
	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class AnthorViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView anthorIcon;
		public TextView anthorName;
		public TextView anthorMoney;
		public GenderAgeView anthorGenderAge;
		public ImageView anthorLabel;
		public ImageView anthorCall;

		public AnthorViewHolder(View itemView) {
			super(itemView);
			anthorLabel = (ImageView) itemView.findViewById(R.id.anthor_label);
			anthorIcon = (SimpleDraweeView) itemView.findViewById(R.id.anthor_icon);
			anthorName = (TextView) itemView.findViewById(R.id.anthor_name);
			anthorMoney= (TextView) itemView.findViewById(R.id.anthor_money);
			anthorGenderAge = (GenderAgeView) itemView.findViewById(R.id.gender_age);
			anthorCall = (ImageView) itemView.findViewById(R.id.anthor_call);
		}
	}
}
