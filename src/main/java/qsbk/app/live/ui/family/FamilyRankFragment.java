/*
 * Fragment that loads the whole family rank in one request and lists it. initView sets up the
 * RecyclerView with an adapter that reads the fragment's own mItems. forceRefresh, called from
 * initData and open to other callers, fetches FAMILY_RANK, replaces the contents of mItems with
 * the returned families and notifies that adapter. The isLoading flag lets only one request run at
 * a time.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;
import qsbk.app.live.widget.family.FamilyLevelView;

/**
 * The family rank list. FAMILY_RANK answers the families under "f", each with the keys the family
 * objects use elsewhere (fid, n name, r avatar, b badge, fl level) and c its rank value. A row
 * opens FamilyDetailActivity.
 */
public class FamilyRankFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * Shared by the fragment, which refills it, and the inner adapter, which reads it. Being
     * final, it is only cleared and refilled, never replaced, so the adapter always sees the
     * current list.
     */
    protected final List<JSONObject> mItems = new ArrayList<>();
    /**
     * Set when a request starts and cleared in onFinished; while it is set, further refreshes are
     * ignored, not queued.
     */
    private boolean isLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.live_family_rank_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(new FamilyRankAdapter());
    }

    @Override
    protected void initData() {
        forceRefresh();
    }

    /** Reloads the list from the top. */
    public void forceRefresh() {
        // A refresh asked for during a running one is dropped, so the caller gets whatever the
        // running request returns.
        if (isLoading) {
            return;
        }
        isLoading = true;
        RequestManager.getInstance().get(ApiUrls.FAMILY_RANK, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The list is cleared only on success, so a failed request leaves the previous
                // rank on screen.
                mItems.clear();
                JSONArray families = response.parent.optJSONArray("f");
                if (families != null) {
                    // Entries that are not objects are skipped. For example, an array of family A,
                    // a number and family B gives two rows: A ranked 1 and B ranked 2, since ranks
                    // come from list positions.
                    for (int i = 0; i < families.length(); i++) {
                        JSONObject family = families.optJSONObject(i);
                        if (family != null) {
                            mItems.add(family);
                        }
                    }
                }
                // Checked because the request can finish while the fragment has no view or no
                // adapter.
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                isLoading = false;
            }
        }, "family_rank");
    }

    private class FamilyRankAdapter extends RecyclerView.Adapter<FamilyRankAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_family_rank_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final JSONObject family = mItems.get(position);
            // The rank shown is the position plus one, so it follows the server's order and not a
            // field of the family.
            holder.tvRank.setText(String.valueOf(position + 1));
            holder.ivAvatar.setImageURI(family.optString("r"));
            holder.tvName.setText(family.optString("n"));
            // The family level "fl" and the badge "b" both go to the level view.
            holder.flLevel.setLevelAndName(family.optInt("fl"), family.optString("b"));
            holder.tvValue.setText(String.valueOf(family.optLong("c")));
            // A new listener is set on each bind, so a recycled row opens the family that is bound
            // to it now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FamilyDetailActivity.class);
                    // These extras match what FamilyDetailActivity reads, so its name, avatar and
                    // badge show before its own requests return.
                    intent.putExtra("familyId", family.optLong("fid"));
                    intent.putExtra("familyName", family.optString("n"));
                    intent.putExtra("familyAvatar", family.optString("r"));
                    intent.putExtra("familyBadge", family.optString("b"));
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvRank;
            final SimpleDraweeView ivAvatar;
            final TextView tvName;
            final FamilyLevelView flLevel;
            final TextView tvValue;

            /**
             * The five views are found once per holder and reused on every bind.
             */
            ViewHolder(View itemView) {
                super(itemView);
                tvRank = itemView.findViewById(R.id.tv_rank);
                ivAvatar = itemView.findViewById(R.id.iv_avatar);
                tvName = itemView.findViewById(R.id.tv_name);
                flLevel = itemView.findViewById(R.id.fl_level);
                tvValue = itemView.findViewById(R.id.tv_value);
            }
        }
    }
}
