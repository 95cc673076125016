/*
 * Shows the family's supported-anchor list by reusing FamilyMemberActivity's paged list and
 * overriding only its hooks: the empty text, the request URL, the adapter, the response parsing
 * and the title. The parent's refresh delegate calls these hooks, so each page loads from
 * FAMILY_ANCHOR_SUPPORT and is parsed into TaskBrief items shown by FamilyAnchorAdapter.
 */
package qsbk.app.live.ui.family;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAnchorAdapter;
import qsbk.app.live.model.TaskBrief;

public class FamilyAnchorActivity extends FamilyMemberActivity {

    @Override
    protected String getEmptyContent() {
        return getString(R.string.family_no_anchor);
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.FAMILY_ANCHOR_SUPPORT;
    }

    @Override
    protected RecyclerView.Adapter initAdapter(List datas) {
        FamilyAnchorAdapter adapter = new FamilyAnchorAdapter(this, datas);
        return adapter;
    }

    @Override
    protected List loadDataSuccess(BaseResponse baseResponse) {
        // Items come from the "msg" array, and unlike the parent no head entry is moved to the
        // front.
        List<TaskBrief> datas = baseResponse.getListResponse("msg", new TypeToken<List<TaskBrief>>() {});

        if (datas != null && datas.size() > 0) {
            // Fill each item's template from the "t" map, substituting "$" with the item's value
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).a = baseResponse.parent.optJSONObject("t").optString(
                        datas.get(i).t).replace("$", datas.get(i).a);

            }
        }
        return datas;
    }

    @Override
    protected String obtainTitle() {
        return getResources().getString(R.string.family_support_anchor);
    }
}
