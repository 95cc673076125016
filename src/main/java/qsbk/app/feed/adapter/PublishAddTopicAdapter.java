/*
 * Lists topics as picker rows showing a picture, title and introduction. Tapping a row returns
 * that topic to the hosting Activity as the "topic" extra with RESULT_OK, then finishes the
 * Activity.
 */
package qsbk.app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Topic;

public class PublishAddTopicAdapter extends BaseRecyclerViewAdapter<Topic> {
    public PublishAddTopicAdapter(Context context, List<Topic> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_publish_add_topic;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final Topic data) {
        // Null topics are skipped, leaving the recycled row's old content and click listener in
        // place.
        if (data == null) {
            return;
        }

        SimpleDraweeView topicPicView = holder.getView(R.id.topic_pic);
        topicPicView.setImageURI(data.pic);
        holder.setText(R.id.topic_name, data.title);
        holder.setText(R.id.topic_intro, data.introduce);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // When the context is not an Activity the tap does nothing, since there is no
                // screen to return a result to.
                if (mContext instanceof Activity) {
                    Intent intent = new Intent();
                    intent.putExtra("topic", data);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
                }
            }
        });
    }
}
