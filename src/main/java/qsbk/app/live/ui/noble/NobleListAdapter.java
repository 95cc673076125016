/*
 * Binds a list of GiftRankData rows into a RecyclerView. Each row shows a picture, a name, a noble
 * medal and avatar border looked up through NobleManager by the row's nl value, a level text and a
 * family badge. The list is kept by reference, so the owner changes it in place and then calls
 * notifyDataSetChanged. Rows whose nj equals 1 hide the level and family badge and ignore taps.
 * Other rows open the user page through the app's user info provider.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;

public class NobleListAdapter extends RecyclerView.Adapter<NobleListAdapter.ViewHolder> {
    /**
     * Held as a Context but cast to Activity when a row is tapped. The constructor only accepts an
     * Activity, so that cast holds.
     */
    private Context mContext;

    private List<GiftRankData> mItems;

    public NobleListAdapter(Activity context, List<GiftRankData> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftRankData item = mItems.get(position);
        holder.ivAvatar.setImageURI(item.a);
        holder.tvName.setText(item.n);

        NobleData data = NobleManager.instance().getNobleData(item.nl);
        // When no NobleData matches, the medal is GONE and takes no space, while the border is
        // INVISIBLE and keeps its slot in the layout. Each branch sets both views because holders
        // are recycled and would otherwise keep the previous row's state.
        if (data != null) {
            holder.ivNl.setImageURI(data.medal);
            holder.ivNl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.avatar_border)) {
                holder.ivAvatarBorder.setImageURI(data.avatar_border);
                holder.ivAvatarBorder.setVisibility(View.VISIBLE);
            } else {
                holder.ivAvatarBorder.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ivNl.setVisibility(View.GONE);
            holder.ivAvatarBorder.setVisibility(View.INVISIBLE);
        }
        LevelTextHelper.setLevelText(holder.tvLv, item.l);
        // An nj of 1 hides the level and any other value shows it. The same visibility is reported
        // to VdsAgent so its view tracking matches the screen.
        int lvVisibility = item.nj == 1 ? View.GONE : View.VISIBLE;
        holder.tvLv.setVisibility(lvVisibility);
        VdsAgent.onSetViewVisibility(holder.tvLv, lvVisibility);
        // The badge needs all three conditions: isSpecialApp returns false, d is non-empty, and nj
        // is not 1. fl and d are then passed to setLevelAndName.
        if (!AppHelper.getInstance().isSpecialApp() && !TextUtils.isEmpty(item.d) && (item.nj != 1)) {
            holder.tvFl.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvFl, View.VISIBLE);
            holder.tvFl.setLevelAndName(item.fl, item.d);
        } else {
            holder.tvFl.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.tvFl, View.GONE);
        }

        // A new listener is set on each bind so it captures this row's item rather than one from
        // an earlier binding of the recycled holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (item.nj != 1) {
                    // Builds a bare User holding only p as id, s as origin and b as origin_id.
                    // That is all toUserPage receives.
                    User user = new User();
                    user.id = item.p;
                    user.origin = item.s;
                    user.origin_id = item.b;
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent to get layout params but with attachToRoot false, because
        // RecyclerView attaches the view itself.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.live_noble_list_item, parent, false);
        return new ViewHolder(convertView);
    }

    /**
     * Looks up the six child views once per inflated row so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public SimpleDraweeView ivAvatarBorder;
        public TextView tvName;
        public SimpleDraweeView ivNl;
        public TextView tvLv;
        public FamilyLevelView tvFl;

        public ViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            ivAvatarBorder = (SimpleDraweeView) itemView.findViewById(R.id.avatar_border);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivNl = (SimpleDraweeView) itemView.findViewById(R.id.iv_noble_medal);
            tvLv = (TextView) itemView.findViewById(R.id.tv_lv);
            tvFl = (FamilyLevelView) itemView.findViewById(R.id.tv_fl);
        }
    }
}
