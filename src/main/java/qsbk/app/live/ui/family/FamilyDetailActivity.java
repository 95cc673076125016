/*
 * Family page that first shows whatever name, badge and avatar its opener passed. For a positive
 * family id it then fetches page 1 of the weekly member rank to find the head, and fetches that
 * head's user info to replace the shown family with the server copy. The head lookup also sets
 * mIdentity. Both buttons pass mIdentity on, with the family id, to the member list or the anchor
 * list.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.r0adkll.slidr.Slidr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;

/**
 * A family: its name, avatar and badge, and the ways into its member rank and the anchors it
 * supports. What the opener passes shows at once; the family is then read from the server: the
 * head of its member rank (FAMILY_MEMBER_WEEK_RANK), and that head's family (LIVE_USER_INFO).
 * The head sees the members with the expel menu (identity 1).
 */
public class FamilyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Zero when the opener passed no id; then nothing is loaded, and the lists are opened with 0.
     */
    private long mFamilyId;
    /**
     * 1 when the current user is the rank head, otherwise 0. It stays 0 until loadHead succeeds,
     * so a tap before then opens the lists as an ordinary member.
     */
    private int mIdentity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_detail;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.family_detail);
        findViewById(R.id.family_members).setOnClickListener(this);
        findViewById(R.id.family_anchors).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mFamilyId = intent.getLongExtra("familyId", 0);
        showFamily(intent.getStringExtra("familyName"), intent.getStringExtra("familyBadge"), intent.getStringExtra("familyAvatar"));
        if (mFamilyId > 0) {
            loadHead();
        }
    }

    /**
     * Called first with the intent extras and again with the server copy, so each call must cope
     * with empty values.
     */
    private void showFamily(String name, String badge, String avatar) {
        ((TextView) findViewById(R.id.family_name)).setText(name);
        TextView badgeView = findViewById(R.id.family_badge);
        badgeView.setText(badge);
        // An empty or null badge hides the badge view instead of leaving it blank.
        badgeView.setVisibility(TextUtils.isEmpty(badge) ? View.GONE : View.VISIBLE);
        // An empty avatar keeps whatever image is already shown, so a missing server avatar does
        // not clear one the opener passed.
        if (!TextUtils.isEmpty(avatar)) {
            ((SimpleDraweeView) findViewById(R.id.family_avatar)).setImageURI(avatar);
        }
    }

    /** The head of the family's member rank: "l", or the one member of a family of one. */
    private void loadHead() {
        RequestManager.getInstance().get(ApiUrls.FAMILY_MEMBER_WEEK_RANK, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("familyid", String.valueOf(mFamilyId));
                params.put("page", "1");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject head = response.parent.optJSONObject("l");
                JSONArray members = response.parent.optJSONArray("m");
                // Without an "l" object, the first entry of "m" is used; with neither, nothing
                // more loads.
                if (head == null && members != null) {
                    head = members.optJSONObject(0);
                }
                if (head != null) {
                    // optLong gives 0 for a missing "u", which then matches only a user id of 0.
                    mIdentity = head.optLong("u") == AppHelper.getInstance().getUserInfoProvider().getUserId() ? 1 : 0;
                    // The head's "s" and "u" become the query_source and query_source_id of the
                    // user-info request.
                    loadFamily(head.optLong("s"), head.optLong("u"));
                }
            }
        }, "family_head", true);
    }

    private void loadFamily(final long source, final long id) {
        RequestManager.getInstance().get(ApiUrls.LIVE_USER_INFO, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", String.valueOf(source));
                params.put("query_source_id", String.valueOf(id));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject family = response.parent.optJSONObject("family_info");
                // The info is shown only when its family id matches this page's, so a head who
                // belongs to another family does not overwrite the page.
                if (family != null && family.optLong("fid") == mFamilyId) {
                    showFamily(family.optString("n"), family.optString("b"), family.optString("r"));
                }
            }
        }, "family_info", true);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the anchors entry, here the members entry, opens the member list.
        Class<?> target = v.getId() == R.id.family_anchors ? FamilyAnchorActivity.class : FamilyMemberActivity.class;
        Intent intent = new Intent(this, target);
        intent.putExtra("familyId", mFamilyId);
        intent.putExtra("identity", mIdentity);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same setup as the other slidable pages: a transparent window so what lies beneath shows
        // while the page is slid away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
