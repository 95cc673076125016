/*
 * Binds each ranking row: avatar, name, a formatted count string, a formatted number, and a
 * position badge whose look depends on data.r. Values 1 to 3 get one of three dedicated background
 * drawables and no text. Any other value is shown as plain text with no background, and values
 * above 99 also get a wider badge with no side margins. Tapping a row opens a user page built from
 * data.p, data.b and data.s, unless data.nj is 1. A null item skips all binding.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

public class GuardMonthRankAdapter extends BaseRecyclerViewAdapter<GuardRankData> {

    public GuardMonthRankAdapter(Context context, List<GuardRankData> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_month_rank_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final GuardRankData data) {
        if(data != null) {
            ((SimpleDraweeView)holder.getView(R.id.avatar)).setImageURI(data.a);
            holder.setText(R.id.tv_name, data.n);
            holder.setText(R.id.guard_count, mContext.getString(R.string.live_guard_count_rank, data.ig));
            holder.setText(R.id.intimacy_value, NumberFormatUtils.formatGuardNum(data.iy));

            TextView tvRank = (TextView) holder.getView(R.id.tv_rank);
            // Cleared first because a recycled view may still show a number from an earlier row;
            // only the default branch sets text again.
            tvRank.setText("");
            switch(data.r) {
                case 1:
                    tvRank.setBackgroundResource(R.drawable.live_guard_month_rank_1);
                    break;
                case 2:
                    tvRank.setBackgroundResource(R.drawable.live_guard_month_rank_2);
                    break;
                case 3:
                    tvRank.setBackgroundResource(R.drawable.live_guard_month_rank_3);
                    break;
                default:
                    // Resource 0 removes any top-three background left over on a recycled view.
                    tvRank.setBackgroundResource(0);
                    tvRank.setText(String.valueOf(data.r));
                    break;
            }
            // Width and margins are set on both branches so a recycled view never keeps another
            // row's sizing; for example, r = 100 gets a 48dp badge with no margins, while r = 99
            // gets 28dp with 10dp on each side. The cast requires the badge's parent to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvRank.getLayoutParams();
            if(data.r > 99) {
                lp.width = ScreenUtils.dp2Px(48);
                lp.leftMargin = lp.rightMargin = 0;
            } else {
                lp.width = ScreenUtils.dp2Px(28);
                lp.leftMargin = lp.rightMargin = ScreenUtils.dp2Px(10);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // A row whose nj equals 1 consumes the tap and opens nothing.
                    if (data.nj == 1) return;
                    User user = new User();
                    user.id = data.p;
                    user.origin_id = data.b;
                    user.origin = data.s;
                    // The cast needs the adapter to have been built with an Activity context; any
                    // other Context type throws ClassCastException here.
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity)mContext, user);
                }
            });
        }
    }
}
