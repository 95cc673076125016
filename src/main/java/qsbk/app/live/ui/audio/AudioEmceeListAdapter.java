/*
 * Shows a list of UserBrief rows in a RecyclerView, each with avatar, name, anchor level and a
 * cancel button. A press on the button asks for confirmation in a dialog. On confirm, the row is
 * removed and the owning panel is told to redraw its title and empty view. When the context is an
 * AudioRoomActivity, that activity is then asked to update the user's emcee state. The Context
 * must be a BaseActivity, because the dialog is shown through a cast to it.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.UserBrief;
import qsbk.app.live.ui.anchor.LevelTextHelper;

public class AudioEmceeListAdapter extends RecyclerView.Adapter<AudioEmceeListAdapter.ViewHolder> {
    private Context mContext;
    private List<UserBrief> mItems;
    private AudioEmceeListPanel mAudioEmceeListDialog;

    public AudioEmceeListAdapter(AudioEmceeListPanel listDialog, Activity activity, List<UserBrief> list) {
        mAudioEmceeListDialog = listDialog;
        mContext = activity;
        mItems = list;
    }

    /**
     * The toast and the removal happen before the activity call and do not wait for its outcome.
     * The item is removed by object rather than by position, so a stale bound position cannot
     * remove the wrong row. The User sent along is built from the brief's s and s_id fields with
     * emcee set to 0.
     */
    private void requestAddOrCancelAdmin(UserBrief item) {
        ToastUtils.Short(mContext.getString(R.string.audio_room_emcee_canceled, item.n));
        mItems.remove(item);
        notifyDataSetChanged();
        mAudioEmceeListDialog.refreshTitle();
        mAudioEmceeListDialog.refreshEmptyView();
        if (mContext instanceof AudioRoomActivity) {
            User user = new User();
            user.origin = item.s;
            user.origin_id = item.s_id;
            user.emcee = 0;
            ((AudioRoomActivity)mContext).onRequestEmceeMic(user);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listener captures this item instead of the position, because positions shift after
        // another row is removed.
        final UserBrief item = mItems.get(position);
        holder.ivAvatar.setImageURI(item.a);
        holder.tvName.setText(item.n);
        LevelTextHelper.setAnchorLevelText(holder.tvLv, item.la);
        holder.tvCancelAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The negative action only does the default handling; only the positive action
                // goes on to remove the row.
                DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        requestAddOrCancelAdmin(item);
                    }
                };
                builder.message(mContext.getString(R.string.emcee_cancel_hint))
                        .positiveAction(mContext.getString(R.string.setting_confirm))
                        .negativeAction(mContext.getString(R.string.setting_cancel));
                // Casts mContext to BaseActivity, so this adapter only works when it is built with
                // such an activity.
                AppHelper.showDialogFragment((BaseActivity) mContext, builder);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.audio_emcee_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvLv;
        public TextView tvCancelAdmin;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLv = (TextView) itemView.findViewById(R.id.tv_lv);
            tvCancelAdmin = (TextView) itemView.findViewById(R.id.tv_cancel_admin);
        }
    }
}
