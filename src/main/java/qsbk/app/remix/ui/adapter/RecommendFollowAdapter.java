/*
 * Binds recommended authors into rows showing avatar, name, anchor level, an optional family
 * badge, and either an intro or a fan count, plus a checkbox whose state is kept on each
 * AuthorInfo's isFollwed flag. The caller's list is held by reference, so the flags the checkbox
 * listener writes live in that list and survive row recycling. Tapping a row copies the author's
 * fields into a new User and opens that user's page, which needs the adapter's context to be an
 * Activity.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.model.AuthorInfo;

public class RecommendFollowAdapter extends RecyclerView.Adapter<RecommendFollowAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, used without copying; the owner must call a notify method after adding or
     * removing items so positions stay valid.
     */
    private List<AuthorInfo> mItems;

    public RecommendFollowAdapter(Context context, List<AuthorInfo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against a stale position; an out-of-range position leaves the holder showing
        // whatever an earlier bind put there.
        if (position >= 0 && position < mItems.size()) {
            AuthorInfo authorInfo = mItems.get(position);
            holder.ivAvatar.setImageURI(authorInfo.headurl);
            holder.tvName.setText(authorInfo.name);
            LevelTextHelper.setAnchorLevelText(holder.tvLevel, authorInfo.level_anchor);
            // The else branch must hide the badge explicitly, because a recycled holder would
            // otherwise keep the badge of the row it showed before.
            if (!TextUtils.isEmpty(authorInfo.badge)) {
                holder.flLevel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.flLevel, View.VISIBLE);
                holder.flLevel.setLevelAndName(authorInfo.family_level, authorInfo.badge);
            } else {
                holder.flLevel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.flLevel, View.GONE);
            }
            // With no intro the row falls back to the fan count, e.g. fans_num 120 gives the
            // user_fans string followed by " 120".
            if (!TextUtils.isEmpty(authorInfo.intro)) {
                holder.tvIntro.setText(authorInfo.intro);
            } else {
                holder.tvIntro.setText(mContext.getString(R.string.user_fans) + " " + authorInfo.fans_num);
            }
            // detach the recycled holder's previous listener so restoring the state doesn't toggle another item
            holder.ivChoose.setOnCheckedChangeListener(null);
            holder.ivChoose.setChecked(authorInfo.isFollwed);
            // The listener flips the stored flag instead of copying isChecked, so it depends on
            // firing exactly once per user toggle. It captures this position's authorInfo, which
            // is why a new listener replaces the old one on every bind.
            holder.ivChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @Instrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    a_2.onCheckedChanged(buttonView, isChecked);
                    VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                    authorInfo.isFollwed = !authorInfo.isFollwed;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Both id and origin_id take source_id, and origin takes source; any User
                    // field not copied here keeps its default value.
                    User user = new User();
                    user.origin = authorInfo.source;
                    user.id = user.origin_id = authorInfo.source_id;
                    user.name = authorInfo.name;
                    user.headurl = authorInfo.headurl;
                    user.level = authorInfo.level;
                    user.level_anchor = authorInfo.level_anchor;
                    user.badge = authorInfo.badge;
                    user.intro = authorInfo.intro;
                    // The cast throws ClassCastException if the adapter was built with a Context
                    // that is not an Activity.
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false uses the parent's layout params without attaching the view, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_follow, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind can reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvLevel;
        public FamilyLevelView flLevel;
        public TextView tvIntro;
        public CheckBox ivChoose;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLevel = itemView.findViewById(R.id.tv_level);
            flLevel = itemView.findViewById(R.id.fl_level);
            tvIntro = itemView.findViewById(R.id.tv_intro);
            ivChoose = itemView.findViewById(R.id.iv_choose);
        }
    }
}
