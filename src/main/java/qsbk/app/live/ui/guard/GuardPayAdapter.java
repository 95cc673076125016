/*
 * Shows the purchasable plans and tracks one selected position, which starts at the first item.
 * Tapping a row moves the selection, rebinds every row so that only the chosen one is marked
 * selected, then forwards the click to an optional listener. That listener can call
 * getSelectedItem() to learn which plan was picked.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class GuardPayAdapter extends BaseRecyclerViewAdapter<GuardPayItem> {

    /**
     * An index into the adapter's data, not a plan id; nothing here checks it against the list
     * size, so callers bound it themselves.
     */
    private int mSelectedItem = 0;
    private View.OnClickListener mListener;

    public GuardPayAdapter(Context context, List<GuardPayItem> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_pay_item;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setOnPayItemSelectedListenr(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, GuardPayItem data) {
        holder.setText(R.id.tv_label, data.desc);
        holder.setText(R.id.tv_price, String.valueOf(data.price));
        // With bonus months the text reads base+bonus; for example, month 3 and rewardMonth 1 give
        // "3+1", and with no bonus it is just "3".
        holder.setText(R.id.tv_reward, data.rewardMonth > 0 ? String.format("%s+%s", data.month, data.rewardMonth) : String.valueOf(data.month));
        holder.setText(R.id.tv_desc, mContext.getString(R.string.live_guard_pay_month_average, data.monthAverage));
        holder.setGone(R.id.tv_desc, data.rewardMonth > 0);

        holder.itemView.setSelected(position == mSelectedItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Set before the rebind so that each row compares its own position against the new
                // selection.
                mSelectedItem = position;
                // Every row is refreshed because the previously selected row must also lose its
                // selected state.
                notifyDataSetChanged();
                if(mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }
}
