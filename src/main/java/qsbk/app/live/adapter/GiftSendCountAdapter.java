/*
 * Shows a list of TypeDescriptor entries as rows of the gift count picker, each row inflated from
 * one layout and filled with the entry's count and desc. The list passed in is kept by reference,
 * not copied, so the owner changes it and then calls a notify method. The click listener can be
 * set or replaced at any time, before or after binding.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.TypeDescriptor;
import qsbk.app.live.R;

/**
 * The gift count choices of the gift box ("custom", preset counts, "all"): count and label per
 * row. A click goes to an AdapterView.OnItemClickListener with a null parent and an id of 0.
 */
public class GiftSendCountAdapter extends RecyclerView.Adapter<GiftSendCountAdapter.ViewHolder> {
    private final Context mContext;
    private final List<TypeDescriptor> mItems;
    private AdapterView.OnItemClickListener mListener;

    public GiftSendCountAdapter(Context context, List<TypeDescriptor> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder, which reads
        // mItems without a null check.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row gets the RecyclerView's layout params while
        // RecyclerView itself adds the row.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_gift_send_count_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TypeDescriptor item = mItems.get(position);
        holder.tvCount.setText(item.count);
        holder.tvDesc.setText(item.desc);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is the one captured when this row was bound, so it matches the
                    // list index as of that bind.
                    mListener.onItemClick(null, v, position, 0);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCount;
        final TextView tvDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCount = itemView.findViewById(R.id.tv_count);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
