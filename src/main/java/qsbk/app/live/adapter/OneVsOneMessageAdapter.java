/*
 * Shows the LiveMessage entries of a one-to-one chat as single text rows and appends new ones
 * through addItem.
 */
package qsbk.app.live.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;

/** The chat of a one-to-one call: "name: text" rows, newest last. */
public class OneVsOneMessageAdapter extends RecyclerView.Adapter<OneVsOneMessageAdapter.ViewHolder> {
    private final List<LiveMessage> mItems;

    public OneVsOneMessageAdapter(List<LiveMessage> items) {
        mItems = items;
    }

    /**
     * Appends and notifies one insert at the new last index; for example, a list of 3 gets the
     * message at index 3. The list must be non-null and modifiable.
     */
    public void addItem(LiveMessage message) {
        mItems.add(message);
        notifyItemInserted(mItems.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No context is stored, so the parent's context inflates the row.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_ovo_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveMessage message = mItems.get(position);
        String name = message.getUserName();
        // Null content becomes an empty string, so the row never shows "null" after the
        // concatenation.
        String content = message.getContent() != null ? message.getContent() : "";
        // An empty or null name shows the content alone; otherwise the row reads "name: content".
        holder.content.setText(TextUtils.isEmpty(name) ? content : name + ": " + content);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
        }
    }
}
