/*
 * Binds each GuardRankData row of a guard ranking list: avatar from a, name from n, level badges
 * from il and l, and the formatted iy value. A tap on a row opens that member's profile. Both rank
 * activities in this package create it with an Activity context and pass avatars that are already
 * expanded from the response's URL template.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.anchor.LevelTextHelper;

public class GuardMemberRankAdapter extends BaseRecyclerViewAdapter<GuardRankData>{

    public GuardMemberRankAdapter(Context context, List<GuardRankData> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Every row uses the same layout regardless of viewType.
        return R.layout.live_guard_member_rank_item;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int count, final GuardRankData data) {
        // A null entry returns without touching the views, so the recycled row keeps whatever it
        // last showed.
        if (data == null) return;

        SimpleDraweeView avatar = (SimpleDraweeView) holder.getView(R.id.avatar);
        avatar.setImageURI(data.a);
        holder.setText(R.id.tv_name, data.n);

        TextView guardLevel = (TextView) holder.getView(R.id.guard_level);
        TextView userLevel = (TextView) holder.getView(R.id.user_level);
        // Visibility is set in both branches because holders are recycled; otherwise a row that
        // once hid its badges would stay hidden when bound to an nj 0 entry.
        if (data.nj == 0) {
            LevelTextHelper.setGuardLevelText(guardLevel, data.il);
            LevelTextHelper.setLevelText(userLevel, data.l, true);

            guardLevel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(guardLevel, View.VISIBLE);
            userLevel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(userLevel, View.VISIBLE);
        } else {
            guardLevel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(guardLevel, View.GONE);
            userLevel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(userLevel, View.GONE);
        }

        // holder.itemView gets a new listener on each bind; the listener captures this position's
        // data, so a recycled row opens the member it currently shows.
        holder.setText(R.id.intimacy_value, NumberFormatUtils.formatGuardNum(data.iy));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Rows with nj 1 ignore taps. Any other value builds a User from p, b and s for
                // the profile provider.
                if (data.nj == 1) return;

                User user = new User();
                user.id = data.p;
                user.origin_id = data.b;
                user.origin = data.s;

                // The cast requires the adapter to have been built with an Activity context.
                AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
            }
        });
    }
}
