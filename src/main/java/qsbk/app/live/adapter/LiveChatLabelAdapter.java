/*
 * Shows a list of phrase strings as tappable text rows and hands the tapped phrase, not its
 * position, to an OnChatLabelClickListener. The list is held by reference, and a tap does nothing
 * while no listener is set.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The quick-chat phrases above the comment box; a tap sends the phrase. */
public class LiveChatLabelAdapter extends RecyclerView.Adapter<LiveChatLabelAdapter.ViewHolder> {

    /**
     * Receives the row's own text, so the caller needs no lookup into the list.
     */
    public interface OnChatLabelClickListener {
        void onChatLabelClick(String label);
    }

    private final Context mContext;
    private final List<String> mItems;
    private OnChatLabelClickListener mListener;

    public LiveChatLabelAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnChatLabelClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(qsbk.app.live.R.layout.live_chat_label_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The label is captured at bind time, so a tap reports the text this row showed even if
        // the list changes later without a rebind.
        final String label = mItems.get(position);
        holder.label.setText(label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChatLabelClick(label);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must itself be a TextView; the cast throws otherwise.
            label = (TextView) itemView;
        }
    }
}
