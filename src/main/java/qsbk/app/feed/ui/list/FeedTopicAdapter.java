/*
 * Binds Topic items into list cells: a "# " prefixed title, an image loaded from the topic's
 * picture URL, and a tap that opens TopicDetailActivity with the topic attached. The first cell
 * gets an extra left margin and the last cell an extra right margin, so the row has padding only
 * at its outer ends.
 */
package qsbk.app.feed.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Topic;
import qsbk.app.feed.ui.topic.TopicDetailActivity;

public class FeedTopicAdapter extends BaseRecyclerViewAdapter<Topic> {
    public FeedTopicAdapter(Context context, List<Topic> data) {
        super(context, data);
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, Topic topic) {
        // A null topic leaves the cell exactly as it was last bound.
        if (topic != null) {
            // Both margins are reset on every bind because holders are recycled, and a view last
            // used at position 0 would otherwise keep its left margin elsewhere. With one item,
            // position 0 is also the last position, but the else-if only applies the left margin.
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            if (position == 0) {
                lp.leftMargin = ScreenUtils.dp2Px(10);
            } else if (position == mData.size() - 1) {
                lp.rightMargin = ScreenUtils.dp2Px(10);
            }

            holder.setText(R.id.topic_name, "# " + topic.title);

            SimpleDraweeView pic = holder.getView(R.id.topic_pic);
            pic.setImageURI(topic.pic);

            // The listener is replaced on each bind so that it captures the topic for this
            // position rather than the holder's previous one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    com.bytedance.applog.q3.a_2.onClick(view);
                    VdsAgent.onClick(this, view);
                    Intent intent = new Intent(mContext, TopicDetailActivity.class);
                    // The receiving screen reads this with getSerializableExtra, so the key
                    // "topic" must match on both sides.
                    intent.putExtra("topic", topic);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return 0;
    }
}
