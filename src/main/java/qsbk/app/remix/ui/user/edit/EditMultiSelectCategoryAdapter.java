/*
 * Lists categories, each with an optional icon and a name, and highlights one row at a time
 * through the view's selected state. A tap moves the highlight to that row, redraws all rows and
 * passes the position to the listener, which loads that category's options.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.remix.R;

public class EditMultiSelectCategoryAdapter extends BaseRecyclerViewAdapter<UserExtraOption> {
    /**
     * Index of the highlighted category. It starts at 0, so the first row is highlighted before
     * any tap.
     */
    private int mSelectItem;
    private AdapterView.OnItemClickListener mListener;

    public EditMultiSelectCategoryAdapter(Context context, List<UserExtraOption> data, AdapterView.OnItemClickListener listener) {
        super(context, data);
        mListener = listener;
        mSelectItem = 0;
    }

    /**
     * Returns null when the index is past the end of the list, for example an empty list with
     * index 0.
     */
    public UserExtraOption getSelectedItem() {
        return mSelectItem < mData.size() ? mData.get(mSelectItem) : null;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_edit_multi_select_category_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, UserExtraOption data) {
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getView(R.id.iv_icon);
        ivIcon.setImageURI(data.icon);
        holder.setGone(R.id.iv_icon, !TextUtils.isEmpty(data.icon));
        holder.setText(R.id.tv_content, data.name);

        // Every bind sets the selected state again so a recycled row does not keep an old
        // highlight.
        holder.itemView.setSelected(position == mSelectItem);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // position is the index captured at bind time. notifyDataSetChanged rebinds every
                // row, so only the tapped row stays selected.
                mSelectItem = position;
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onItemClick(null, view, position, 0);
                }
            }
        });
    }
}
