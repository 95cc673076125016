/*
 * Shows recommended anchors as rows with an avatar, location, name and online-viewer count, hiding
 * each field whose value is empty. Every visibility change is reported to VdsAgent right after it
 * is made. Tapping a row asks the user-info provider from AppHelper to open that live video. It
 * then closes the current screen, through toCloseLive when the host is a LivePullActivity and
 * otherwise by finishing the activity.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorAdapter extends RecyclerView.Adapter<RecommendAnchorAdapter.ViewHolder> {

    /**
     * Always the Activity given to the constructor; the click handler casts it back to Activity.
     */
    private Context mContext;
    private List<CommonVideo> mItems;

    public RecommendAnchorAdapter(Activity activity, List<CommonVideo> items) {
        mContext = activity;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Entries must not be null, since author is read from the video without a check.
        final CommonVideo video = mItems.get(position);
        // Items without an author show an empty row that does nothing when tapped.
        if (video.author == null) {
            holder.ivAvatar.setImageURI((Uri) null);
            holder.loc.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.loc,View.GONE);
            // The name and the count use INVISIBLE, so they keep their space, while the location
            // uses GONE and collapses.
            holder.name.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.name,View.INVISIBLE);
            holder.onlineNum.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum,View.INVISIBLE);
            // The listener is removed so a recycled row cannot open the live of the anchor it
            // showed before.
            holder.itemView.setOnClickListener(null);
            return;
        }

        // The avatar is set when a head URL is present and cleared otherwise.
        if (!TextUtils.isEmpty(video.author.headurl)) {
            holder.ivAvatar.setImageURI(Uri.parse(video.author.headurl));
        } else {
            holder.ivAvatar.setImageURI((Uri) null);
        }

        if (!TextUtils.isEmpty(video.location)) {
            holder.loc.setText(video.author.location);
            holder.loc.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.loc,View.VISIBLE);
        } else {
            holder.loc.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.loc,View.GONE);
        }

        if (!TextUtils.isEmpty(video.author.name)) {
            holder.name.setText(video.author.name);
            holder.name.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.name,View.VISIBLE);
        } else {
            holder.name.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.name,View.INVISIBLE);
        }

        // A count of 0 or less hides the label; a count of 12 shows 12 followed by the
        // user_info_online string.
        if (video.visitors_count > 0) {
            holder.onlineNum.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum,View.VISIBLE);
            holder.onlineNum.setText(video.visitors_count + mContext.getString(R.string.user_info_online));
        } else {
            holder.onlineNum.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum,View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the anchor's live first, and only then closes the current screen.
                AppHelper.getInstance().getUserInfoProvider().toLive((Activity) mContext, video);
                if (mContext instanceof LivePullActivity) {
                    ((LivePullActivity)mContext).toCloseLive();
                } else {
                    ((Activity)mContext).finish();
                }
            }
        });
    }

    @Override
    public RecommendAnchorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.recommend_anchor_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView loc;
        public TextView name;
        public TextView onlineNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            loc = (TextView) itemView.findViewById(R.id.location);
            name = (TextView) itemView.findViewById(R.id.name);
            onlineNum = (TextView) itemView.findViewById(R.id.num);
        }
    }

}
