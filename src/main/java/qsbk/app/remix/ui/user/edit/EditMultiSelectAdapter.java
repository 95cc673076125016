/*
 * Renders the picked values as chips, each showing its value text. Tapping a chip removes that
 * value from the backing list and redraws. It then calls the listener with id 0 so the activity
 * can update check marks and the row's visibility.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.remix.R;

public class EditMultiSelectAdapter extends BaseRecyclerViewAdapter<UserExtraValue> {
    private AdapterView.OnItemClickListener mListener;

    public EditMultiSelectAdapter(Context context, List<UserExtraValue> data, AdapterView.OnItemClickListener listener) {
        super(context, data);
        mListener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_edit_multi_select_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final UserExtraValue data) {
        holder.setText(R.id.tv_content, data.v);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // The listener runs after the removal, so it already sees the list without this
                // value. position is the index captured at bind time, and the activity's listener
                // does not use it.
                mData.remove(data);
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onItemClick(null, view, position, 0);
                }

            }
        });
    }
}
