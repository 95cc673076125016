/*
 * Lets the user pick one red-envelope option from a list, where each row shows its coin amount and
 * count. The chosen row is tracked by its index in mSelectedItem, which starts at the first item.
 * The selection is shown by swapping which of two icons is visible. A tap stores the row's
 * position and rebinds every row so the highlight moves, and getSelectedItem then returns the
 * chosen CoinItem.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.CoinItem;
import qsbk.app.live.R;

public class SendRedEnvelopesAdapter extends RecyclerView.Adapter<SendRedEnvelopesAdapter.ViewHolder> {

    private Context mContext;
    private List<CoinItem> mItems;
    /**
     * An index into mItems, not an id. The value 0 preselects the first option, so an empty list
     * has no valid selection.
     */
    private int mSelectedItem = 0; // default

    public SendRedEnvelopesAdapter(Context context, List<CoinItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public CoinItem getSelectedItem() {
        // An out-of-range index gives null, for example index 0 on an empty list.
        if (mSelectedItem >= 0 && mSelectedItem < mItems.size()) {
            return mItems.get(mSelectedItem);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Text is set only for in-range positions, while the icon state below is set for every
        // position.
        if (position >= 0 && position < mItems.size()) {
            CoinItem coinItem = mItems.get(position);
            holder.tv_diamond.setText(String.valueOf(coinItem.coin));
            holder.tv_count.setText(String.valueOf(coinItem.size));
        }

        boolean isSelected = position == mSelectedItem ? true : false;
        // ivIcon1 marks the selected row and ivIcon marks the others. Both are set on every bind
        // so a recycled row never shows both icons or neither.
        if (isSelected) {
            holder.ivIcon.setVisibility(View.GONE);
            holder.ivIcon1.setVisibility(View.VISIBLE);

        } else {
            holder.ivIcon1.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The position is the value captured when the row was bound. notifyDataSetChanged
                // rebinds all rows, which removes the old highlight and draws the new one.
                mSelectedItem = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public SendRedEnvelopesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_red_envelopes_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_diamond;
        public TextView tv_count;
        public ImageView ivIcon;
        public ImageView ivIcon1;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_diamond = (TextView) itemView.findViewById(R.id.tv_diamond);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            ivIcon1 = (ImageView) itemView.findViewById(R.id.iv_icon_1);
        }
    }

}
