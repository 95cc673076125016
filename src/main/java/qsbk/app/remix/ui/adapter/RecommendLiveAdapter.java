/*
 * Binds recommended live videos into cards showing thumbnail, content, visitor count, author name
 * and anchor level. Tapping a card opens the live room through the user-info provider, passing the
 * label "recommendlist", the card's position and the code 1009. Each bind also rewrites the card's
 * left and right margins, so the first card gets a wider leading gap and the last card gets a
 * trailing gap. A null list counts as empty.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class RecommendLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Video> mData;

    public RecommendLiveAdapter(Context context, List<Video> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so the RecyclerView can be set up before any data
        // arrives.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // onCreateViewHolder only ever creates ItemViewHolder, so this check passes for every
        // holder this adapter produces.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            Video video = mData.get(pos);
            // A null entry skips content binding, so the recycled card keeps the text and image of
            // its previous row.
            if (video != null) {
                itemViewHolder.mImage.setImageURI(video.getThumbUrl());
                itemViewHolder.mContent.setText(video.getContent());
                itemViewHolder.mNumber.setText(video.getVisitorsCount());
                itemViewHolder.mName.setText(video.getAuthorName());
                LevelTextHelper.setAnchorLevelText(itemViewHolder.mLevel, video.author.level_anchor, true);
            }
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // pos is captured at bind time; this check stops a click from opening a room
                    // after the list has shrunk below that index.
                    if (pos < mData.size()) {
                        AppHelper.getInstance().getUserInfoProvider().
                                toLive((Activity) mContext, video, null, "recommendlist", pos, 1009);
                    }
                }
            });

            // The margins are changed in place on the existing params object and take effect at
            // the next layout. For 3 items: pos 0 gets 13/0 dp, pos 1 gets 10/0 dp and pos 2 gets
            // 10/12 dp. A single item matches the pos == 0 branch first, so it gets 13/0 dp and no
            // trailing gap.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) itemViewHolder.itemView.getLayoutParams();
            if (pos == 0) {
                params.leftMargin = ScreenUtils.dp2Px(13);
                params.rightMargin = ScreenUtils.dp2Px(0);
            } else if (pos == getItemCount() - 1) {
                params.leftMargin = ScreenUtils.dp2Px(10);
                params.rightMargin = ScreenUtils.dp2Px(12);
            } else {
                params.leftMargin = ScreenUtils.dp2Px(10);
                params.rightMargin = ScreenUtils.dp2Px(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than mContext.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_live_item, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mImage;
        public TextView mContent;
        public TextView mNumber;
        public TextView mName;
        public TextView mLevel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.iv_image);
            mContent = itemView.findViewById(R.id.tv_content);
            mNumber = itemView.findViewById(R.id.tv_num);
            mName = itemView.findViewById(R.id.tv_username);
            mLevel = itemView.findViewById(R.id.live_gift_anchor_lv);
        }
    }
}
