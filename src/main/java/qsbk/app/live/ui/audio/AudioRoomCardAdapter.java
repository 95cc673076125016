/*
 * Shows a horizontal row of UserBrief avatars for AudioRoomCardDialog. An entry with a positive
 * s_id is clickable: the click closes the dialog and opens that user through AudioRoomActivity,
 * passing a User built from the s and s_id fields. Other entries show a default image and ignore
 * clicks.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserBrief;

public class AudioRoomCardAdapter extends RecyclerView.Adapter<AudioRoomCardAdapter.ViewHolder> {
    private Context mContext;
    private List<UserBrief> mItems;
    private AudioRoomCardDialog mAudioRoomCardDialog;

    public AudioRoomCardAdapter(AudioRoomCardDialog audioRoomCardDialog, Activity activity, List<UserBrief> list) {
        mAudioRoomCardDialog = audioRoomCardDialog;
        mContext = activity;
        mItems = list;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final UserBrief item = mItems.get(position);
        ((RecyclerView.LayoutParams) holder.ivAvatar.getLayoutParams()).leftMargin = position == 0 ? ScreenUtils.dp2Px(15) : 0;
        // An s_id of 0 or less is treated as an empty slot with no user to open.
        if (item.s_id > 0) {
            holder.ivAvatar.setImageURI(item.a);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The click does nothing unless the adapter was built with an
                    // AudioRoomActivity.
                    if (mContext instanceof AudioRoomActivity) {
                        mAudioRoomCardDialog.dismiss();
                        User user = new User();
                        user.origin = item.s;
                        user.origin_id = item.s_id;
                        user.emcee = 0;
                        ((AudioRoomActivity) mContext).onUserNameClicked(user);
                    }
                }
            });
        } else {
            // Loads the placeholder from a resource URI. The listener is cleared so a recycled
            // holder does not keep an earlier user's click.
            holder.ivAvatar.setImageURI("res:///" + R.drawable.audio_emcee_list_default);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.audio_room_card_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        }
    }
}
