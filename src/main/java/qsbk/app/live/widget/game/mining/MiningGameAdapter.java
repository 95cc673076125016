/*
 * Binds the mining game's pit items to image cells and forwards clicks on undug pits to a
 * listener. Each cell loads data.gi, with a placeholder chosen by the gold or silver mine flag.
 * The flag is read at bind time, so setMineType only affects cells bound after the call.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

/**
 * 挖金矿 矿坑
 */

public class MiningGameAdapter extends BaseRecyclerViewAdapter<MiningConfig.MineItem> {

    /**
     * Optional; while it is null, clicks are ignored.
     */
    private AdapterView.OnItemClickListener mListener;

    /**
     * Defaults to false, so cells get the silver placeholder until setMineType(true) is called.
     */
    private boolean mGoldMine;


    public MiningGameAdapter(Context context, List<MiningConfig.MineItem> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_mining_item;
    }

    public void setMineType(boolean goldMine) {
        mGoldMine = goldMine;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final MiningConfig.MineItem data) {
        SimpleDraweeView imageView = holder.getView(R.id.image);
        // The placeholder is shown while the data.gi image loads.
        imageView.getHierarchy().setPlaceholderImage(mGoldMine ? R.drawable.live_game_mining_mine_gold : R.drawable.live_game_mining_mine_silver);
        imageView.setImageURI(data.gi);

        // A fresh listener is attached on every bind, which replaces the one from whatever item
        // this recycled view showed before, so the captured position and data match the current
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                // These instrumentation calls run before the dug check, so they see every click,
                // including clicks on pits that are already dug.
                VdsAgent.onClick(this, view);
                // Only items not yet dug (g of zero or less) report clicks. The parent is null, and the
                // id argument carries data.i rather than the position.
                if (null != mListener && data.g <= 0) {
                    mListener.onItemClick(null, view, position, data.i);
                }
            }
        });
    }
}
