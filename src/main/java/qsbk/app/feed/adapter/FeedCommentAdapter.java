/*
 * Binds a list of feed comments to RecyclerView rows, each showing the author's avatar, name,
 * gender/age badge, VIP mark, text and formatted time. When the list is null or empty it reports a
 * single row of the empty type, so an empty-state layout appears instead of nothing. Tapping an
 * avatar opens that author's user page.
 */
package qsbk.app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Comment;
import qsbk.app.live.widget.GenderAgeView;

public class FeedCommentAdapter extends BaseRecyclerViewAdapter<Comment> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_ITEM = 1;

    public FeedCommentAdapter(Context context, List<Comment> data) {
        super(context, data);
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row: the placeholder, which getViewType pairs
        // with the empty layout.
        if (mData == null || mData.isEmpty()) {
            return 1;
        }
        return mData.size();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_EMPTY ? R.layout.feed_detail_item_empty : R.layout.feed_detail_item_comment;
    }

    @Override
    protected int getViewType(int position) {
        return mData == null || mData.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, Comment comment) {
        // Empty-type rows carry no comment, so only item rows are filled in.
        if (viewType == TYPE_ITEM) {
            SimpleDraweeView headerView = holder.getView(R.id.iv_avatar);
            headerView.setImageURI(comment.author.headurl);

            holder.setText(R.id.user_name, comment.author.name);

            GenderAgeView view = holder.getView(R.id.gender_age);
            view.setGenderAge(comment.author);

            // In review mode the VIP mark is hidden; otherwise it follows the author's VIP flag.
            // Both branches set visibility explicitly because holders are recycled and would
            // otherwise keep the previous row's state.
            if (ReviewChecker.isInReview) {
                View vipView = holder.getView(R.id.iv_vip);
                vipView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vipView, View.GONE);
            } else {
                View vipView = holder.getView(R.id.iv_vip);
                int visibility = comment.author.isVip() ? View.VISIBLE : View.GONE;
                vipView.setVisibility(visibility);
                VdsAgent.onSetViewVisibility(vipView, visibility);
            }
            holder.setText(R.id.tv_content, comment.content);
            holder.setText(R.id.tv_time, TimeFormatter.getTimeFormatString(comment.created_at));
            holder.getView(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The context is cast to Activity, so this adapter must be built with an
                    // Activity context or the tap throws.
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, comment.author);
                }
            });
        }
    }
}
