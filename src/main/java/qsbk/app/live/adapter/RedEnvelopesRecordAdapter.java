/*
 * Binds red-envelope claim records, one per row, showing the coin amount, the claimer's name and
 * the avatar through the base adapter's getLayoutId and updateData hooks.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;
import qsbk.app.live.model.CoinRecord;

public class RedEnvelopesRecordAdapter extends BaseRecyclerViewAdapter {

    public RedEnvelopesRecordAdapter(Context context, List<CoinRecord> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // The same layout serves every view type.
        return R.layout.live_red_envelopes_record_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder vh, int position, Object item) {
        // Items must be CoinRecord objects with a non-null user, because both the cast and the
        // field reads below assume it.
        CoinRecord coinRecord = (CoinRecord) item;
        TextView tvDiamond = (TextView) vh.getView(R.id.tv_diamond);
        tvDiamond.setText(String.valueOf(coinRecord.coin));

        TextView tvName = (TextView) vh.getView(R.id.tv_name);
        tvName.setText(coinRecord.user.name);

        SimpleDraweeView ivAvatar = (SimpleDraweeView) vh.getView(R.id.iv_avatar);
        ivAvatar.setImageURI(coinRecord.user.avatar);
    }
}
