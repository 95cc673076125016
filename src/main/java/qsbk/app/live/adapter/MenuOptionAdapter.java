/*
 * Shows EntranceItem entries as menu buttons. Each button has an icon, the item's n as its name,
 * and a dot shown when showDot() is true. The tapped item goes to an OptionClickListener fixed at
 * construction. The row layout can be swapped through setLayoutId, and all rows created afterwards
 * share it.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.EntranceItem;

/** The room menu's buttons (tasks, web pages, games …): icon, name and a dot for news. */
public class MenuOptionAdapter extends RecyclerView.Adapter<MenuOptionAdapter.ViewHolder> {

    public interface OptionClickListener {
        void onMenuOptionClick(EntranceItem item);
    }

    private final Context mContext;
    private final List<EntranceItem> mItems;
    private final OptionClickListener mListener;
    /**
     * Used by onCreateViewHolder; every layout put here must contain iv_icon, tv_name and iv_dot,
     * or binding hits a null view.
     */
    private int mLayoutId = R.layout.live_menu_option_item;

    public MenuOptionAdapter(Context context, List<EntranceItem> items, OptionClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    /** Another row layout with the same views (the game options use their own). */
    public void setLayoutId(int layoutId) {
        // Only holders created after this call use the new layout; holders already made keep
        // theirs, so call it before the list is first laid out.
        mLayoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EntranceItem item = mItems.get(position);
        holder.icon.setImageURI(item.icon);
        holder.name.setText(item.n);
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the row.
        holder.dot.setVisibility(item.showDot() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Sends the item captured at bind time.
                    mListener.onMenuOptionClick(item);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final View dot;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            dot = itemView.findViewById(R.id.iv_dot);
        }
    }
}
