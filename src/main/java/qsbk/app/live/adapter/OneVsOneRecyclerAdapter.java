/*
 * Shows OneVsOne entries as grid rows, optionally preceded by one header view held outside the
 * list. Positions are shifted by headerCount(): position 0 is the header when one is set, and
 * every other position maps to that position minus the count in mItems. The header view is moved
 * into a plain FrameLayout holder at bind time, so the same view can follow whichever holder
 * RecyclerView uses for position 0.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.OneVsOne;
import qsbk.app.live.R;

/**
 * The one-to-one anchors' grid: cover, name, price per minute and whether the anchor is free,
 * under an optional banner header. A click reports the anchor's index in the list (header not
 * counted) to an AdapterView.OnItemClickListener with a null parent.
 */
public class OneVsOneRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Distinct values, so RecyclerView never reuses a header holder as an item holder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    private final Context mContext;
    private final List<OneVsOne> mItems;
    private View mHeader;
    private AdapterView.OnItemClickListener mListener;

    /** @param tag the list's request tag */
    public OneVsOneRecyclerAdapter(Context context, List<OneVsOne> items, String tag) {
        mContext = context;
        mItems = items;
    }

    /** A null header removes it. */
    public void addHeader(View header) {
        // Rebinds everything, as adding or removing the header shifts every item position by one.
        mHeader = header;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    private int headerCount() {
        return mHeader != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: a header and 10 anchors give 11 positions.
        return headerCount() + (mItems != null ? mItems.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The holder wraps an empty frame rather than mHeader itself, so the header can be
            // added and removed freely.
            FrameLayout frame = new FrameLayout(mContext);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.live_ovo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A view can have only one parent, so the header is detached from any earlier frame
            // before it joins this one; nothing happens when it is already here.
            if (mHeader.getParent() != frame) {
                if (mHeader.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mHeader.getParent()).removeView(mHeader);
                }
                frame.removeAllViews();
                frame.addView(mHeader);
            }
            return;
        }
        // Example: with a header, position 3 reads mItems.get(2); without one, it reads index 3.
        final int index = position - headerCount();
        OneVsOne item = mItems.get(index);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.cover.setImageURI(item.cover_url);
        // A missing author shows an empty name.
        itemHolder.name.setText(item.author != null ? item.author.getName() : "");
        itemHolder.price.setText(mContext.getString(R.string.live_ovo_price, item.price));
        // Any status other than STATUS_ONLINE or STATUS_OFFLINE shows the busy label.
        itemHolder.status.setText(item.status == OneVsOne.STATUS_ONLINE ? R.string.live_ovo_status_online
                : item.status == OneVsOne.STATUS_OFFLINE ? R.string.live_ovo_status_offline : R.string.live_ovo_status_busy);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // index is fixed at bind time, so it matches the list as of the last bind.
                    mListener.onItemClick(null, v, index, 0);
                }
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView name;
        final TextView price;
        final TextView status;

        ItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            price = itemView.findViewById(R.id.tv_price);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
