/*
 * Shows the users the signed-in user has blocked and lets each one be unblocked. initData fetches
 * the list once and replaces the contents of mItems, which the adapter holds by reference.
 * deleteUserFormBlacklist posts the unblock for one user and removes that user on screen only
 * after the server agrees. Both paths end in onItemsChanged, which redraws the list and sets the
 * empty label.
 */
package qsbk.app.remix.ui.user;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.BlacklistAdapter;

/** The users the signed-in user blocked (BLACKLIST); a row's delete unblocks (BLACKLIST_DELETE). */
public class BlacklistActivity extends BaseActivity {
    private final List<User> mItems = new ArrayList<>();
    private BlacklistAdapter mAdapter;
    private TextView mEmptyTV;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.blacklist_title));
        mEmptyTV = $(R.id.tv_empty);
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BlacklistAdapter(this, mItems);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        RequestManager.getInstance().get(ApiUrls.BLACKLIST, new JsonResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<User> users = response.getListResponse("users", new TypeToken<List<User>>() {
                });
                mItems.clear();
                // A reply without a users list counts as an empty blacklist.
                if (users != null) {
                    mItems.addAll(users);
                }
                onItemsChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                showSnackbar(msg);
            }
        }, "blacklist");
    }

    /**
     * Call this after every change to mItems. The adapter reads the same list and only redraws on
     * the notify, and the empty label follows whether anything is left.
     */
    private void onItemsChanged() {
        mAdapter.notifyDataSetChanged();
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void deleteUserFormBlacklist(final User user) {
        // The user's id fills the URL pattern. The origin and origin id go as form fields, each
        // made a string by appending an empty string.
        RequestManager.getInstance().post(String.format(ApiUrls.BLACKLIST_DELETE, user.id), new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", user.getOrigin() + "");
                params.put("f_uid", user.getOriginId() + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The row goes away only on success. On failure the list is untouched and only the
                // message is shown.
                mItems.remove(user);
                onItemsChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                showSnackbar(msg);
            }
        }, "blacklist_delete");
    }
}
