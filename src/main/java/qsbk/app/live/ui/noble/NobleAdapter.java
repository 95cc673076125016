/*
 * Lists one tier's privileges in a grid after a single header cell. Position 0 is the header,
 * showing the tier logo, the user's status for that tier, looping medal animations, and the count
 * of lit privileges against the total. Every later position shows privilege position minus one. A
 * privilege is lit when its id is in the tier's light list, which is read once at construction.
 * Tapping an item opens a dialog with the frame for this tier, or the frame stored under level 0
 * if the tier has none.
 */
package qsbk.app.live.ui.noble;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.Badge;
import qsbk.app.core.model.FrameInfo;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.VipInfo;
import qsbk.app.core.util.NobleManager;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class NobleAdapter extends BaseRecyclerViewAdapter<Badge> {
    private final int VIEW_HEADER = 0;
    private final int VIEW_ITEM = 1;
    private long mNobleLevel;
    /**
     * Ids of the privileges this tier includes. When it is null, every item is dark and the lit
     * count is 0.
     */
    private List<Long> mLightItems;

    public NobleAdapter(Context context, List<Badge> data, long level) {
        super(context, data);
        mNobleLevel = level;
        mLightItems = NobleManager.instance().getNobleLight(mNobleLevel);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header in front of the data.
        return super.getItemCount() + 1;
    }

    @Override
    protected int getLayoutId(int viewType) {
        if (viewType == VIEW_HEADER) {
            return R.layout.live_noble_header;
        }
        return R.layout.live_noble_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final Badge data) {
        if (viewType == VIEW_HEADER) {
            NobleData nobleData = NobleManager.instance().getNobleData(mNobleLevel);
            SimpleDraweeView ivIcon = holder.getView(R.id.iv_image);
            ivIcon.setImageURI(nobleData != null ? nobleData.logo : null);

            VipInfo vipInfo = NobleManager.instance().getNobleStatus(mNobleLevel);
            // Status 1 shows an active title with the expiry date, and status 2 an expired one. A
            // src of 1 adds the experience-card label to either. Any other status, or none, reads
            // as not opened with no expiry text.
            if (vipInfo != null && vipInfo.status == 1) {
                holder.setText(R.id.tv_title, mContext.getString(R.string.noble_open_role,
                        nobleData != null ? nobleData.name : "",
                        vipInfo.src == 1 ? mContext.getString(R.string.noble_experience_card) : ""));
                holder.setText(R.id.tv_expire, mContext.getString(R.string.noble_open_expired_at, vipInfo.getExpiredAt()));
            } else if (vipInfo != null && vipInfo.status == 2) {
                holder.setText(R.id.tv_title, mContext.getString(R.string.noble_open_expired,
                        vipInfo.src == 1 ? mContext.getString(R.string.noble_experience_card) : ""));
                holder.setText(R.id.tv_expire, mContext.getString(R.string.noble_open_expired_desc));
            } else {
                holder.setText(R.id.tv_title, R.string.noble_not_open);
                holder.setText(R.id.tv_expire, "");
            }

            FrameAnimationView ivFrameBg = holder.getView(R.id.iv_frame_anim_bg);
            ivFrameBg.setFramesInAssets("live_noble_medal_bg");
            ivFrameBg.loop(true);
            ivFrameBg.enableCache(true);
            ivFrameBg.start();

            FrameAnimationView ivFrame = holder.getView(R.id.iv_frame_anim);
            ivFrame.setFramesInAssets("live_noble_medal");
            ivFrame.loop(true);
            ivFrame.enableCache(true);
            ivFrame.start();

            holder.setText(R.id.tv_privilege, mContext.getString(R.string.noble_privileges,
                    mLightItems != null ? mLightItems.size() : 0, super.getItemCount()));
        } else {
            boolean lighted = mLightItems != null && mLightItems.contains(data.id);
            SimpleDraweeView ivIcon = holder.getView(R.id.iv_image);
            // Lit items show the light icon at full opacity; unlit ones show the dark icon at half
            // opacity.
            ivIcon.setAlpha(lighted ? 1f : 0.5f);
            ivIcon.setImageURI(lighted ? data.light_icon : data.dark_icon);
            holder.setText(R.id.tv_title, data.label);
            holder.getView(R.id.tv_title).setSelected(lighted);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (data.frame != null) {
                        // Level 0 holds the default frame, overridden by a level-specific one
                        FrameInfo info = data.frame.get(0l);
                        if (data.frame.containsKey(mNobleLevel)) {
                            info = data.frame.get(mNobleLevel);
                        }
                        if (info != null) {
                            NoblePrivilegeDialog dialog = new NoblePrivilegeDialog(mContext, info);
                            dialog.show();
                            VdsAgent.showDialog(dialog);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getRealPosition(int position) {
        // Positions 0 and 1 both map to data index 0. The header branch ignores the data it
        // receives.
        return position > 0 ? position - 1 : 0;
    }

    @Override
    protected int getViewType(int position) {
        return position == 0 ? VIEW_HEADER : VIEW_ITEM;
    }
}
