/*
 * Binds market entries as a cover, name, price and an action button. The button's look and
 * behaviour depend on item.o. For 1 and 3 the button is active: it opens a PayDialog for item.i
 * when the user is logged in, or starts login otherwise. For 2 and every other value the button is
 * set non-clickable, with its own label and background. Taps on the cover go to an optional
 * MarketItemClickListener.
 */
package qsbk.app.live.ui.bag;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.NoticeItem;

public class MarketAdapter extends BaseRecyclerViewAdapter {
    /**
     * Optional. The cover tap checks it for null.
     */
    private MarketItemClickListener listener;

    public MarketAdapter(Context context, List<NoticeItem> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_market;
    }

    public void setMarketItemClickListener(MarketItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int viewType, final Object data) {
        final NoticeItem item = (NoticeItem) data;
        // The cover is loaded from item.c, the name from item.n and the price from item.m,
        // formatted with String.valueOf.
        AppHelper.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) holder.getView(R.id.iv_cover), item.c);
        holder.setText(R.id.tv_name, item.n);
        holder.setText(R.id.tv_price, String.valueOf(item.m));
        // o equal to 1 shows the "buy" label and background.
        if (item.o == 1) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.buy));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
            holder.getView(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Payment needs a logged-in user. Otherwise login is started with request code
                    // 1000 on the adapter's context, which must be a FragmentActivity.
                    if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                        // data is the same object as item, so this passes item.i to the dialog.
                        Dialog dialog = new PayDialog(mContext, ((NoticeItem) data).i);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                    } else {
                        AppHelper.getInstance().getUserInfoProvider().toLogin((FragmentActivity) mContext, 1000);
                    }
                }
            });
        } else if (item.o == 3) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.renew));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_renew);
            holder.getView(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                        Dialog dialog = new PayDialog(mContext, ((NoticeItem) data).i);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                    } else {
                        AppHelper.getInstance().getUserInfoProvider().toLogin((FragmentActivity) mContext, 1000);
                    }
                }
            });
        } else if (item.o == 2) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.limit_open));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_limit_open);
            holder.getView(R.id.tv_buy).setClickable(false);
        } else {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.not_open));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_not_open);
            holder.getView(R.id.tv_buy).setClickable(false);
        }
        // The cover is tappable whatever o is, and reports the bound item to the listener.
        holder.getView(R.id.iv_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public interface MarketItemClickListener {
        void onItemClick(NoticeItem item);
    }
}
