/*
 * Shows recommended users, passed in through the launching Intent, as a list in a transparent
 * dialog-style activity. Tapping the first target on a row opens that user's page. Tapping the
 * second asks the server for a one-vs-one session and opens it if one comes back, and both taps
 * close the list. The activity finishes at once when no users are supplied, and the close icon
 * also finishes it.
 */
package qsbk.app.live.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ChooseAnthorRecyclerAdapter;
import qsbk.app.live.model.RecommendUser;

public class ChooseAnthorActivity extends BaseActivity {
    private ImageView close;
    public RecyclerView recyclerView;
    public ArrayList<RecommendUser> users;
    public ChooseAnthorRecyclerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen underneath show around the dialog
        // layout.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_anthor;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the Serializable extra; an extra that is not an ArrayList would
            // throw here.
            users = (ArrayList<RecommendUser>) intent.getSerializableExtra("user");
        }
        // An absent or empty list leaves nothing to choose, so the activity finishes before any
        // adapter or list setup.
        if (users == null || users.size() == 0) {
            finish();
            return;
        }
        adapter = new ChooseAnthorRecyclerAdapter(users,this);
        adapter.setClickListenner(new ChooseAnthorRecyclerAdapter.OnAnthorClickListener() {
            @Override
            public void onClick(int anchor, final int position) {
                // position indexes the same list handed to the adapter, so that list must stay
                // unchanged while it is shown.
                final User user = users.get(position).author;
                // anchor tells which target was hit: 0 opens the profile and 1 queries one-vs-one,
                // while other values do nothing.
                if (anchor == 0) {
                    AppHelper.getInstance().getUserInfoProvider().toUserPage(ChooseAnthorActivity.this,user);
                    finish();
                } else if (anchor == 1) {
                    RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_QUERY, new JsonResponseCallback() {
                        @Override
                        public Map<String, String> getParams(){
                            Map<String, String> params = new HashMap<>();
                            // The query identifies the user by origin and platform id.
                            params.put("query_source", Long.toString(user.getOrigin()));
                            params.put("user_id", Long.toString(user.getPlatformId()));
                            return params;
                        }

                        @Override
                        public void onSuccess(BaseResponse response){
                            OneVsOne onevsone = response.getResponse(new TypeToken<OneVsOne>(){});
                            // A null parse leaves nothing to open, so no one-vs-one screen starts.
                            if(onevsone != null) {
                                // The tapped author is attached to the parsed session so the next
                                // screen knows which user it is for.
                                onevsone.author = user;
                                AppHelper.getInstance().getUserInfoProvider().toOneVsOne(getActivity(), onevsone, 1, "recommend_popup");
                            }
                        }
                    }, "recommendUser");
                    // finish runs as soon as the request is queued, without waiting for its
                    // response.
                    finish();
                }
            }
        });
        // recyclerView is assigned in initView, so this code depends on initView having run before
        // initData.
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager  = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // A fixed size is declared because the list contents do not change after this setup.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        close = (ImageView) $(R.id.dialog_choose_close);
        recyclerView = (RecyclerView) $(R.id.recyclerview);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }
}
