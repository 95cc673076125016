/*
 * Binds family members as square avatar cards whose side is computed from the screen width, so
 * that three and a half cards plus three 46dp gaps fill it. Entries whose u is 0 show a waiting
 * placeholder. Other entries show avatar, name and formatted fame, and tapping their avatar opens
 * the user page. FamilyAnchorAdapter extends it through the no-argument constructor.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyMemberData;

/*
 * 家族成员精英adapter
 */
public class FamilyEliteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<FamilyMemberData> mItems = new ArrayList<FamilyMemberData>();

    /**
     * Side of each square card in pixels. For a 1080px-wide screen at density 3, 46dp is 138px,
     * giving (1080 - 414) / 3.5 = 190.28, truncated to 190.
     */
    protected final int mItemWidth;
    protected final int mItemHeight;

    /**
     * Leaves mContext null and the list empty, so a subclass must set the context before any view
     * is created.
     */
    public FamilyEliteAdapter() {
        // The 1.0f factor makes the division floating point, so the width is only truncated by the
        // final int cast.
        mItemWidth = (int)((ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(46) * 3) * 1.0f / 3.5f);
        mItemHeight = mItemWidth;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_family_elite, viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(v);
        // Every position uses the same card layout; no view type is checked.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        final FamilyMemberData user = mItems.get(position);

        if (user == null){
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemViewHolder.ivAvatar.getLayoutParams();
        layoutParams.width = mItemWidth;
        layoutParams.height = mItemHeight;
        itemViewHolder.ivAvatar.setLayoutParams(layoutParams);

        // Placeholder entry: fixed image and text, credit hidden.
        if (user.u == 0){
            itemViewHolder.ivAvatar.setImageResource(R.drawable.ic_family_wait);
            itemViewHolder.tvName.setText(R.string.family_wait);
            itemViewHolder.tvCredit.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemViewHolder.tvCredit, View.GONE);
            // Disabling clicks makes a listener left from a recycled real entry ignore taps. The
            // setOnClickListener call in the other branch makes the avatar clickable again.
            itemViewHolder.ivAvatar.setClickable(false);
        }else {
            itemViewHolder.ivAvatar.setImageURI(user.a);
            itemViewHolder.tvName.setText(user.n);
            itemViewHolder.tvCredit.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(itemViewHolder.tvCredit, View.VISIBLE);
            // Fame is formatted with the same helper the anchor cards use for coupons.
            itemViewHolder.tvCredit.setText(mContext.getString(R.string.family_fame, NumberFormatUtils.formatCoupon(user.f)+""));
            itemViewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    User u = new User();
                    u.origin = user.s;
                    u.id = user.p;
                    u.name = user.n;
                    u.origin_id = user.u;
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, u);
                }
            });
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvCredit;

        public ItemViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvCredit = view.findViewById(R.id.tv_credit);
        }
    }

    /**
     * Repeats the size formula of the no-argument constructor, because final fields must be
     * assigned in each constructor.
     */
    public FamilyEliteAdapter(Context context, List<FamilyMemberData> items) {
        super();
        this.mContext = context;
        this.mItems = items;
        mItemWidth = (int)((ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(46) * 3) * 1.0f / 3.5f);
        mItemHeight = mItemWidth;
    }
}
