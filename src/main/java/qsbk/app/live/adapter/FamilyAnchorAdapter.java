/*
 * Binds a family's anchors as square avatar cards, reusing FamilyEliteAdapter's card layout, view
 * holder and card size while keeping its own list of TaskBrief entries. Filled cards show avatar,
 * name and a formatted coupon count. Tapping their avatar opens the user page.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.TaskBrief;

/*
 * 家族主播 adapter
 */
public class FamilyAnchorAdapter extends FamilyEliteAdapter {
    /**
     * Hides the parent's list. getItemCount and onBindViewHolder here read this one, and the
     * parent's list stays empty.
     */
    protected List<TaskBrief> mItems = new ArrayList<>();

    public FamilyAnchorAdapter(Context context, List<TaskBrief> items) {
        // The parent's no-argument constructor computes the card width and height, which are
        // final, before the context and list are set.
        super();
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

        if (position < 0 || position >= mItems.size()) {
            return;
        }
        final TaskBrief user = mItems.get(position);

        if (user == null){
            return;
        }

        // The avatar's parent must be a LinearLayout for this cast. The size is reapplied on every
        // bind because holders are recycled.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemViewHolder.ivAvatar.getLayoutParams();
        layoutParams.width = mItemWidth;
        layoutParams.height = mItemHeight;
        itemViewHolder.ivAvatar.setLayoutParams(layoutParams);

        // A zero i shows the waiting placeholder and clears the click listener.
        if (user.i == 0){
            itemViewHolder.ivAvatar.setImageResource(R.drawable.ic_family_wait);
            itemViewHolder.tvName.setText(R.string.family_wait);
            // The credit text is emptied here, but its visibility is never changed in this class.
            itemViewHolder.tvCredit.setText("");
            itemViewHolder.ivAvatar.setOnClickListener(null);
        }else {
            itemViewHolder.ivAvatar.setImageURI(user.a);
            itemViewHolder.tvName.setText(user.n);
            itemViewHolder.tvCredit.setText(mContext.getResources().getString(R.string.family_coupon, NumberFormatUtils.formatCoupon(user.c)+""));
            itemViewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    User u = new User();
                    u.origin = user.s;
                    u.id = user.p;
                    // Here the user's origin_id comes from i, not from a u field as in the member
                    // adapters.
                    u.origin_id = user.i;
                    u.name = user.n;
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, u);
                }
            });
        }
    }
}
