/*
 * Binds bag entries to a grid, plus one trailing tail cell after the data. Each entry is drawn by
 * its type. Type 0 is an effect, or a "go buy" placeholder when itemId is 0. Type 1, 2 and 3
 * entries show a "use now" button. Button taps go out through BagActionListener, except equipping
 * an effect (type 0) or using a type 3 item. Those show a confirm dialog, call a server endpoint
 * and, on success, ask the listener to refresh.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.CouponItem;

public class BagAdapter extends BaseRecyclerViewAdapter {
    /**
     * Optional. Every use checks it for null, so taps before setClickItem are ignored.
     */
    private BagActionListener clickListener;

    public BagAdapter(Context context, List<CouponItem> list) {
        super(context, list);
    }

    @Override
    public int getItemCount() {
        // Adds one position for the tail cell: with 3 items there are 4 positions, and position 3
        // is the tail.
        return mData.size() + 1;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // View type 0 uses the item layout and view type 1 uses the tail layout, matching
        // getViewType below.
        return viewType == 0 ? R.layout.item_bag : R.layout.item_bag_tail;
    }

    @Override
    protected int getViewType(int position) {
        // Only the position just past the data gets type 1.
        return position < mData.size() ? 0 : 1;
    }

    public void setClickItem(BagActionListener listener) {
        clickListener = listener;
    }

    @Override
    protected void updateData(final int position, ViewHolder holder, int viewType, Object item) {
        final CouponItem couponItem = (CouponItem) item;
        // If the bound item is null, the method leaves the views untouched and binds nothing.
        if (couponItem == null) {
            return;
        }
        if (couponItem.type == 0) {
            if (couponItem.itemId == 0) {//背包为空时的占位项
                ((SimpleDraweeView) holder.getView(R.id.iv_cover)).setImageURI("res:///" + R.drawable.live_bag_new);
                holder.setText(R.id.tv_name, R.string.live_bag_no_effect);
                holder.setText(R.id.tv_days, "");
                holder.setText(R.id.tv_desc, R.string.live_bag_to_market);
                holder.setText(R.id.equip, R.string.buy);
                // The placeholder's button is labelled "buy" and sends the user to the market
                // through the listener.
                holder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_not_equip);
                holder.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        if (clickListener != null) {
                            clickListener.toMarket(v);
                        }
                    }
                });
            } else {
                // With total at 0, the entry's own artwork (from code), name, remaining days and
                // subtitle are shown. Any other total shows the default effect's drawable and
                // fixed texts.
                if (couponItem.total == 0) {
                    AppHelper.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) holder.getView(R.id.iv_cover), couponItem.code);
                    holder.setText(R.id.tv_name, couponItem.name);
                    // -1 means no expiry. Any other value is formatted into the days-left string:
                    // discount 7 fills the placeholder with 7.
                    if (couponItem.discount == -1) {
                        holder.setText(R.id.tv_days, R.string.live_bag_forever);
                    } else {
                        holder.setText(R.id.tv_days, mContext.getString(R.string.live_bag_day_left, couponItem.discount));
                    }
                    holder.setText(R.id.tv_desc, couponItem.subtitle);
                } else {
                    ((SimpleDraweeView) holder.getView(R.id.iv_cover)).setImageURI("res:///" + R.drawable.live_bag_default);
                    holder.setText(R.id.tv_name, R.string.live_bag_default_effect);
                    holder.setText(R.id.tv_days, "");
                    holder.setText(R.id.tv_desc, R.string.live_bag_effect_desc);
                }
                // Entries marked available show as equipped, and the button is made non-clickable.
                if (couponItem.available) {
                    holder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_not_equip);
                    holder.setText(R.id.equip, R.string.live_bag_equipped);
                    holder.getView(R.id.equip).setClickable(false);
                } else {
                    holder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_equip);
                    holder.setText(R.id.equip, R.string.live_bag_equip);
                    // Equipping asks for confirmation first. Only the positive action calls
                    // equipAnim with this entry's itemId.
                    holder.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            com.bytedance.applog.q3.a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    equipAnim(couponItem.itemId);
                                }
                            };
                            builder.message(mContext.getString(R.string.live_bag_equip_tips))
                                    .positiveAction(mContext.getString(R.string.setting_confirm))
                                    .negativeAction(mContext.getString(R.string.setting_cancel));
                            // The adapter's context is cast to FragmentActivity, so the adapter
                            // must be built with an activity context or this throws
                            // ClassCastException.
                            AppHelper.showDialogFragment((FragmentActivity) mContext, builder);
                        }
                    });
                }
            }
        } else if (couponItem.type == 1 || couponItem.type == 2 || couponItem.type == 3) {
            // Type 2 takes its cover from picture and its title from name followed by code (name
            // "A" and code "B" show "AB"). Types 1 and 3 use code for the cover and name alone as
            // the title.
            boolean isGift = couponItem.type == 2;
            AppHelper.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) holder.getView(R.id.iv_cover), isGift ? couponItem.picture : couponItem.code);
            String name = isGift ? couponItem.name + couponItem.code : couponItem.name;
            holder.setText(R.id.tv_name, name);
            if (couponItem.discount == -1) {
                holder.setText(R.id.tv_days, R.string.live_bag_forever);
            } else {
                holder.setText(R.id.tv_days, mContext.getString(R.string.live_bag_day_left, couponItem.discount));
            }
            holder.setText(R.id.tv_desc, couponItem.subtitle);
            holder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_equip);
            holder.setText(R.id.equip, R.string.live_bag_use_now);
            holder.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The same button does three things: type 1 opens payment, type 2 goes to the
                    // main screen, and type 3 confirms and then calls equipNoble.
                    if (clickListener != null) {
                        if (couponItem.type == 1) {
                            clickListener.toPay(v);
                        } else if (couponItem.type == 2) {
                            clickListener.toMain(v);
                        } else if (couponItem.type == 3) {
                            DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    equipNoble(couponItem.itemId);
                                }
                            };
                            // The confirm message is built with the item's name.
                            builder.message(mContext.getString(R.string.live_bag_use_tips, couponItem.name))
                                    .positiveAction(mContext.getString(R.string.setting_confirm))
                                    .negativeAction(mContext.getString(R.string.setting_cancel));
                            AppHelper.showDialogFragment((FragmentActivity) mContext, builder);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a GET to the equip endpoint with the id as a decimal string. Only success is handled
     * here: it shows a toast and asks the listener to reload the bag, so the new equipped state is
     * shown.
     */
    private void equipAnim(final long id) {
        RequestManager.getInstance().get(ApiUrls.LIVE_BAG_EQUIP, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Long(R.string.live_bag_equip_success);
                if (clickListener != null) {
                    clickListener.onRefresh();
                }
            }
        });
    }

    /**
     * Same flow as equipAnim, but against the noble endpoint. It is used for type 3 entries.
     */
    private void equipNoble(final long id) {
        RequestManager.getInstance().get(ApiUrls.LIVE_BAG_EQUIP_NOBLE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Long(R.string.live_bag_equip_success);
                if (clickListener != null) {
                    clickListener.onRefresh();
                }
            }
        });
    }

    /**
     * Callbacks the host supplies. The first three navigate away, and onRefresh reloads the list
     * after a successful equip.
     */
    public interface BagActionListener {
        void toPay(View view);

        void toMain(View view);

        void toMarket(View view);

        void onRefresh();
    }
}
