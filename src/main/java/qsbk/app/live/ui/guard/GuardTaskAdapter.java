/*
 * Lists tasks with an image, a title, reward text and a "+count" value, showing either the count
 * or an action button depending on status. The action completes the task through UserTaskHelper
 * only when the hosting GuardActivity reports a valid membership; otherwise it shows an expiry
 * toast. When the context is not a GuardActivity, the button does nothing.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.task.UserTaskHelper;

public class GuardTaskAdapter extends BaseRecyclerViewAdapter<UserTask> {

    public GuardTaskAdapter(Context context, List<UserTask> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_task_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final UserTask data) {
        ((SimpleDraweeView)holder.getView(R.id.iv_image)).setImageURI(data.pic);
        holder.setText(R.id.tv_title, data.title);
        holder.setText(R.id.tv_reward, data.desc);
        holder.setText(R.id.tv_intimacy, String.format("+%s", data.count));
        // The two setGone calls take opposite conditions, so the count and the button always end
        // up in opposite states: statuses 2 and -1 fall on one side, and every other status falls
        // on the other.
        holder.setGone(R.id.tv_intimacy, data.status == 2 || data.status == -1);
        holder.setGone(R.id.btn_action, data.status != 2 && data.status != -1);
        holder.getView(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (mContext instanceof GuardActivity) {
                    GuardResponse guardInfo = ((GuardActivity) mContext).mGuardResponse;
                    // Membership is read from the activity at tap time, so refreshed host data
                    // takes effect without rebinding the row.
                    if (guardInfo != null && guardInfo.self != null && guardInfo.self.valid) { // 已开通护航
                        UserTaskHelper.toCompleteUserTask((Activity) mContext, data);
                    } else {
                        ToastUtils.Short(R.string.live_guard_task_expired);
                    }
                }
            }
        });
    }
}
