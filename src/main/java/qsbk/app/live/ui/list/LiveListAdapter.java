/*
 * Turns a list of CommonVideo into grid cells, with an optional header view at position 0 that
 * shifts every item index down by one. Each bind sets the cell height from the screen width and
 * fills in the cover, video path, texts, up to two decoration images and the anchor level badge.
 * Each bind also reports a show stat. A click reports a click stat and then passes the index into
 * the item list, not the adapter position, to the listener set through setOnItemClickListener.
 * addHeaderView only stores the view; nothing here tells the RecyclerView that rows changed.
 */
package qsbk.app.live.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_LIVE = 2;

    /**
     * Held by reference as passed to the constructor; getItemCount treats null as an empty list.
     */
    private List<CommonVideo> mItems;
    private Context mContext;

    private View mHeaderView = null;

    /**
     * Integer math runs left to right: on a 1080px screen where 32dp is 96px, (1080 - 96) / 2 =
     * 492, 492 * 196 = 96432, and 96432 / 172 = 560px per cell.
     */
    private int mLiveItemHeight = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(32)) / 2 * 196 / 172;

    private AdapterView.OnItemClickListener mListener;
    private String discover_type;

    public LiveListAdapter(Context context, List<CommonVideo> users, String type) {
        this.mItems = users;
        this.mContext = context;
        discover_type = type;
    }

    /**
     * Passing null removes the header row, so every item position moves back by one; callers must
     * get the RecyclerView to redraw for the change to show.
     */
    public void addHeaderView(View headerView) {
        this.mHeaderView = headerView;
    }

    @Override
    public int getItemCount() {
        // The count is the item count plus one row for the header at position 0 when it is set.
        int count = mItems != null ? mItems.size() : 0;
        return mHeaderView != null ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is only ever at position 0, and only while a header view is set.
        if (mHeaderView != null && position == 0)
            return TYPE_HEADER;

        return TYPE_LIVE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            // The header view's content is filled in by whoever supplied it, so there is nothing
            // to bind here.
            return;
        } else if (type == TYPE_LIVE) {
            // Position is offset by one when a header is set; out of range means nothing
            // is bound.
            int index = mHeaderView != null ? position - 1 : position;
            // Example: with a header set, adapter position 3 maps to item index 2, and position 0
            // never gets here because it is the header.
            final CommonVideo video = index >= 0 && index < mItems.size() ? mItems.get(index) : null;
            if (video == null) return;

            LiveViewHolder viewHolder = (LiveViewHolder) holder;
            // The height is set on every bind, so recycled holders always get the computed cell
            // height.
            viewHolder.itemView.getLayoutParams().height = mLiveItemHeight;

            viewHolder.mLocation.setText(video.location);
            viewHolder.mNumTv.setText(video.getVisitorsCount());
            viewHolder.mImage.loadCover(video.getThumbUrl());
            // Audio rooms pass null instead of the live URL, so only the cover is given for them.
            viewHolder.mImage.setVideoPath(video.isAudioRoom() ? null : video.getLiveUrl());
            viewHolder.mContent.setText(video.getContent());

            // At most the first two decoration URLs are shown. Each branch sets both views'
            // visibility so a recycled holder never keeps images from an earlier item.
            if (null != video.list_dec_url2 && video.list_dec_url2.length > 0) {
                viewHolder.mDecView.setVisibility(View.VISIBLE);
                viewHolder.mDecView.setImageURI(video.list_dec_url2[0]);

                if (video.list_dec_url2.length > 1) {
                    viewHolder.mDecView1.setVisibility(View.VISIBLE);
                    viewHolder.mDecView1.setImageURI(video.list_dec_url2[1]);
                } else {
                    viewHolder.mDecView1.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mDecView.setVisibility(View.GONE);
                viewHolder.mDecView1.setVisibility(View.GONE);
            }

            if (video.author != null) {
                viewHolder.mUserName.setText(video.author.name);
            } else {
                // Cleared rather than skipped so a recycled holder does not show the previous
                // author's name.
                viewHolder.mUserName.setText("");
            }

            // The badge appears only for non-audio rooms whose author has a positive anchor level;
            // in every other case it is hidden.
            if (video.author != null && video.author.level_anchor > 0 && !video.isAudioRoom()) {
                LevelTextHelper.setAnchorLevelText(viewHolder.liveGiftAnchorLv, video.author.level_anchor, true);
                viewHolder.liveGiftAnchorLv.setVisibility(View.VISIBLE);
                // Each visibility change is also passed to VdsAgent with the same value.
                VdsAgent.onSetViewVisibility(viewHolder.liveGiftAnchorLv, View.VISIBLE);
            } else {
                viewHolder.liveGiftAnchorLv.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.liveGiftAnchorLv, View.GONE);
            }

            // A new listener is made on each bind so it captures this bind's video and its index
            // in the items.
            // The click stat is sent before the external listener runs.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    AppHelper.getInstance().getUserInfoProvider().getStatService().onUserClickEvent(video.author, discover_type);
                    if (null != mListener) {
                        // The item-list index is sent as the position, with a null parent and an
                        // id of 0. The fragment's listener uses this index directly on its item
                        // list.
                        mListener.onItemClick(null, v, index, 0);
                    }
                }
            });
            // Fires on every bind, so a row that scrolls back into view is reported again.
            AppHelper.getInstance().getUserInfoProvider().getStatService().onUserShowEvent(video.author, discover_type);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_LIVE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_live_video, viewGroup, false);
            return new LiveViewHolder(itemView);
        } else if (type == TYPE_HEADER) {
            // The header holder wraps the single stored header view instance rather than inflating
            // a new one.
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        // Any view type other than the two constants is rejected.
        throw new RuntimeException("there is no type that matches the type: " + type);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up every child view once when the holder is created, so binding does no view searches.
     */
    public class LiveViewHolder extends RecyclerView.ViewHolder {
        public AutoPlayVideoView mImage;

        public TextView mLocation;
        public TextView mUserName;

        public TextView mContent;
        public TextView mNumTv;

        public SimpleDraweeView mDecView;
        public SimpleDraweeView mDecView1;
        public SimpleDraweeView mAvatar;

        public TextView liveGiftAnchorLv;

        public LiveViewHolder(View itemView) {
            super(itemView);
            mImage = (AutoPlayVideoView) itemView.findViewById(R.id.iv_image);
            // A 1:1 aspect ratio and a hidden play icon are set once per holder and are not
            // changed on bind.
            mImage.setAspectRatio(1f);
            mImage.setHidePlayIcon(true);

            mLocation = (TextView) itemView.findViewById(R.id.tv_location);
            mContent = (TextView) itemView.findViewById(R.id.tv_content);
            mUserName = (TextView) itemView.findViewById(R.id.tv_username);
            mNumTv = (TextView) itemView.findViewById(R.id.tv_num);
            mDecView = (SimpleDraweeView) itemView.findViewById(R.id.dec_view);
            mDecView1 = (SimpleDraweeView) itemView.findViewById(R.id.dec_view_1);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sd_avatar);
            liveGiftAnchorLv = (TextView) itemView.findViewById(R.id.live_gift_anchor_lv);
        }
    }
}
