/*
 * Searches users by a typed key and lists the matches. initView wires both the search button and
 * the keyboard's search action to search(). search() trims the text, hides the keyboard and sends
 * a GET with the key. The reply replaces the contents of mItems, which the adapter holds, and the
 * empty label shows when no user came back. A failed request only shows its message and leaves the
 * earlier results in place.
 */
package qsbk.app.remix.ui.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.SearchUserAdapter;

/** Finds users by name or id (SEARCH_USER, "key") and lists them; a row opens the user page. */
public class SearchUserActivity extends BaseActivity {
    private EditText mKeyET;
    private TextView mEmptyTV;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private final List<User> mItems = new ArrayList<>();
    private SearchUserAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    protected void initView() {
        setUp();
        mKeyET = $(R.id.et_search);
        mEmptyTV = $(R.id.tv_empty);
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchUserAdapter(this, mItems);
        recyclerView.setAdapter(mAdapter);
        mKeyET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; any other action keeps the
                // keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        $(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void search() {
        final String key = mKeyET.getText().toString().trim();
        // A blank or all-space key sends no request and leaves the current list and empty label as
        // they are.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        RequestManager.getInstance().get(ApiUrls.SEARCH_USER, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", key);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<User> users = response.getListResponse("users", new TypeToken<List<User>>() {
                });
                mItems.clear();
                // A reply without a users list counts as no matches: the list is emptied and the
                // empty label is shown.
                if (users != null) {
                    mItems.addAll(users);
                }
                mAdapter.notifyDataSetChanged();
                mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int code, String msg) {
                showSnackbar(msg);
            }
        }, "search_user");
    }
}
