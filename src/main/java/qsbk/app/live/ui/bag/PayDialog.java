/*
 * Centered purchase dialog for one market item, identified by the id passed to the constructor.
 * loadData fetches the price options, fills up to three option views, fills days, and selects the
 * first option; pull-to-refresh runs the same load again. selectPayItem keeps selected and the
 * price texts in step with the highlighted option. The buy button either opens the presenter's
 * top-up dialog when the balance is too low, or asks for confirmation and then calls buy(), which
 * sends id and days[selected]. When the purchase succeeds, buy() shows PaySuccessDialog, stores
 * the returned coin balance and closes this dialog.
 */
package qsbk.app.live.ui.bag;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.SummaryItem;
import qsbk.app.live.presenter.LiveGiftDialogs;

public class PayDialog extends BaseDialog {
    private TextView tvOrigin, tvCur;
    private TextView tvItem1, tvOffItem1;
    private TextView tvItem2, tvOffItem2;
    private TextView tvItem3, tvOffItem3;
    /**
     * Holds each price entry's d, in the same order as marketPayRecordList; null until the first
     * non-empty price load, and buy() refuses to send a request while it is null.
     */
    private int[] days;
    /**
     * Index of the highlighted option in marketPayRecordList and days; it is 0 by default and only
     * selectPayItem changes it.
     */
    private int selected;
    private LiveGiftDialogs mPayPresenter;
    private FragmentActivity parent;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Price entries from the latest successful load, replaced on every load, including a null
     * result.
     */
    private List<SummaryItem> marketPayRecordList;
    private TextView tvBalance;
    private TextView ivBuy;
    /**
     * Sent as "id" in both the price request and the buy request.
     */
    private long animId;
    private TextView tvTitle;

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public PayDialog(Context context, long id) {
        super(context);
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException;
        // parent is used for strings, the presenter and showing the confirm dialog.
        this.parent = (FragmentActivity) context;
        this.animId = id;
        this.mPayPresenter = new LiveGiftDialogs(parent);
    }


    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_enteranim_pay;
    }

    @Override
    protected void initData() {
        // The spinner shown here is turned off by onFinished of the first load.
        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    @Override
    protected void initView() {
        tvItem1 = (TextView) findViewById(R.id.tv_item1);
        tvItem2 = (TextView) findViewById(R.id.tv_item2);
        tvItem3 = (TextView) findViewById(R.id.tv_item3);
        tvOffItem1 = (TextView) findViewById(R.id.tv_off_item1);
        tvOffItem2 = (TextView) findViewById(R.id.tv_off_item2);
        tvOffItem3 = (TextView) findViewById(R.id.tv_off_item3);
        tvOrigin = (TextView) findViewById(R.id.tv_origin);
        // The strike-through marks tvOrigin as the crossed-out amount; selectPayItem hides it when
        // p equals n.
        tvOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvCur = (TextView) findViewById(R.id.tv_current);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        ivBuy = (TextView) findViewById(R.id.iv_pay);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The three option views map to indexes 0, 1 and 2 of the price list.
                selectPayItem(0);
            }
        });
        tvItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                selectPayItem(1);
            }
        });
        tvItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                selectPayItem(2);
            }
        });

        // The balance is read once, when the view is built; this dialog does not refresh it later.
        tvBalance.setText(parent.getString(R.string.market_pay_balance, mPayPresenter.getBalance()));
        ivBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The top-up dialog opens only when prices are loaded, selected is in range and
                // the presenter reports that the selected entry's n exceeds the balance; in any
                // other case, including before prices load, the confirm dialog opens and buy()
                // handles the missing data.
                if (marketPayRecordList != null && selected < marketPayRecordList.size() && mPayPresenter.isInsufficientBalance(marketPayRecordList.get(selected).n)) {
                    mPayPresenter.showToPayDialog(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            com.bytedance.applog.q3.a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // Clicking through the top-up dialog also closes this purchase dialog.
                            dismiss();
                        }
                    });
                } else {
                    DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            // The default positive action runs first, then the purchase request is
                            // sent.
                            super.onPositiveActionClicked(fragment);
                            buy();
                        }
                    };
                    builder.message(getContext().getString(R.string.market_buy_effect_hint))
                            .positiveAction(getContext().getString(R.string.setting_confirm))
                            .negativeAction(getContext().getString(R.string.setting_cancel));
                    AppHelper.showDialogFragment(parent, builder);
                }
            }
        });
    }

    private void buy() {
        // With no prices loaded there are no days to send, so it reloads prices and shows a toast
        // instead of buying.
        if (days == null) {
            loadData();
            ToastUtils.Short(R.string.header_hint_refresh_loading);
            return;
        }
        RequestManager.getInstance().get(ApiUrls.LIVE_MARKET_BUY, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + animId);
                // days[selected] follows the highlighted option; for example, if the second option
                // has d 30, "days" is sent as "30".
                params.put("days", "" + days[selected]);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse rsp) {
                Dialog dialog = new PaySuccessDialog(getContext());
                dialog.show();
                VdsAgent.showDialog(dialog);
                // The "coin" value in the response becomes the stored balance; -1 is passed
                // through as the second argument.
                long balance = rsp.getSimpleDataLong("coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(balance, -1);
                dismiss();
            }
        });
    }

    private void loadData() {
        RequestManager.getInstance().get(ApiUrls.LIVE_MARKET_PRICE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + animId);
                return params;
            }

            @Override
            public void onFinished() {
                // Clears the spinner after every load, whether it came from initData or from
                // pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(BaseResponse rsp) {
                marketPayRecordList = rsp.getListResponse("prices", new TypeToken<List<SummaryItem>>() {
                });
                // When "c" is true the title switches to the renew text; nothing here switches it
                // back.
                boolean isContinue = rsp.getSimpleDataBoolean("c");
                if (isContinue) {
                    tvTitle.setText(R.string.pay_enteranim_renew);
                }
                // A null or empty price list leaves days, the option views and the highlight as
                // they were.
                if (marketPayRecordList != null && marketPayRecordList.size() > 0) {
                    days = new int[marketPayRecordList.size()];
                    for (int i = 0; i < days.length; i++) {
                        days[i] = marketPayRecordList.get(i).d;
                    }
                    if (marketPayRecordList.size() >= 3) {
                        tvItem3.setText(marketPayRecordList.get(2).de);
                        // The discount label appears only when p is greater than n; for example, p
                        // 100 and n 80 give 10.0 * 80 / 100 = 8.0, which is formatted and followed
                        // by "折".
                        if (marketPayRecordList.get(2).p > marketPayRecordList.get(2).n) {
                            tvOffItem3.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvOffItem3, View.VISIBLE);
                            tvOffItem3.setText(NumberFormatUtils.formatDecimal(10.0 * marketPayRecordList.get(2).n / (double) marketPayRecordList.get(2).p) + "折");
                        }
                    }
                    if (marketPayRecordList.size() >= 2) {
                        tvItem2.setText(marketPayRecordList.get(1).de);
                        if (marketPayRecordList.get(1).p > marketPayRecordList.get(1).n) {
                            tvOffItem2.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvOffItem2, View.VISIBLE);
                            tvOffItem2.setText(NumberFormatUtils.formatDecimal(10.0 * marketPayRecordList.get(1).n / (double) marketPayRecordList.get(1).p) + "折");
                        }
                    }
                    if (marketPayRecordList.size() >= 1) {
                        tvItem1.setText(marketPayRecordList.get(0).de);
                        if (marketPayRecordList.get(0).p > marketPayRecordList.get(0).n) {
                            tvOffItem1.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvOffItem1, View.VISIBLE);
                            tvOffItem1.setText(NumberFormatUtils.formatDecimal(10.0 * marketPayRecordList.get(0).n / (double) marketPayRecordList.get(0).p) + "折");
                        }
                    }
                    // One entry hides the second and third option frames and two entries hide the
                    // third; with three or more nothing is hidden, and entries after the third are
                    // not shown although their d values are still in days.
                    switch (marketPayRecordList.size()) {
                        case 1:
                            View item2 = findViewById(R.id.fl_item2);
                            item2.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(item2, View.GONE);
                            View item3 = findViewById(R.id.fl_item3);
                            item3.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(item3, View.GONE);
                            break;
                        case 2:
                            View onlyItem3 = findViewById(R.id.fl_item3);
                            onlyItem3.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(onlyItem3, View.GONE);
                            break;
                    }
                    // Highlights the first option after each non-empty load and fills in its price
                    // text.
                    selectPayItem(0);
                }
            }
        });
    }

    private void selectPayItem(int item) {
        // All three options are cleared first, so exactly one is highlighted for indexes 0 to 2
        // and none for any other index.
        tvItem1.setSelected(false);
        tvItem2.setSelected(false);
        tvItem3.setSelected(false);
        switch (item) {
            case 0:
                tvItem1.setSelected(true);
                break;
            case 1:
                tvItem2.setSelected(true);
                break;
            case 2:
                tvItem3.setSelected(true);
                break;
        }
        // Before prices load, a tap only moves the highlight; selected is still updated below.
        if (marketPayRecordList != null && item < marketPayRecordList.size()) {
            tvOrigin.setText(marketPayRecordList.get(item).p + "");
            tvCur.setText(marketPayRecordList.get(item).n + "");
            // When p equals n there is no discount, so tvOrigin becomes INVISIBLE, which keeps its
            // layout space.
            if (marketPayRecordList.get(item).p == marketPayRecordList.get(item).n) {
                tvOrigin.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(tvOrigin, View.INVISIBLE);
            } else {
                tvOrigin.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvOrigin, View.VISIBLE);
            }
        }
        selected = item;
    }

}
