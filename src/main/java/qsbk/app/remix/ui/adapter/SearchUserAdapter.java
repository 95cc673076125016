/*
 * Binds user search results into rows showing avatar, name, video count, fan count, user level, a
 * live indicator and a family badge. Tapping a row opens that user's page through AppNavigator.
 * The Activity passed to the constructor both inflates the rows and is handed to navigation. Every
 * row uses the same view type and holder class, and the caller's list is read directly on each
 * count and bind.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * Must not be null, because getItemCount calls size() on it without a check.
     */
    private List<User> mItems;

    public SearchUserAdapter(Activity activity, List<User> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end is skipped, leaving the holder as it was.
        if (position < mItems.size()) {
            final User user = mItems.get(position);
            // The cast holds because onCreateViewHolder only creates UserViewHolder.
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.sd_user.setImageURI(user.avatar);
            userViewHolder.tv_search_user_name.setText(user.name);
            // Appending "" turns the count into a String. If the count is an int, passing it bare
            // would select setText(int), which treats the value as a string resource id.
            userViewHolder.tv_search_user_video_count.setText(user.pic_count + "");
            userViewHolder.tv_search_fans_count.setText(user.followed_count + "");
            LevelTextHelper.setLevelText(userViewHolder.tv_live_search_user_lv, user.level);
            // A new listener is set on every bind, so a click opens the user now bound rather than
            // the one this holder showed earlier.
            userViewHolder.ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    AppNavigator.toUserPage(mActivity, user);
                }
            });

            // Both live views are set in each branch because recycled holders keep their previous
            // visibility; only tv_user_living is also reported to VdsAgent.
            if (user.isliving) {
                userViewHolder.iv_living.setVisibility(View.VISIBLE);
                userViewHolder.tv_user_living.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userViewHolder.tv_user_living, View.VISIBLE);
            } else {
                userViewHolder.iv_living.setVisibility(View.GONE);
                userViewHolder.tv_user_living.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(userViewHolder.tv_user_living, View.GONE);
            }

            // The family level view is shown only for a non-empty badge and is hidden otherwise,
            // which clears a badge left by a recycled row.
            if (!TextUtils.isEmpty(user.badge)) {
                userViewHolder.flLevel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userViewHolder.flLevel, View.VISIBLE);
                userViewHolder.flLevel.setLevelAndName(user.family_level, user.badge);
            } else {
                userViewHolder.flLevel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(userViewHolder.flLevel, View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the Activity means the rows use the Activity's theme.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_search_user, parent, false);
        UserViewHolder viewHolder = new UserViewHolder(view);
        return viewHolder;
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind can reuse them.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView sd_user;
        public TextView tv_search_user_name;
        public TextView tv_search_user_video_count;
        public TextView tv_search_fans_count;
        public TextView tv_live_search_user_lv;
        public LinearLayout ll_user;
        public ImageView iv_living;
        public TextView tv_user_living;
        public FamilyLevelView flLevel;

        public UserViewHolder(View itemView) {
            super(itemView);
            sd_user = itemView.findViewById(R.id.sd_user);
            tv_search_user_name = itemView.findViewById(R.id.tv_search_user_name);
            tv_search_user_video_count = itemView.findViewById(R.id.tv_search_user_video_count);
            tv_search_fans_count = itemView.findViewById(R.id.tv_search_fans_count);
            tv_live_search_user_lv = itemView.findViewById(R.id.tv_live_search_user_lv);
            ll_user = itemView.findViewById(R.id.ll_user);
            iv_living = itemView.findViewById(R.id.iv_living);
            tv_user_living = itemView.findViewById(R.id.tv_user_living);
            flLevel = itemView.findViewById(R.id.fl_level);
        }
    }
}
