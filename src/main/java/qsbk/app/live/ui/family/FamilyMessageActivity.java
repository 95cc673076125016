/*
 * List screen built on BaseTabListActivity. initView sets the title after the base setup. initData
 * hands mRefreshRecyclerView a delegate that names the MESSAGE_FAMILY endpoint, turns each
 * response into a list of notice objects, sets the empty-state text and wraps the list in an
 * adapter. The adapter shows each notice's text and its formatted time.
 */
package qsbk.app.live.ui.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseTabListActivity;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;

/**
 * The family's notices, opened from the family row of the message list. Pages of MESSAGE_FAMILY
 * carry the notices under "data", each with its text ("cont") and time ("time").
 */
@Route(path = "/live/message/family")
public class FamilyMessageActivity extends BaseTabListActivity {

    @Override
    protected void initView() {
        // The base setup runs before the title is set, and initData below follows the same order.
        super.initView();
        setTitle(getString(R.string.msg_drawer_message_family));
    }

    @Override
    protected void initData() {
        super.initData();
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<JSONObject>() {
            @Override
            public String getRequestUrl() {
                return ApiUrls.MESSAGE_FAMILY;
            }

            @Override
            public List<JSONObject> onSuccess(BaseResponse response) {
                // Builds the items of one response. Entries of "data" that are not JSON objects
                // are skipped, and a missing array gives an empty list, so this list never holds a
                // null item.
                List<JSONObject> items = new ArrayList<>();
                JSONArray data = response.parent.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
                return items;
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyView) {
                // Shown instead of the list when it is empty.
                emptyView.setTextOnly(getString(R.string.family_message_empty_live_rank));
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<JSONObject> items) {
                return new MessageAdapter(items);
            }
        });
    }

    private static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
        /**
         * Holds the list it was given, not a copy, so changes its owner makes to that list show up
         * once the adapter is notified.
         */
        private final List<JSONObject> mItems;

        MessageAdapter(List<JSONObject> items) {
            mItems = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_family_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject item = mItems.get(position);
            holder.tvContent.setText(item.optString("cont"));
            // A missing "time" becomes 0 before it is formatted.
            holder.tvTime.setText(TimeFormatter.getAccuracyTimePostStr(item.optLong("time")));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so nothing is bound.
            return mItems != null ? mItems.size() : 0;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvContent;
            final TextView tvTime;

            /**
             * The two text views are found once per holder and reused on every bind.
             */
            ViewHolder(View itemView) {
                super(itemView);
                tvContent = itemView.findViewById(R.id.tv_content);
                tvTime = itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
