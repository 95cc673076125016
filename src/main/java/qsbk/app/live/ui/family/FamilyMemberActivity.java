/*
 * Shows a paged list of family members and serves as the base for other family lists through
 * overridable hooks. initData reads familyId and identity from the launching intent. It then gives
 * RefreshRecyclerView a delegate that forwards the URL, parsing, empty text and adapter creation
 * to those hooks, and each request asks for 10 items of that family. Subclasses override the hooks
 * to change the source, the item type and the adapter while the refresh and paging logic stays
 * shared. familyHead is set only while the first page is parsed.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseTabListActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAllMemberAdapter;
import qsbk.app.live.model.FamilyMemberData;

public class FamilyMemberActivity extends BaseTabListActivity {

    /**
     * Comes from the "familyId" extra and stays 0 if the extra or the intent is absent; it is sent
     * as the familyid parameter.
     */
    protected long familyId;
    /**
     * Comes from the "identity" extra (default 0) and is handed to the member adapter.
     */
    protected int identity;
    protected FamilyMemberData familyHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Attaches edge-swipe-to-close behaviour using the app's shared Slidr config.
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    @Override
    protected void initView() {
        super.initView();
        setUp();
        setTitle(obtainTitle());
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            familyId = intent.getLongExtra("familyId", 0);
            identity = intent.getIntExtra("identity", 0);
        }

        // Each delegate method calls back into this activity's hooks, so subclass overrides take
        // effect on every refresh and page load.
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate() {
            @Override
            public Map<String, String> getRequestParams() {

                Map<String, String> params = new HashMap<>();
                params.put("count", "10");
                // familyId is read in initData before this delegate is built, so requests carry
                // the intent's value.
                params.put("familyid", familyId + "");
                return params;
            }

            @Override
            public String getRequestUrl() {
                return FamilyMemberActivity.this.getRequestUrl();
            }

            @Override
            public List onSuccess(BaseResponse baseResponse) {
                return FamilyMemberActivity.this.loadDataSuccess(baseResponse);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView placeHolderView) {
                placeHolderView.setTextOnly(FamilyMemberActivity.this.getEmptyContent());
            }

            @Override
            public RecyclerView.Adapter getAdapter(List datas) {
                return FamilyMemberActivity.this.initAdapter(datas);
            }
        });
    }

    protected String obtainTitle() {
        return getString(R.string.family_member);
    }

    protected String getEmptyContent() {
        return getString(R.string.family_no_member);
    }


    protected String getRequestUrl() {
        return ApiUrls.FAMILY_MEMBER_WEEK_RANK;
    }


    protected RecyclerView.Adapter initAdapter(List datas) {
        FamilyAllMemberAdapter adapter = new FamilyAllMemberAdapter(this, datas, familyId);
        adapter.setIdentity(identity);
        return adapter;
    }

    protected List loadDataSuccess(BaseResponse baseResponse) {
        // Members come from the "m" array, while the family head comes separately from "l".
        List<FamilyMemberData> datas = baseResponse.getListResponse("m", new TypeToken<List<FamilyMemberData>>() {});

        if (datas != null && datas.size() > 0) {
            // On the first page the family head is moved to the top of the list
            if (mRefreshRecyclerView.getPage() == 1) {
                familyHead = baseResponse.getResponse("l", new TypeToken<FamilyMemberData>() {});
                if (familyHead != null) {
                    // remove drops an entry equal to the head, if there is one, before the head is
                    // inserted at index 0.
                    datas.remove(familyHead);
                    datas.add(0, familyHead);
                }
            }
            // Fill each item's template from the "t" map, substituting "$" with the item's value
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).a = baseResponse.parent.optJSONObject("t").optString(
                        datas.get(i).t).replace("$", datas.get(i).a);
            }
        }
        // A null or empty list is returned unchanged, so neither the head handling nor the
        // template filling runs.
        return datas;
    }
}
