/*
 * Shows LiveWidgetData entries as picture rows whose selected state comes from each entry. A
 * tapped entry goes, with this adapter's type, to a WidgetSelectedListener given once at
 * construction. The adapter never changes the selected flags itself: whoever owns the entries
 * updates them and rebinds to move the mark.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveWidgetFragment;

/** The room widget choices of one type (text or picture): a picture each, the chosen one marked. */
public class LiveWidgetAdapter extends RecyclerView.Adapter<LiveWidgetAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<LiveWidgetData> mItems;
    private final LiveWidgetFragment.WidgetSelectedListener mListener;
    /**
     * Passed back with every tap, so one listener can serve one adapter per widget type.
     */
    private final int mType;

    public LiveWidgetAdapter(Context context, ArrayList<LiveWidgetData> items, LiveWidgetFragment.WidgetSelectedListener listener, int type) {
        mContext = context;
        mItems = items;
        mListener = listener;
        mType = type;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_widget_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LiveWidgetData item = mItems.get(position);
        holder.image.setImageURI(item.url);
        // Re-applied on every bind, since a recycled row keeps the selected state of the entry it
        // showed before.
        holder.itemView.setSelected(item.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the entry object itself, captured at bind time.
                    mListener.onWidgetSelected(item, mType);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
        }
    }
}
