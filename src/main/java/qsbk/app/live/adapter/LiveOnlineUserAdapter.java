/*
 * Shows OnlineUser entries as avatar rows and puts a badge view on any entry matching one stored
 * id and source. setMvpUser changes that pair and rebinds all rows. A tap reports the row view and
 * its current adapter position.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.OnlineUser;

/** The room's strip of online users' avatars; the PK's MVP wears a badge. */
public class LiveOnlineUserAdapter extends RecyclerView.Adapter<LiveOnlineUserAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<OnlineUser> mItems;
    private OnItemClickListener mListener;
    /**
     * Both start at 0, which onBindViewHolder treats as no badge.
     */
    private long mMvpId;
    private long mMvpSource;

    public LiveOnlineUserAdapter(Context context, List<OnlineUser> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** An id of 0 takes the badge off. */
    public void setMvpUser(long userId, long source) {
        mMvpId = userId;
        mMvpSource = source;
        // notifyDataSetChanged rebinds every row, which moves the badge off the old user and onto
        // the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_online_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        OnlineUser user = mItems.get(position);
        // A mysteryMan value of 1 shows a bundled drawable instead of the user's avatar URL; any
        // other value loads user.avatar.
        if (user.mysteryMan == 1) {
            holder.avatar.setActualImageResource(R.drawable.live_mystery_avatar);
        } else {
            holder.avatar.setImageURI(user.avatar);
        }
        // Id and source must both match: with the MVP set to id 42 from source 1, a user 42 from
        // source 2 gets no badge. The id-0 check keeps users whose id is 0 from matching the
        // cleared state.
        boolean mvp = mMvpId != 0 && user.id == mMvpId && user.source == mMvpSource;
        holder.mvp.setVisibility(mvp ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Read at tap time, so it may be RecyclerView.NO_POSITION (-1) during a
                    // removal.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final ImageView mvp;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            mvp = itemView.findViewById(R.id.iv_mvp);
        }
    }
}
