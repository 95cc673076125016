/*
 * Loads the bag page by page through a RefreshRecyclerView and shows it with BagAdapter. Each
 * response is merged into one list: items, then noble entries after the first item, then coupons,
 * then gifts. Each source is tagged with a type (3, 1, 2) that the adapter draws by. Image sources
 * that are not URLs are expanded with per-coupon-type templates from ConfigManager. The adapter's
 * listener routes taps to payment, the main screen, the market or a forced reload. Any return with
 * REQUEST_MARKET also forces a reload. initView must run before initData, because initData uses
 * the refresher that initView binds.
 */
package qsbk.app.live.ui.bag;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.CouponItem;
import qsbk.app.live.model.ShopConfig;

public class BagFragment extends BaseFragment {
    private RefreshRecyclerView refresher;
    /**
     * Used for both the market and payment launches, and checked by BagActivity when it forwards
     * results.
     */
    public static final int REQUEST_MARKET = 1101;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bag;
    }

    @Override
    protected void initData() {
        refresher.setRefreshTag(BagFragment.class.getSimpleName());
        refresher.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<CouponItem>() {
            @Override
            public RecyclerView.Adapter getAdapter(List<CouponItem> list) {
                BagAdapter adapter = new BagAdapter(getContext(), list);
                adapter.setClickItem(new BagAdapter.BagActionListener() {
                    @Override
                    public void toPay(View view) {
                        AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(), REQUEST_MARKET);
                    }

                    @Override
                    public void toMain(View view) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(getActivity(), "tab_live");
                    }

                    @Override
                    public void toMarket(View v) {
                        MarketActivity.launch(getActivity(), REQUEST_MARKET);
                    }

                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
                return adapter;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Asks the server for 10 entries per page.
                params.put("count", "10");
                return params;
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.LIVE_BAG;
            }

            @Override
            public List<CouponItem> onSuccess(BaseResponse response) {
                // A response that parses to no config returns null instead of a list.
                ShopConfig shopConfig = response.getResponse(new TypeToken<ShopConfig>() {
                });
                if (shopConfig != null) {
                    List<CouponItem> list = shopConfig.items;
                    // A missing items array becomes an empty list, so the placeholder and the
                    // merges below still have a list to work on.
                    if (list == null) {
                        list = new ArrayList<CouponItem>();
                    }
                    // The placeholder is added only for an empty first page. A later page may
                    // stay empty, so the noble insert below clamps its index to the size.
                    if (refresher.getPage() == 1 && list.isEmpty()) {
                        list.add(new CouponItem());
                    }
                    if (shopConfig.noble != null) {
                        // Tagging noble entries as type 3 makes the adapter show "use now" with
                        // the confirm-and-equip flow.
                        for (CouponItem item : shopConfig.noble) {
                            item.type = 3;
                        }
                        // Items [A, B] and noble [N] give [A, N, B]. For an empty list the index
                        // is 0.
                        list.addAll(Math.min(1, list.size()), shopConfig.noble);
                    }
                    if (shopConfig.coupons != null) {
                        for (CouponItem item : shopConfig.coupons) {
                            item.type = 1;
                        }
                        // Coupons and then gifts go at the end, after items and nobles, so the
                        // order the server sends is kept within each group.
                        list.addAll(shopConfig.coupons);
                    }
                    if (shopConfig.gifts != null) {
                        for (CouponItem item : shopConfig.gifts) {
                            item.type = 2;
                        }
                        list.addAll(shopConfig.gifts);
                    }
                    // For each entry whose couponType has a template, a source that is not a valid
                    // URL is put into the template. Every "$" is replaced: template "pre/$/post"
                    // with code "abc" gives "pre/abc/post". Gifts rewrite picture, and every other
                    // type rewrites code, matching what the adapter loads.
                    Map<String, String> template = ConfigManager.instance().getTemplate();
                    for (CouponItem item : list) {
                        if (template != null && template.containsKey(item.couponType)) {
                            boolean isGift = item.type == 2;
                            String src = isGift ? item.picture : item.code;
                            // Null sources and values that are already URLs are left alone, so
                            // running this twice on the same entry does not nest templates.
                            if (src != null && !ApiUrls.isValidUrl(src)) {
                                src = template.get(item.couponType).replace("$", src);
                                if (isGift) {
                                    item.picture = src;
                                } else {
                                    item.code = src;
                                }
                            }
                        }
                    }
                    return list;
                }
                return null;
            }
        });
        if (refresher.getGridLayoutManager() != null) {
            refresher.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions at or past the item count, which means the adapter's tail cell,
                    // take 2 spans. Each data entry takes 1.
                    return position >= refresher.getItems().size() ? 2 : 1;
                }
            });
        }
        // Triggers the first page load once the refresh logic is built.
        refresh();
    }

    @Override
    protected void initView() {
        // Binds the refresher that initData and every refresh call rely on.
        refresher = (RefreshRecyclerView) $(R.id.refresher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any resultCode, so returning from the market or payment always refreshes the
        // bag.
        if (requestCode == REQUEST_MARKET) {
            refresher.forceRefresh();
        }
    }

    /**
     * Called by the adapter's onRefresh after a successful equip.
     */
    public void refresh() {
        refresher.forceRefresh();
    }
}
