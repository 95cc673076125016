/*
 * Shows blocked users with avatar, name and level, and sends row actions to the hosting screen.
 * Tapping a row's delete label asks a BlacklistActivity host to remove that user; a user who is
 * not logged in is sent to login instead. Tapping elsewhere on the row opens the user's page. The
 * context must be an Activity, since both handlers cast it.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.user.BlacklistActivity;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept as given. A null list shows as empty through getItemCount.
     */
    private List<User> mItems;

    public BlacklistAdapter(Context context, List<User> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The user is held in a final local, so both handlers act on the entry bound here until
        // the holder is bound again.
        final User user = mItems.get(position);
        holder.ivAvatar.setImageURI(user.headurl);
        holder.tvName.setText(user.name);
        LevelTextHelper.setLevelText(holder.tvUserLv, user.level);
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Login is checked on each tap, not at bind time. If the host is not a
                // BlacklistActivity, a tap by a logged-in user does nothing.
                if (!AppNavigator.isLogin()) {
                    AppNavigator.toLogin((Activity) mContext);
                } else if (mContext instanceof BlacklistActivity) {
                    ((BlacklistActivity) mContext).deleteUserFormBlacklist(user);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AppNavigator.toUserPage((Activity) mContext, user, 1007);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_blacklist, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the avatar, name, level and delete views found in item_blacklist.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvUserLv;
        public TextView tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvUserLv = (TextView) itemView.findViewById(R.id.tv_level);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }
}
