/*
 * Shows a screen for picking several values across categories and returning them to the caller.
 * The intent's UserExtraItem supplies the categories and any earlier picks. A vertical category
 * list decides which options fill the option list, and picked values appear as removable chips in
 * a horizontal row that stays hidden while empty. The list mItems is handed to both the chip
 * adapter and the option adapter, which add and remove entries in it, and each adapter reports
 * changes through its click listener so the activity can refresh the other views. Pressing the
 * action text returns from, pos and the current values with RESULT_OK.
 */
package qsbk.app.remix.ui.user.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

@Route(path = "/user/edit/multi/select")
public class EditMultiSelectActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private EditMultiSelectAdapter mAdapter;
    /**
     * Picked values in the order they were picked. The option adapter adds and removes entries in
     * this same list, and the save action returns it.
     */
    private ArrayList<UserExtraValue> mItems = new ArrayList<>();

    private RecyclerView mCategoryRecyclerView;
    private EditMultiSelectCategoryAdapter mCategoryAdapter;
    private List<UserExtraOption> mCategoryItems = new ArrayList<>();

    private RecyclerView mOptionRecyclerView;
    private EditMultiSelectOptionAdapter mOptionAdapter;
    /**
     * Options of the category now shown, refilled each time a category is chosen.
     */
    private List<String> mOptionItems = new ArrayList<>();

    /**
     * Passed back unchanged in the result, together with mPosition, so the caller can tell which
     * field and row this edit was for.
     */
    private String mFrom;
    private int mPosition;

    /**
     * Fills the lists from the intent. It dereferences the views and adapters created in initView,
     * so that must run first. If data or its items list is missing, the screen closes at once
     * without setting a result.
     */
    @Override
    protected void initData() {
        setTitle(getIntent().getStringExtra("title"));

        mFrom = getIntent().getStringExtra("from");
        mPosition = getIntent().getIntExtra("pos", 0);

        UserExtraItem item = (UserExtraItem) getIntent().getSerializableExtra("data");
        if (item == null || item.items == null) {
            finish();
            return;
        }

        if (item.v != null) {
            mItems.addAll(item.v);
        }

        // The chip row is shown only when there is at least one earlier pick; initView starts it
        // hidden.
        int visibility = mItems.isEmpty() ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mRecyclerView, visibility);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());

        mCategoryItems.addAll(item.items);
        mCategoryAdapter.notifyDataSetChanged();

        // The first category is shown at the start, which matches the category adapter's first
        // highlight at index 0.
        UserExtraOption option = mCategoryItems.get(0);
        if (option.select != null) {
            mOptionItems.addAll(option.select);
        }

        // setCategory rebuilds the option adapter's check marks from mItems, so it must come after
        // the addAll into mItems above.
        mOptionAdapter.setCategory(option.id);
        mOptionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        setUp();

        TextView tv_action = (TextView) findViewById(R.id.tv_action);
        tv_action.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tv_action, View.VISIBLE);
        tv_action.setTextSize(16);
        tv_action.setTextColor(Color.parseColor("#20B8FF"));
        tv_action.setText("\u4fdd\u5b58");
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Save hands back the edited list, with from and pos exactly as they were
                // received.
                Intent result = new Intent();
                result.putExtra("from", mFrom);
                result.putExtra("pos", mPosition);
                result.putExtra("data", mItems);
                setResult(Activity.RESULT_OK, result);

                finish();
            }
        });

        mAdapter = new EditMultiSelectAdapter(this, mItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                com.bytedance.applog.q3.a_2.onItemClick(adapterView, view, pos, l);
                VdsAgent.onItemClick(this, adapterView, view, pos, l);
                // A chip was just removed from mItems. Running setCategory again for the shown
                // category clears that value's check mark if the value belonged to it.
                UserExtraOption item = mCategoryAdapter.getSelectedItem();
                if (item != null && TextUtils.equals(item.id, mOptionAdapter.getCategory())) {
                    mOptionAdapter.setCategory(item.id);
                    mOptionAdapter.notifyDataSetChanged();
                }

                int visibility = mItems.isEmpty() ? View.GONE : View.VISIBLE;
                mRecyclerView.setVisibility(visibility);
                VdsAgent.onSetViewVisibility(mRecyclerView, visibility);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        // Stays hidden until initData or a later pick finds values to show.
        mRecyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);

        mCategoryAdapter = new EditMultiSelectCategoryAdapter(this, mCategoryItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                com.bytedance.applog.q3.a_2.onItemClick(adapterView, view, pos, l);
                VdsAgent.onItemClick(this, adapterView, view, pos, l);
                // Switching category replaces the option list contents and rebuilds check marks
                // for the new category id.
                mOptionItems.clear();
                UserExtraOption item = mCategoryItems.get(pos);
                if (item.select != null) {
                    mOptionItems.addAll(item.select);
                }

                mOptionAdapter.setCategory(item.id);
                mOptionAdapter.notifyDataSetChanged();
            }
        });
        mCategoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_category);
        mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);

        mOptionAdapter = new EditMultiSelectOptionAdapter(this, mOptionItems, mItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                com.bytedance.applog.q3.a_2.onItemClick(adapterView, view, pos, l);
                VdsAgent.onItemClick(this, adapterView, view, pos, l);
                mAdapter.notifyDataSetChanged();
                // The option adapter passes 1 as the id for an added value and 0 for a removed
                // one. Only additions scroll the chip row to its end, where the new chip sits.
                if (l == 1) {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                }
                int visibility = mItems.isEmpty() ? View.GONE : View.VISIBLE;
                mRecyclerView.setVisibility(visibility);
                VdsAgent.onSetViewVisibility(mRecyclerView, visibility);
            }
        });
        mOptionRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_options);
        mOptionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mOptionRecyclerView.setAdapter(mOptionAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_multi_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window lets the screen underneath show through while Slidr's swipe gesture
        // drags this one away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }
}
