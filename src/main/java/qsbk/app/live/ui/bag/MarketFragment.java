/*
 * Shows a pull-to-refresh list of live market items and previews an entry effect when certain
 * items are tapped. RefreshRecyclerView runs the list: it asks the delegate for the request URL
 * and params, passes each response to onSuccess, and hands the resulting list to getAdapter.
 * onSuccess uses the template map from ConfigManager to rewrite each item's c when it is not
 * already a valid URL. A config update callback is registered before the config refresh starts, so
 * a successful config update forces the list to reload with the new templates.
 */
package qsbk.app.live.ui.bag;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.ItemTemplateList;
import qsbk.app.live.model.LiveBaseContent;
import qsbk.app.live.model.NoticeItem;
import qsbk.app.live.model.PlaceholderContent;
import qsbk.app.live.model.UserInfo;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;

/**
 * <pre>
 *     Description: 直播市场 item 列表 Fragment
 * </pre>
 *
 */
public class MarketFragment extends BaseFragment {

    /**
     * Assigned in initView and used by initData, so initView must run before initData.
     */
    private RefreshRecyclerView mRefreshRecyclerView;
    /**
     * Layer that plays the entry preview built in the item click handler.
     */
    private SuperUserEnterAnimLayout superUserEnterAnimLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initData() {
        // Tags this list's refresh with the class's simple name.
        mRefreshRecyclerView.setRefreshTag(MarketFragment.class.getSimpleName());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate() {
            @Override
            public RecyclerView.Adapter getAdapter(List noticeItemList) {
                MarketAdapter adapter = new MarketAdapter(getContext(), noticeItemList);
                adapter.setMarketItemClickListener(item -> {
                    // Only items whose o is 1 or 2 get a preview; taps on any other item do
                    // nothing here.
                    if (item.o == 1 || item.o == 2) {
                        // 用当前用户的信息在动画层预览进场效果
                        FamilyEnterEffect effect = new FamilyEnterEffect();

                        UserInfo userInfo = new UserInfo();
                        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                        // With no logged-in user there is no avatar or name for the preview, so
                        // the tap is ignored.
                        if (user == null) {
                            return;
                        }
                        userInfo.avatar = user.headurl;
                        userInfo.name = user.name;
                        // item.i is narrowed to int by the cast before it is stored in ld.
                        userInfo.ld = (int) item.i;
                        // The cast on the next line succeeds because m has just been set to a
                        // PlaceholderContent, which must be a LiveBaseContent.
                        effect.m = new PlaceholderContent();
                        ((LiveBaseContent) effect.m).u = userInfo;
                        superUserEnterAnimLayout.addEnterMessage(effect);
                    }
                });
                return adapter;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap();
                // Asks the server for 10 items per request.
                params.put("count", "10");
                return params;
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.LIVE_MARKET;
            }

            @Override
            public List onSuccess(BaseResponse rsp) {
                ItemTemplateList response = rsp.getResponse(new TypeToken<ItemTemplateList>() {
                });
                if (response != null) {
                    List<NoticeItem> noticeItemList = response.items;
                    // Templates are keyed by item t; if the config or the item list is null, items
                    // are returned unchanged.
                    Map<String, String> configInfo = ConfigManager.instance().getTemplate();
                    if (noticeItemList != null && configInfo != null) {
                        for (int i = 0; i < noticeItemList.size(); i++) {
                            NoticeItem item = noticeItemList.get(i);
                            if (configInfo.containsKey(item.t)) {
                                // 不是完整 URL 时用配置里的模板补全
                                if (item.c != null && !ApiUrls.isValidUrl(item.c)) {
                                    item.c = configInfo.get(item.t).replace("$", item.c);
                                }
                            }
                        }
                    }
                    return noticeItemList;
                }
                return null;
            }
        });

        // The callback is set before updateConfigInfo so that an update that succeeds immediately
        // still triggers forceRefresh.
        ConfigManager.instance().setUpdateConfigCallback(new ConfigManager.ConfigUpdateCallback() {
            @Override
            public void onSuccess() {
                mRefreshRecyclerView.forceRefresh();
            }
        });
        ConfigManager.instance().updateConfigInfo(true);
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = (RefreshRecyclerView) $(R.id.refresher);
        superUserEnterAnimLayout = (SuperUserEnterAnimLayout) $(R.id.enter_anim);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the callback so a config update that arrives after detach cannot call
        // forceRefresh on this fragment's list.
        ConfigManager.instance().setUpdateConfigCallback(null);
    }
}
