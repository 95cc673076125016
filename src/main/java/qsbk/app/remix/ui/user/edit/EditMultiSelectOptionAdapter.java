/*
 * Lists the options of one category, puts a check mark on those already picked, and toggles a pick
 * on tap. Picks live in the shared list of UserExtraValue entries, each tagged with a category id.
 * mSelectedOptions caches the values in that list that belong to mCategory, so binding needs only
 * a contains check. The cache is rebuilt only in setCategory, so that must be called whenever the
 * category changes or the shared list is changed elsewhere.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.remix.R;

public class EditMultiSelectOptionAdapter extends BaseRecyclerViewAdapter<String> {
    private AdapterView.OnItemClickListener mListener;

    private List<UserExtraValue> mSelectedItems;
    private List<String> mSelectedOptions = new ArrayList<>();
    private String mCategory;

    public EditMultiSelectOptionAdapter(Context context, List<String> data, List<UserExtraValue> selected, AdapterView.OnItemClickListener listener) {
        super(context, data);
        mSelectedItems = selected;
        mListener = listener;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * Example: with picks (a,x), (b,y), (a,z), calling setCategory("a") leaves the cache as [x,
     * z].
     */
    public void setCategory(String category) {
        mCategory = category;

        mSelectedOptions.clear();
        for (UserExtraValue value: mSelectedItems) {
            if (TextUtils.equals(value.id, category)) {
                mSelectedOptions.add(value.v);
            }
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.user_edit_multi_select_option_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final String data) {
        holder.setText(R.id.tv_content, data);
        holder.getView(R.id.iv_icon).setSelected(mSelectedOptions.contains(data));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Tapping a checked option removes it from the cache and removes its first
                // matching entry from the shared list. The loop breaks right after that removal,
                // because going on with a for-each over a list that was just modified can throw
                // ConcurrentModificationException.
                boolean isCancel = mSelectedOptions.contains(data);
                if (isCancel) {
                    mSelectedOptions.remove(data);
                    for (UserExtraValue value: mSelectedItems) {
                        if (TextUtils.equals(value.id, mCategory) && TextUtils.equals(value.v, data)) {
                            mSelectedItems.remove(value);
                            break;
                        }
                    }
                } else {
                    // The limit of 9 counts picks from all categories, not only this one. With 9
                    // picked anywhere, a new tap shows a toast and returns before redrawing or
                    // calling the listener.
                    if (mSelectedItems.size() >= 9) {
                        ToastUtils.Short(String.format("\u6700\u591a\u53ea\u80fd\u9009\u53d6%d\u4e2a\u54e6", 9));
                        return;
                    }

                    mSelectedOptions.add(data);
                    mSelectedItems.add(new UserExtraValue(mCategory, data));
                }

                notifyDataSetChanged();

                if (mListener != null) {
                    // The id tells the listener what happened: 0 for a removal, 1 for an addition.
                    mListener.onItemClick(null, view, position, isCancel ? 0 : 1);
                }

            }
        });
    }
}
