/*
 * Binds each Video of the follow live row to an avatar, a name and a status icon, styled as an
 * audio room, a live video or neither. Clicking reports a click stat with the constructor's source
 * and opens the live room with request code 1009, which FollowFragment.onActivityResult handles.
 * Each bind also reports a show stat.
 */
package qsbk.app.remix.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class FollowLiveAdapter extends BaseRecyclerViewAdapter<Video> {

    /**
     * Source tag passed with every click and show stat.
     */
    private String mSource;

    public FollowLiveAdapter(Context context, List<Video> list,String source) {
        super(context, list);
        mSource = source;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final Video video) {
        if (video != null) {
            SimpleDraweeView avatar = (SimpleDraweeView) holder.getView(R.id.sd_avatar);
            ImageView livingIcon = (ImageView) holder.getView(R.id.iv_living);
            // The rounding params come from the view's hierarchy. They are changed and set back
            // on every bind.
            RoundingParams params = avatar.getHierarchy().getRoundingParams();
            // Audio rooms show content text and the thumbnail; live videos show the author's name
            // and avatar. Both get a circular avatar with a 2dp border and a living icon.
            if (video.isAudioRoom()) {
                holder.setText(R.id.tv_username, video.getContent());
                avatar.setImageURI(video.getThumbUrl());
                params.setBorder(0xffc038ff, ScreenUtils.dp2Px(2));
                params.setRoundAsCircle(true);
                avatar.getHierarchy().setRoundingParams(params);
                livingIcon.setVisibility(View.VISIBLE);
                livingIcon.setImageResource(R.drawable.user_audio_living);
            } else if (video.isLiveVideo()) {
                holder.setText(R.id.tv_username, video.getAuthorName());
                avatar.setImageURI(video.getAuthorAvatar());
                params.setBorder(0xffff258f, ScreenUtils.dp2Px(2));
                params.setRoundAsCircle(true);
                avatar.getHierarchy().setRoundingParams(params);
                livingIcon.setVisibility(View.VISIBLE);
                livingIcon.setImageResource(R.drawable.user_living);
            } else {
                holder.setText(R.id.tv_username, video.getAuthorName());
                avatar.setImageURI(video.getAuthorAvatar());
                // The border is cleared because the params are reused from earlier binds.
                // INVISIBLE keeps the icon's space so rows stay aligned.
                params.setBorder(0, 0);
                avatar.getHierarchy().setRoundingParams(params);
                livingIcon.setVisibility(View.INVISIBLE);
            }
        }
        // The bound position is captured and passed to toLive.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AppHelper.getInstance().getUserInfoProvider().getStatService().onUserClickEvent(video.author,mSource);
                AppHelper.getInstance().getUserInfoProvider().toLive((Activity) mContext, video, null, "followlist", position,1009);
            }
        });
        AppHelper.getInstance().getUserInfoProvider().getStatService().onUserShowEvent(video.author,mSource);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // One layout serves every view type.
        return R.layout.item_follow_live;
    }
}
