/*
 * Binds each UserTask to a list row showing its image, title, count/needCount progress,
 * description, a dot, and an action button whose states and label come from status. Tapping the
 * button passes the task to UserTaskHelper.handle, with a callback that reloads the whole task
 * screen through forceRefresh when the adapter's context is UserTaskActivity.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

public class UserTaskAdapter extends BaseRecyclerViewAdapter<UserTask> {

    public UserTaskAdapter(Context context, List<UserTask> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_user_task_item;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, UserTask data) {
        SimpleDraweeView iv = holder.getView(R.id.iv_image);
        iv.setImageURI(data.pic);
        holder.setText(R.id.tv_title, data.title);
        // With count 3 and needCount 5 this shows "(3/5)".
        holder.setText(R.id.tv_progress, String.format("(%s/%s)", data.count, data.needCount));
        holder.setText(R.id.tv_reward, data.desc);
        holder.setGone(R.id.dot, data.status == 2);
        TextView btnAction = holder.getView(R.id.btn_action);
        // Status -1 disables the button, 1 or 2 selects it, and 2 also activates it. Status 2 is
        // therefore enabled, selected and activated.
        btnAction.setEnabled(data.status != -1);
        btnAction.setSelected(data.status == 1 || data.status == 2);
        btnAction.setActivated(data.status == 2);
        btnAction.setText(UserTask.TaskStatus.convert(data.status));
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The cast requires an Activity context. UserTaskFragment passes getActivity().
                UserTaskHelper.handle((Activity) mContext, data, new Runnable() {
                    @Override
                    public void run() {
                        if (mContext instanceof UserTaskActivity) {
                            ((UserTaskActivity) mContext).forceRefresh();
                        }
                    }
                });
            }
        });
    }
}
