/*
 * Post-login screen that lists recommended authors and lets the user either follow the ones marked
 * in the list or skip. onLoad fetches the list into mItems, which the adapter shares. Either
 * button clears the recommend_follow preference, posts a batch-follow request with clear set, logs
 * a stat and closes. Back is swallowed, and closing from the task root opens the main screen
 * first.
 */
package qsbk.app.remix.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.AuthorInfo;
import qsbk.app.remix.ui.adapter.RecommendFollowAdapter;

@Route(path = "/user/recommend/follow")
public class RecommendFollowActivity extends BaseActivity{

    private RecyclerView mRecyclerView;
    /**
     * The same list instance is given to RecommendFollowAdapter; onLoad appends to it and
     * batchFollow reads each item's isFollwed mark from it.
     */
    private List<AuthorInfo> mItems = new ArrayList<>();
    private RecommendFollowAdapter mAdapter;

    private TextView tvIgnore;
    private TextView tvEnter;
    private ProgressBar progressBar;

    /**
     * Holds the [source_id, source] pairs built in getParams and is sent as its JSON string; it is
     * a field, so pairs from any earlier build stay in it.
     */
    private JsonArray followList = new JsonArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommend_follow;
    }

    @Override
    protected void initView() {
        mRecyclerView = $(R.id.recyclerview);
        tvIgnore= $(R.id.tv_ignore);
        tvEnter = $(R.id.tv_enter);
        progressBar = $(R.id.progress_bar);
    }

    @Override
    protected void initData() {
        mAdapter = new RecommendFollowAdapter(this, mItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        onLoad();

        tvIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // Removes the flag MobileLoginActivity sets from isnew, on skip as well as on
                // enter.
                PreferenceStore.instance().removeKey("recommend_follow");
                batchFollow(false);
                AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("RecommendFollow", "userAction", "pass");
                finish();
            }
        });
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                PreferenceStore.instance().removeKey("recommend_follow");
                batchFollow(true);
                AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("RecommendFollow", "userAction", "enter");
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // When nothing sits below this screen in its task, the main screen is started first so
        // that closing it does not leave the task empty.
        if (isTaskRoot()){
            AppHelper.getInstance().getUserInfoProvider().toMain(this);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the page is left through ignore or enter
    }

    private void batchFollow(final boolean follow){
        RequestManager.getInstance().post(ApiUrls.RECOMMEND_BATCH_FOLLOW, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Only enter adds pairs, one per author whose isFollwed is set: three listed with
                // two marked sends two pairs, while skipping sends the list as it already stands.
                if (follow){
                    for (AuthorInfo info : mItems){
                        if (info.isFollwed){
                            JsonArray temp = new JsonArray();
                            temp.add(Long.valueOf(info.source_id));
                            temp.add(Long.valueOf(info.source));
                            followList.add(temp);
                        }
                    }
                }
                map.put("followlist", followList.toString());
                // "clear" is sent as 1 on both skip and enter.
                map.put("clear", "1");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The success toast appears only for enter with at least one pair sent; skipping
                // stays silent.
                if (follow && followList.size() > 0)
                    ToastUtils.Long(R.string.user_follow_success);
            }
        });
    }

    private void onLoad(){ //请求推荐关注列表
        // The progress bar shows until onFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(progressBar, View.VISIBLE);
        RequestManager.getInstance().get(ApiUrls.RECOMMEND_FOLLOW_LIST, new JsonResponseCallback() {
            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(progressBar, View.GONE);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<AuthorInfo> items = response.getListResponse("recom", new TypeToken<List<AuthorInfo>>(){});

                // A null list from the response leaves mItems unchanged; new items are appended,
                // not swapped in.
                if (items != null)
                    mItems.addAll(items);

                // The adapter is refreshed only when the list holds something, so an empty result
                // leaves the view as it was.
                if (mItems != null && mItems.size() > 0){
                    mAdapter.notifyDataSetChanged();
                }
            }


        });
    }


}
