/*
 * Shows one page of the weekly gift rank. initData reads back the arguments that newInstance
 * packed, then gives the list a delegate. The list calls that delegate for the URL, the query, the
 * reply parsing, the empty text and the adapter, and the delegate reads those fields at call time.
 * Each reply's rows get their avatars filled in from the reply's templates. Page 1 also gets the
 * anchor row on top when the rows lack it.
 */
package qsbk.app.live.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.noble.NobleListAdapter;

/**
 * One page of the weekly gift rank: type 1 lists who sent the most gifts, type 2 who received the
 * most. With a user, the rank is that user's; with an anchor row (the room's anchor and its own
 * week count and rank), that row heads the first page when the list does not already hold it.
 * Rows are GiftRankData (short keys), avatars built from the reply's "t" templates.
 */
public class GiftRankFragment extends BaseTabListFragment {

    private int mType;
    private User mUser;
    private boolean mMine;
    private int mPeriod;
    private GiftRankData mAnchor;

    /**
     * The keys written here are the ones initData reads back; renaming a key on one side only
     * leaves that field at its default.
     */
    public static Fragment newInstance(int type, User user, boolean mine, int period, GiftRankData anchor) {
        GiftRankFragment fragment = new GiftRankFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("user", user);
        args.putBoolean("mine", mine);
        args.putInt("period", period);
        args.putSerializable("anchor", anchor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to type 1 and period 2. With no arguments at all the fields
            // keep their Java defaults, so type and period go out as 0.
            mType = args.getInt("type", 1);
            mUser = (User) args.getSerializable("user");
            mMine = args.getBoolean("mine", false);
            mPeriod = args.getInt("period", 2);
            mAnchor = (GiftRankData) args.getSerializable("anchor");
        }
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<GiftRankData>() {
            @Override
            public String getRequestUrl() {
                return ApiUrls.LIVE_RANK_SEND_WEEK;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(mType));
                params.put("period", String.valueOf(mPeriod));
                // Without a user the query carries only type and period. With one it adds the
                // user's origin, origin id and mine, sent as "1" or "0".
                if (mUser != null) {
                    params.put("source", String.valueOf(mUser.getOrigin()));
                    params.put("user_id", String.valueOf(mUser.getOriginId()));
                    params.put("mine", mMine ? "1" : "0");
                }
                return params;
            }

            @Override
            public List<GiftRankData> onSuccess(BaseResponse response) {
                List<GiftRankData> items = response.getListResponse("r", new TypeToken<List<GiftRankData>>() {});
                JSONObject templates = response.parent.optJSONObject("t");
                if (items != null && templates != null) {
                    for (GiftRankData item : items) {
                        // item.t names a key of the "t" object, and each "$" in that template is
                        // replaced by the row's own a. Template "x/$/y" with a "42" gives
                        // "x/42/y", and a null a gives "x//y". An unknown key gives an empty
                        // avatar, because optString returns "".
                        if (item.t != null) {
                            item.a = templates.optString(item.t).replace("$", item.a == null ? "" : item.a);
                        }
                    }
                }
                // The page check puts the anchor row on page 1 only, so later pages don't get it
                // again.
                if (items != null && mAnchor != null && mRefreshRecyclerView.getPage() == 1 && !contains(items, mAnchor)) {
                    items.add(0, mAnchor);
                }
                return items;
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyView) {
                emptyView.setTextOnly(getString(R.string.gift_rank_empty_live_rank));
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<GiftRankData> items) {
                return new NobleListAdapter(getActivity(), items);
            }
        });
    }

    /**
     * Linear scan matching on p and s together; rows equal in those two but different in other
     * fields count as present.
     */
    private static boolean contains(List<GiftRankData> items, GiftRankData row) {
        for (GiftRankData item : items) {
            if (item.p == row.p && item.s == row.s) {
                return true;
            }
        }
        return false;
    }
}
