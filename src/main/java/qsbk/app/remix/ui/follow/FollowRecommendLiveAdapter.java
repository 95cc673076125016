/*
 * Binds rows of recommended live authors, each with a name, an avatar ringed by item type, a
 * follow toggle and a close button. Tapping the toggle calls requestFollow, which posts to the
 * follow or unfollow endpoint chosen from the author's current flag; on success it flips that flag
 * and rebinds every row. Binding records a show statistic and a row tap records a click statistic,
 * both tagged with the source given at construction. A row tap also opens the live with request
 * code 1009, and the close button removes the row from the shared data list.
 */
package qsbk.app.remix.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class FollowRecommendLiveAdapter extends BaseRecyclerViewAdapter<Video> {
    /**
     * Source tag attached to every show and click statistic this adapter records.
     */
    private String mSource;
    public FollowRecommendLiveAdapter(Context context, List<Video> data, String source) {
        super(context, data);
        mSource = source;
    }

    /**
     * The endpoint and the parameter names come from the inverse of the current flag: with
     * is_follow false it posts f_source and f_uid to USER_FOLLOW_NEW, and with it true it posts
     * unf_source and unf_uid to USER_UNFOLLOW_NEW. It reads video.author without a check, and
     * updateData only wires the button when author is non-null.
     */
    public void requestFollow(final Video video) {
        final boolean follow = !video.author.is_follow;
        RequestManager.getInstance().post(follow ? ApiUrls.USER_FOLLOW_NEW : ApiUrls.USER_UNFOLLOW_NEW, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (follow) {
                    params.put("f_source", video.author.getOrigin() + "");
                    params.put("f_uid", video.author.getOriginId() + "");
                } else {
                    params.put("unf_source", video.author.getOrigin() + "");
                    params.put("unf_uid", video.author.getOriginId() + "");
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Sets the local flag to the requested state and rebinds every row so the button
                // text matches the new state.
                video.author.is_follow = follow;
                notifyDataSetChanged();
            }
        }, "follow");
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final Video video) {
        final SimpleDraweeView sdAvatar = holder.getView(R.id.sd_avatar);
        final TextView tvFollow = holder.getView(R.id.tv_user_follow);
        ImageView ivLiveTip = holder.getView(R.id.iv_living);
        // The rounding params are read, changed and set back so the border and circle shape take
        // effect on this recycled avatar view.
        RoundingParams rp = sdAvatar.getHierarchy().getRoundingParams();
        // Voice rooms are tested first, so an item that is both a voice room and a live video gets
        // the voice-room thumbnail, border colour and marker.
        if (video.isAudioRoom()) {
            holder.setText(R.id.tv_username, video.getAuthorName());
            sdAvatar.setImageURI(video.getThumbUrl());
            rp.setBorder(0xFFC038FF, ScreenUtils.dp2Px(2));
            rp.setRoundAsCircle(true);
            sdAvatar.getHierarchy().setRoundingParams(rp);
            ivLiveTip.setVisibility(View.VISIBLE);
            ivLiveTip.setImageResource(R.drawable.user_audio_living);
        } else if (video.isLiveVideo()) {
            holder.setText(R.id.tv_username, video.getAuthorName());
            sdAvatar.setImageURI(video.getAuthorAvatar());
            rp.setBorder(0xFFFF258F, ScreenUtils.dp2Px(2));
            rp.setRoundAsCircle(true);
            sdAvatar.getHierarchy().setRoundingParams(rp);
            ivLiveTip.setVisibility(View.VISIBLE);
            ivLiveTip.setImageResource(R.drawable.user_living);
        } else {
            ivLiveTip.setVisibility(View.INVISIBLE);
        }

        // The button is hidden when there is no author, because requestFollow reads author fields.
        if (video.author != null) {
            tvFollow.setVisibility(View.VISIBLE);
            // Each visibility change and click is also passed to the VdsAgent analytics calls.
            VdsAgent.onSetViewVisibility(tvFollow, View.VISIBLE);
            tvFollow.setText(video.author.is_follow ? R.string.user_has_followed : R.string.user_follow);
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    requestFollow(video);
                }
            });
        } else {
            tvFollow.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(tvFollow, View.INVISIBLE);
        }
        // This runs on every bind, so a row that scrolls back into view records another show
        // event.
        AppHelper.getInstance().getUserInfoProvider().getStatService().onUserShowEvent(video.author, mSource);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AppHelper.getInstance().getUserInfoProvider().getStatService().onUserClickEvent(video.author, mSource);
                // The context is cast to Activity. Request code 1009 is the same code that
                // BaseLiveListFragment handles in onActivityResult.
                AppHelper.getInstance().getUserInfoProvider().toLive((Activity) mContext, video, null, "followlist", 0, 1009);
            }
        });
        holder.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // position is captured at bind time. notifyDataSetChanged rebinds every row right
                // after the removal, so later taps use the new positions.
                mData.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Every view type uses this one row layout.
        return R.layout.item_follow_recommend_live;
    }
}
