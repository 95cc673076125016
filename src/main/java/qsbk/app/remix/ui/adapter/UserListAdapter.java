/*
 * Binds a list of users into rows showing avatar, name, level, family badge and follow state, and
 * lets the viewer follow a user from the row. Following is optimistic: a click flips is_follow and
 * swaps the follow button for the followed label at once, then posts to USER_FOLLOW_NEW. If the
 * request fails, the flag flips back and the button returns; if it succeeds, the app-wide follow
 * cache is updated. Tapping a row opens the user page, and both this path and the login path cast
 * the context to Activity.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private Context mContext;
    private List<User> mItems;

    public UserListAdapter(Context context, List<User> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is used without a range check, so the list must not change size without the
        // adapter being notified, or get throws IndexOutOfBoundsException.
        final User user = mItems.get(position);
        holder.ivAvatar.setImageURI(user.headurl);
        holder.tvName.setText(user.name);
        LevelTextHelper.setLevelText(holder.tvUserLv, user.level);
        // canJump() gates both the level text and the family badge: when it is false, both are
        // hidden whatever the badge holds.
        int levelVisibility = user.canJump() ? View.VISIBLE : View.GONE;
        holder.tvUserLv.setVisibility(levelVisibility);
        VdsAgent.onSetViewVisibility(holder.tvUserLv, levelVisibility);

        if (!user.canJump() || TextUtils.isEmpty(user.badge)) {
            holder.flLevel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.flLevel, View.GONE);
        } else {
            holder.flLevel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.flLevel, View.VISIBLE);
            holder.flLevel.setLevelAndName(user.family_level, user.badge);
        }

        // For an already-followed user the label is hidden on the viewer's own row. is_followed
        // chooses the mutual-follow text over the has-followed text.
        if (user.isFollow()) {
            holder.ivFollow.setVisibility(View.GONE);
            int followedVisibility = user.isMe() ? View.GONE : View.VISIBLE;
            holder.tvFollowed.setVisibility(followedVisibility);
            VdsAgent.onSetViewVisibility(holder.tvFollowed, followedVisibility);
            holder.tvFollowed.setText(user.is_followed ? R.string.user_mutual_follow : R.string.user_has_followed);
        } else {
            holder.tvFollowed.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.tvFollowed, View.GONE);
            holder.ivFollow.setVisibility(View.VISIBLE);
            // The follow listener is only attached in the not-followed branch.
            holder.ivFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // A viewer who is not logged in is sent to login, and the method returns
                    // before any state change or request.
                    if (!AppNavigator.isLogin()) {
                        AppNavigator.toLogin((Activity) mContext);
                        return;
                    }
                    // The flag is flipped on the same User object held in mItems, so a later bind
                    // of this position already shows the followed state.
                    user.is_follow = !user.is_follow;
                    holder.ivFollow.setVisibility(View.GONE);
                    holder.tvFollowed.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.tvFollowed, View.VISIBLE);
                    if (user.is_followed) {
                        holder.tvFollowed.setText(R.string.user_mutual_follow);
                    } else {
                        holder.tvFollowed.setText(R.string.user_has_followed);
                    }
                    RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new JsonResponseCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("f_source", user.getOrigin() + "");
                            params.put("f_uid", user.getOriginId() + "");
                            return params;
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            // Reverses the optimistic change; the label text is left alone because
                            // the label is hidden again.
                            user.is_follow = !user.is_follow;
                            holder.ivFollow.setVisibility(View.VISIBLE);
                            holder.tvFollowed.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(holder.tvFollowed, View.GONE);
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            // The base callback runs first, then the follow cache is updated so
                            // other screens see this user as followed.
                            super.onSuccess(response);
                            AppController.getInstance().updateFollowCache(user);
                        }
                    });
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The constant 1007 is passed through unchanged to AppNavigator along with the
                // tapped user.
                AppNavigator.toUserPage((Activity) mContext, user, 1007);
            }
        });
        // Requests a fresh layout pass for the name after the level, badge and follow views beside
        // it may have changed visibility.
        holder.tvName.requestLayout();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_list, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvUserLv;
        public ImageView ivFollow;
        public TextView tvFollowed;
        public FamilyLevelView flLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvUserLv = itemView.findViewById(R.id.tv_user_lv);
            ivFollow = itemView.findViewById(R.id.iv_follow);
            tvFollowed = itemView.findViewById(R.id.tv_followed);
            flLevel = itemView.findViewById(R.id.fl_level);
        }
    }
}
