/*
 * Binds a list of GiftData entries to rows that show each entry's image and name, with a progress
 * bar while its express resource is not yet in GiftResourceCache. Every row shares one click
 * listener and carries the entry's gd as its view tag, so the listener tells rows apart by reading
 * that tag.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.util.GiftResourceCache;
import qsbk.app.live.R;

public class AudioRoomEmojjAdapter extends RecyclerView.Adapter<AudioRoomEmojjAdapter.ViewHolder> {
    private final Context mContext;
    private final View.OnClickListener mListener;
    /**
     * Held by reference; changes to the caller's list appear only after the adapter is notified.
     */
    private final List<GiftData> mItems;

    public AudioRoomEmojjAdapter(Context context, List<GiftData> items, View.OnClickListener onClickListener) {
        mContext = context;
        mItems = items;
        mListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Looks the id up in GiftResourceCache under the "express_" prefix.
     */
    private boolean isExpressDownloaded(long id) {
        return GiftResourceCache.instance().isGiftResDownloaded("express_", id);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GiftData item = mItems.get(position);
        holder.image.setImageURI(item.ig);
        holder.name.setText(item.gn);
        // Download state is read only at bind time, so the progress bar changes only when the row
        // is bound again. VdsAgent is told of the same visibility.
        int visibility = isExpressDownloaded(item.gd) ? View.GONE : View.VISIBLE;
        holder.progressBar.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(holder.progressBar, visibility);
        // gd is a long, so the tag is a boxed Long that the shared listener reads back.
        holder.itemView.setTag(item.gd);
        holder.itemView.setOnClickListener(mListener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.live_audio_room_emojj_item, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public ProgressBar progressBar;
        public TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            progressBar = itemView.findViewById(R.id.progress_bar);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
