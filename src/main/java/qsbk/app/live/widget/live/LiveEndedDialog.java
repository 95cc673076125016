/*
 * Extends UserInfoDialog with a follow button and a horizontal list of recommended lives. initView
 * finds the views and sets up the list, and initData relies on it having run first because it uses
 * btnFollow. initData sets the title, shows the follow button only for an anchor not yet followed,
 * and requests the recommendation feed, replacing the list with each answer. A follow click hides
 * the button at once and shows it again if the request fails.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RecommendAnchorAdapter;

/**
 * Shown to a viewer when the live has ended: the anchor, a follow button, other lives worth
 * watching, and the confirm button back out of the room.
 */
public class LiveEndedDialog extends UserInfoDialog implements View.OnClickListener {

    protected TextView btnFollow;
    private final List<CommonVideo> mRecommends = new ArrayList<>();
    private RecommendAnchorAdapter mAdapter;

    public LiveEndedDialog(Context context, User user, View.OnClickListener backListener, long roomId) {
        // context must be an Activity, because it is cast to one below.
        super(context, user, backListener, roomId);
        // The recommended lives open from the room's screen.
        setOwnerActivity((Activity) context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ended_dialog;
    }

    /** The request tag of the recommended lives. */
    protected String getRecommendTag() {
        return "recommend";
    }

    @Override
    protected void initView() {
        super.initView();
        btnFollow = findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = new RecommendAnchorAdapter(getOwnerActivity(), mRecommends);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.live_ended);
        // The button is hidden when there is no user or the user is already followed. onClick sets
        // is_follow after a successful follow.
        btnFollow.setVisibility(mUser == null || mUser.is_follow ? View.GONE : View.VISIBLE);
        RequestManager.getInstance().get(ApiUrls.RECOMMEND_ANCHOR_LIST, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> items = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {});
                // Each answer replaces the whole list, and a missing feeds list leaves it empty.
                mRecommends.clear();
                if (items != null) {
                    for (CommonVideo item : items) {
                        // The ended room itself is left out.
                        if (item.author == null || mUser == null || item.author.getOrigin() != mUser.getOrigin()
                                || item.author.getOriginId() != mUser.getOriginId()) {
                            mRecommends.add(item);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }, getRecommendTag(), true);
    }

    @Override
    public void onClick(View v) {
        if (mUser != null) {
            // v is the follow button, the only view this listener is set on here. It is hidden
            // before the request and restored in onFailed.
            v.setVisibility(View.GONE);
            RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The follow request names the anchor by origin and origin id, the same pair
                    // the recommendation filter compares.
                    params.put("f_source", String.valueOf(mUser.getOrigin()));
                    params.put("f_uid", String.valueOf(mUser.getOriginId()));
                    return params;
                }

                @Override
                public void onSuccess(JSONObject json) {
                    // Records the follow on the shown user, and the button stays hidden.
                    mUser.is_follow = true;
                }

                @Override
                public void onFailed(int code, String msg) {
                    btnFollow.setVisibility(View.VISIBLE);
                }
            }, "follow", true);
        }
    }
}
