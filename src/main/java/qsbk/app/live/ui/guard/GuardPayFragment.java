/*
 * Builds the purchase screen from data that the host GuardActivity already holds: a horizontal
 * list of plans, a four-column grid of privileges, a status label and a projected expiry date.
 * Selecting a plan recomputes the expiry. The pay button either opens the activity's top-up dialog
 * when the balance is short or sends the purchase request. A successful purchase stores the
 * returned coin balance and asks the activity to refresh. Without a GuardActivity host or its
 * response, both lists get null data and the expiry is hidden.
 */
package qsbk.app.live.ui.guard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.model.SlidrInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Badge;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.StateChangedScrollView;

public class GuardPayFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected RecyclerView mPrivilegesRecyclerView;
    protected GuardPayAdapter mPayAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_pay_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mPrivilegesRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_privileges);
        // Scroll state is wired to slide-to-dismiss only when the host provides a slide interface.
        if(getActivity() instanceof GuardActivity && ((GuardActivity)getActivity()).mSlidrInterface != null) {
            final SlidrInterface slidrInterface = ((GuardActivity)getActivity()).mSlidrInterface;
            final StateChangedScrollView scrollView = (StateChangedScrollView) findViewById(R.id.container);
            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // The decision is made only when scrolling settles: if either the outer scroll
                    // view or the privileges grid can still scroll up, sliding is locked so a
                    // downward drag moves the content; at the top of both, sliding is unlocked.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if(scrollView.canScrollVertically(-1) || mPrivilegesRecyclerView.canScrollVertically(-1)) {
                            slidrInterface.lock();
                        } else {
                            slidrInterface.unlock();
                        }
                    }
                }
            };
            // Both views share one listener, so a settle in either one re-checks both positions.
            scrollView.setOnScrollListener(onScrollListener);
            mPrivilegesRecyclerView.addOnScrollListener(onScrollListener);
        }
    }

    @Override
    protected void initData() {
        boolean isPay = false;
        List<GuardPayItem> payItems = null;
        List<Badge> privileges = null;
        if(getActivity() instanceof GuardActivity && ((GuardActivity)getActivity()).mGuardResponse != null) {
            GuardResponse data = ((GuardActivity)getActivity()).mGuardResponse;
            if(data.pay_info != null) {
                payItems = data.pay_info.payItems;
                privileges = data.pay_info.privileges;
            }
            // Any non-null self counts as paid for the label, whatever its valid flag says; the
            // expiry projection checks valid separately.
            if(data.self != null) {
                isPay = true;
            }
        }

        // 套餐列表
        mPayAdapter = new GuardPayAdapter(getActivity(), payItems);
        // The adapter has already moved its selection before this runs, so getSelectedPayItem
        // returns the plan just tapped.
        mPayAdapter.setOnPayItemSelectedListenr(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                GuardPayItem item = getSelectedPayItem();
                if(item != null) {
                    onUpdateExpire(item);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(mPayAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        // 特权
        mPrivilegesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        mPrivilegesRecyclerView.setAdapter(new GuardPrivilegeAdapter(getActivity(), privileges));
        mPrivilegesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPrivilegesRecyclerView.setHasFixedSize(true);

        TextView tvStatus = (TextView) findViewById(R.id.tv_status);
        tvStatus.setText(isPay ? R.string.live_guard_renew : R.string.noble_open_immediately);

        // The first plan is used for the initial expiry to match the adapter's default selection
        // of index 0; with no plans, the expiry is hidden.
        onUpdateExpire(payItems == null || payItems.isEmpty() ? null : payItems.get(0));

        // 支付按钮
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                GuardPayItem selectedItem = getSelectedPayItem();
                if (selectedItem != null) {
                    // The balance is checked locally against the plan price before any request; if
                    // the request fails with -10000, doPay opens the same dialog.
                    if (getActivity() instanceof GuardActivity && ((GuardActivity)getActivity()).mPayPresenter.isInsufficientBalance(selectedItem.price)) { // 余额不足
                        ((GuardActivity)getActivity()).mPayPresenter.showToPayDialog();
                    } else {
                        doPay(selectedItem.payId);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null when the adapter has no list or the stored index is past its end, so every
     * caller null-checks the result.
     */
    private GuardPayItem getSelectedPayItem() {
        List<GuardPayItem> items = mPayAdapter.getData();
        GuardPayItem selectedItem = null;
        if(items != null && mPayAdapter.getSelectedItem() < items.size()) {
            selectedItem = items.get(mPayAdapter.getSelectedItem());
        }
        return selectedItem;
    }

    // 刷新到期时间
    private void onUpdateExpire(GuardPayItem selectedItem) {
        // Projects the expiry from today, or from the current expiry when the self record is valid
        // and its date parses, and hides the label when no plan is given.
        TextView tvExpire = (TextView) findViewById(R.id.tv_expire);
        if(selectedItem != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            if(getActivity() instanceof GuardActivity) {
                GuardResponse data = ((GuardActivity)getActivity()).mGuardResponse;
                // Extending from the existing expiry applies only to a valid membership with a
                // non-empty date; otherwise counting starts from the current time.
                if (data != null && data.self != null && data.self.valid && !TextUtils.isEmpty(data.self.expire)) {
                    Date expire = null;
                    try {
                        expire = format.parse(data.self.expire);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // An unparseable date leaves the calendar at the current time instead of
                    // failing.
                    if (expire != null) {
                        calendar.setTime(expire);
                    }
                }
            }
            // Each month counts as 30 days, so month 3 with rewardMonth 1 adds 120 days rather
            // than four calendar months.
            calendar.add(Calendar.DAY_OF_MONTH, (selectedItem.month + selectedItem.rewardMonth) * 30);
            String expire = format.format(calendar.getTime());
            tvExpire.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvExpire, View.VISIBLE);
            tvExpire.setText(getString(R.string.noble_open_expired_at, expire));
        } else {
            tvExpire.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvExpire, View.GONE);
        }
    }

    /**
     * Sends the purchase as a GET with the plan id as pid. When the host has an anchor, its origin
     * and origin id are added as t_s and t_id. A saving dialog covers the request from
     * onPreExecute until onFinished.
     */
    private void doPay(final long id) {
        RequestManager.getInstance().get(ApiUrls.LIVE_GUARD_PAY, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String > map = new HashMap<>();
                if(getActivity() instanceof GuardActivity) {
                    User anchor = ((GuardActivity) getActivity()).mAnchor;
                    if(anchor != null) {
                        map.put("t_s", String.valueOf(anchor.getOrigin()));
                        map.put("t_id", String.valueOf(anchor.getOriginId()));
                    }
                }
                map.put("pid", String.valueOf(id));
                return map;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.register_commit_processing);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.request_committed);
                // The balance is replaced with the server's coin value instead of being reduced
                // locally.
                long balance = response.getSimpleDataLong("coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(balance, -1L);
                // The host is asked to refresh its guard data, because this fragment reads that
                // data rather than holding its own copy.
                if(getActivity() instanceof GuardActivity) {
                    ((GuardActivity) getActivity()).forceRefresh();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Error -10000 from a GuardActivity host opens the same top-up dialog as the local
                // balance check; any other failure shows the server's message.
                if(errorCode == -10000 && getActivity() instanceof GuardActivity) {
                    ((GuardActivity) getActivity()).mPayPresenter.showToPayDialog();
                } else {
                    ToastUtils.Short(message);
                }
            }
        }, "guard_pay", true);
    }
}
