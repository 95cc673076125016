/*
 * A RecyclerView adapter that shows a grid of gift cells from a list of GiftData and tracks which
 * gift is selected, pulsing the selected gift's image with a looping scale animation. Each bind
 * checks the gift's resource download state, then shows either a progress bar or the gift's name,
 * free count and price. A click toggles the gift, clears selection and animators on every other
 * item, and reports to an optional listener. The selected index, each item's selected flag and its
 * animator live on the shared items, so clicks and clearGiftCheck must keep them in step. Every
 * list element is cast to GiftData.
 */
package qsbk.app.live.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.GiftResourceCache;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ViewHolder> {

    public static final int TYPE_LIVE = 1;
    public static final int TYPE_VIDEO = 2;

    // 是否使用钻石
    public static boolean usingDiamond = true;
    /**
     * Only read by isGiftResDownloadComplete, where a value above 0 makes gifts with a frame array
     * (ga) wait for their download.
     */
    private int mGiftType;

    private final Context mContext;
    private final List<?> mItems;
    /**
     * Position of the selected gift, or -1 when none; it holds the int default 0 until a click or
     * clearGiftCheck sets it.
     */
    private int mSelectedItem;
    private OnGiftItemClickListener mListener;

    public GiftBoxAdapter(Context context, List<?> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * Scales the view from 1 to 1.15 once over 400 ms, then swings 1.15 to 1 and back forever at
     * 600 ms per leg; the set never ends on its own, so callers must cancel it.
     */
    private AnimatorSet getScaleAnimator(final View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.15f);
        scaleX.setRepeatCount(0);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.15f);
        scaleY.setRepeatCount(0);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.playTogether(scaleX, scaleY);
        scaleUp.setDuration(400);

        scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.15f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.15f, 1f);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.setDuration(600);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(scaleUp, scaleDown);

        return animatorSet;
    }

    /**
     * Alpha-video gifts (gv with a non-empty r) are checked first under the "alphaVideoId_" key;
     * frame-array gifts are checked under "giftId_" only when mGiftType is positive; any other
     * gift counts as ready.
     */
    private boolean isGiftResDownloadComplete(GiftData data) {
        long giftId = data.getId();
        if (data.gv != null && !TextUtils.isEmpty(data.gv.r)) {
            return GiftResourceCache.instance().isGiftResDownloaded("alphaVideoId_", giftId);
        } else if (data.ga != null && data.ga.length > 0 && mGiftType > 0) {
            return GiftResourceCache.instance().isGiftResDownloaded("giftId_", giftId);
        }
        return true;
    }

    /**
     * Passes null, which the overload turns into an id of 0, so only an item whose id is 0 would
     * stay selected.
     */
    public void clearGiftCheck() {
        this.clearGiftCheck(null);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setGiftType(int giftType) {
        mGiftType = giftType;
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Items not matching the id are deselected and lose their animators; a matching item is marked
     * selected and its index stored (with duplicate ids, the last match wins). The full refresh
     * lets bind restart the animator for the selected cell.
     */
    public void clearGiftCheck(GiftData data) {
        mSelectedItem = -1;
        if (mItems != null) {
            long dataId = data != null ? data.getId() : 0;
            for (int i = 0; i < mItems.size(); i++) {
                GiftData item = (GiftData) mItems.get(i);
                if (item.getId() != dataId) {
                    item.selected = false;
                    if (item.mAnimator != null) {
                        item.mAnimator.cancel();
                        item.mAnimator = null;
                    }
                } else {
                    mSelectedItem = i;
                    item.selected = true;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final GiftData item = (GiftData) mItems.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // 资源还未下载完成时无法选中
                if (holder.progressBar.getVisibility() == View.VISIBLE) {
                    ToastUtils.Short(R.string.live_gift_downloading);
                    return;
                }

                // 红包及网页类礼物不可选中
                if (item.isRedEnvelope() || item.isWebTransparent() || item.isWebNormal()) {
                    item.selected = false;
                } else {
                    item.selected = !item.selected;
                }
                holder.itemView.setSelected(item.selected);

                if (item.selected) {
                    if (!TextUtils.isEmpty(item.toast)) {
                        ToastUtils.Short(item.toast);
                    }
                    // An existing animator is cancelled and restarted, so the pulse begins again
                    // from the scale-up phase.
                    if (item.mAnimator == null) {
                        item.mAnimator = getScaleAnimator(holder.image);
                    } else {
                        item.mAnimator.cancel();
                    }
                    item.mAnimator.start();
                } else {
                    if (item.mAnimator != null) {
                        item.mAnimator.cancel();
                        item.mAnimator = null;
                    }
                    // Cancelling leaves the image at whatever scale it reached, so it is reset by
                    // hand.
                    holder.image.setScaleX(1f);
                    holder.image.setScaleY(1f);
                }
                // When a different cell is clicked, every other item is cleared; the grid is only
                // redrawn if some item lost an animator, since that item was the one still showing
                // a pulse.
                if (mSelectedItem != position) {
                    mSelectedItem = item.selected ? position : -1;
                    boolean changed = false;
                    for (int i = 0; i < mItems.size(); i++) {
                        if (i != position) {
                            GiftData data = (GiftData) mItems.get(i);
                            data.selected = false;
                            if (data.mAnimator != null) {
                                changed = true;
                                data.mAnimator.cancel();
                                data.mAnimator = null;
                            }
                        }
                    }
                    if (changed) {
                        GiftBoxAdapter.this.notifyDataSetChanged();
                    }
                } else if (!item.selected) {
                    mSelectedItem = -1;
                }

                // Fires for every click that passes the download check, including deselection and
                // unselectable gifts.
                if (mListener != null) {
                    mListener.onGiftItemClick(position, item);
                }
            }
        });
        // Views are recycled, so the selected state is restored from the item on each bind.
        holder.itemView.setSelected(item.selected);
        if (TextUtils.isEmpty(item.tb)) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setImageURI(item.tb);
        }

        // A downloading cell hides price and free count, shows the loading text and dims the image
        // to half alpha.
        if (!isGiftResDownloadComplete(item)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.progressBar, View.VISIBLE);
            holder.llFreeNum.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.llFreeNum, View.GONE);
            holder.llPrice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.llPrice, View.GONE);
            holder.name.setText(R.string.live_gift_load);
            holder.image.setAlpha(0.5f);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
            holder.llPrice.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.llPrice, View.VISIBLE);
            // When gn is empty the name is left unchanged, so a recycled view keeps its earlier
            // text.
            if (!TextUtils.isEmpty(item.gn)) {
                holder.name.setText(item.gn);
            }
            holder.image.setAlpha(1f);
            // The free count is looked up by gd, not by getId().
            int freeCount = ConfigManager.instance().getGiftCountById(item.gd);
            if (item.isFreeGift() || freeCount > 0) {
                // Examples: 250000000 gives 2.5 to formatDecimal for the yi string; 150000 uses
                // integer division, 150000 / 10000 = 15, for the wan string; 12345 gives 1.2345 to
                // formatDecimal for the wan string; anything below 10000 is shown as is.
                if (freeCount >= 100000000) {
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_yi, NumberFormatUtils.formatDecimal(freeCount / 1e8f)));
                } else if (freeCount >= 100000) {
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_wan, String.valueOf(freeCount / 10000)));
                } else if (freeCount >= 10000) {
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_wan, NumberFormatUtils.formatDecimal(freeCount / 10000.f)));
                } else {
                    holder.freeNum.setText(String.valueOf(freeCount));
                }
                holder.llFreeNum.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.llFreeNum, View.VISIBLE);
            } else {
                holder.llFreeNum.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.llFreeNum, View.GONE);
            }

            // Normal gifts, or any gift without desc, show a price: when pr is above 0 the icon
            // and amount follow usingDiamond (diamond with pr, otherwise the like icon with pp);
            // when pr is 0 the free-gift text is shown. Other gifts show desc instead.
            if (item.isNormalGift() || TextUtils.isEmpty(item.desc)) {
                if (item.pr > 0) {
                    holder.priceDiamond.setVisibility(View.VISIBLE);
                    holder.priceDiamond.setImageResource(usingDiamond ? R.drawable.live_gift_diamond : R.drawable.live_balance_like);
                    holder.price.setText(String.valueOf(usingDiamond ? item.pr : item.pp));
                } else {
                    holder.priceDiamond.setVisibility(View.GONE);
                    holder.price.setText(R.string.live_gift_free_gift);
                }
            } else {
                holder.priceDiamond.setVisibility(View.GONE);
                holder.price.setText(String.valueOf(item.desc));
            }
        }
        // The scale is reset first because a recycled image may still carry a scale left by
        // another item's animator.
        holder.image.setImageURI(item.ig);
        holder.image.setScaleX(1f);
        holder.image.setScaleY(1f);
        if (item.selected) {
            if (item.mAnimator == null) {
                item.mAnimator = getScaleAnimator(holder.image);
            } else {
                item.mAnimator.cancel();
            }
            // The item may now be bound to a different view, so the reused animator is pointed at
            // this holder's image before starting.
            item.mAnimator.setTarget(holder.image);
            item.mAnimator.start();
        } else {
            // clearAnimation only clears view animations; the property animator is cancelled
            // separately below.
            holder.image.clearAnimation();
            if (item.mAnimator != null) {
                item.mAnimator.cancel();
                item.mAnimator = null;
            }
        }
    }

    @NonNull
    @Override
    public GiftBoxAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the cell the parent's layout
        // params; RecyclerView attaches it later.
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_gift_grid_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Receives the clicked position and gift after the selection state has been updated.
     */
    public interface OnGiftItemClickListener {
        void onGiftItemClick(int index, GiftData giftData);
    }

    /**
     * Looks up the cell's views once, so each bind can reuse them without searching the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public SimpleDraweeView checkBox;
        public ProgressBar progressBar;
        public TextView name;
        public View llPrice;
        public TextView price;
        public ImageView priceDiamond;
        public View llFreeNum;
        public TextView freeNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.live_image);
            checkBox = itemView.findViewById(R.id.live_checkbox);
            progressBar = itemView.findViewById(R.id.progress_bar);
            name = itemView.findViewById(R.id.live_name);
            llPrice = itemView.findViewById(R.id.ll_price);
            price = itemView.findViewById(R.id.live_price);
            priceDiamond = itemView.findViewById(R.id.live_price_diamond);
            llFreeNum = itemView.findViewById(R.id.ll_free_num);
            freeNum = itemView.findViewById(R.id.live_gift_free_num);
        }
    }
}
