/*
 * Dialog listing the room's nobles. initView finds the views and wires the redirect button, then
 * initData creates the adapter over the shared mItems list and starts loadData. loadData requests
 * the list for mRoomId and rewrites each item's a field from a template map. It then refills
 * mItems, updates the count title and shows either the empty placeholder or the list, and finally
 * shows a banner from the same response. On failure the list is cleared and the placeholder offers
 * a retry that repeats the request.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class NobleListDialog extends BaseDialog {
    private TextView tvTitle;
    private SimpleDraweeView mBanner;

    private long mRoomId;
    private User mAnchor;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private NobleListAdapter mAdapter;
    /**
     * Owned by the dialog and passed to the adapter by reference. refreshData changes it in place
     * so the adapter sees each update.
     */
    private ArrayList<GiftRankData> mItems = new ArrayList<>();

    private EmptyPlaceholderView emptyView;

    public NobleListDialog(Context context, User anchor, long roomId) {
        super(context);

        this.mAnchor = anchor;
        this.mRoomId = roomId;
    }

    private void showBanner(JSONObject banner) {
        // optString yields an empty string when the key is absent, and a null banner gives a null
        // pic. In both cases the click handler skips navigation and only dismisses.
        final String pic = banner != null ? banner.optString("url") : null;
        mBanner.setImageURI(pic);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Checking pic first also keeps banner from being dereferenced when it is null,
                // since a null banner always gives a null pic.
                if (!TextUtils.isEmpty(pic)) {
                    int webType = banner.optInt("webtp", 0);
                    String redirectUrl = banner.optString("redirect_url");
                    // webtp 1 opens the full-screen web page. 0, which is the default when the key
                    // is absent, or any other value opens the regular web page.
                    if (webType == 1)
                        FullScreenWebActivity.launch(getContext(), redirectUrl);
                    else
                        WebActivity.launch(getContext(), redirectUrl);
                }
                // Dismisses on every banner tap, whether or not a page was opened.
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_list_dialog;
    }

    @Override
    protected void initData() {
        // Runs before any data arrives, so the title first shows a count of 0.
        refreshTitle();
        // Relies on initView having already found mRecyclerView. getBaseContext is cast to
        // BaseActivity because the adapter needs an Activity to open user pages.
        mAdapter = new NobleListAdapter((BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);

        loadData();
    }

    @Override
    protected void initView() {
        mBanner = (SimpleDraweeView) findViewById(R.id.iv_banner);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        emptyView = (EmptyPlaceholderView) findViewById(R.id.empty);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
        findViewById(R.id.btn_redirect).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the noble page for the same anchor and closes this dialog.
                NobleActivity.launch(getContext(), mAnchor);
                dismiss();
            }
        });
    }

    public void loadData() {
        RequestManager.getInstance().get(ApiUrls.LIVE_NOBLE_LIST, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public void onFailed(int code, String message) {
                // Clears rows from an earlier load so the list and the title count both drop to 0
                // before the error shows.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), code, new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        // Retry calls loadData again, which repeats the progress state, the
                        // request and these callbacks.
                        loadData();
                    }
                }, false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                final List<GiftRankData> items = response.getListResponse("f", new TypeToken<List<GiftRankData>>() {});
                if (items != null) {
                    for (GiftRankData item : items) {
                        // Each item's t picks a template string from the response's top-level t
                        // object, and every "$" in it is replaced by the item's current a. For
                        // example, template "img/$/s" with a equal to "42" gives "img/42/s". A
                        // missing template key gives an empty string, so a becomes empty.
                        item.a = response.parent.optJSONObject("t").optString(item.t).replace("$", item.a);
                    }
                }
                refreshData(items);
                refreshTitle();

                // The placeholder content is set only for an empty result; otherwise the
                // placeholder is hidden so the list shows.
                if (size() == 0) {
                    emptyView.setEmptyContent(false, R.drawable.noble_list_empty, getContext().getString(R.string.noble_empty), 0, "", null);
                } else {
                    emptyView.hide();
                }

                // The banner comes from the top-level bn object and is shown whether or not the
                // list is empty.
                showBanner(response.parent.optJSONObject("bn"));
            }
        });
    }

    public void refreshData(List<GiftRankData> list) {
        // A null list just clears the rows, which is how onFailed empties the dialog.
        mItems.clear();
        if (null != list) {
            mItems.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void refreshTitle() {
        // The current row count is formatted into the title resource, so three rows fill the
        // template with 3.
        String tips = getContext().getString(R.string.noble_list_title, size());
        tvTitle.setText(tips);
    }

    public int size() {
        return null == mItems ? 0 : mItems.size();
    }
}
