/*
 * Shows the user's bag in a fragment declared in the layout under the id fragment, and adds a
 * title-bar button that opens the market. The market is opened for a result with
 * BagFragment.REQUEST_MARKET. When that request returns, onActivityResult hands it to the fragment
 * so the bag can reload. In onCreate the window background is made transparent and edge
 * swipe-to-close is attached with the app's shared Slidr config.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

@Route(path = "/live/bag")
public class BagActivity extends BaseActivity {

    /**
     * Uses request code 0, so onActivityResult below does not forward the result to the fragment.
     */
    public static void launch(Activity activity) {
        BagActivity.launch(activity, 0);
    }

    public static void launch(Activity activity, int requestCode) {
        // A null activity does nothing. startActivityForResult is used so the caller gets a
        // callback when the bag closes.
        if (activity != null) {
            Intent intent = new Intent(activity, BagActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bag;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitle(R.string.my_bag);
        setUp();
        TextView actionBtn = findViewById(R.id.tv_action);
        actionBtn.setVisibility(View.VISIBLE);
        // The analytics agent is told about the visibility change made on the line above.
        VdsAgent.onSetViewVisibility(actionBtn, View.VISIBLE);
        actionBtn.setText(R.string.market);
        actionBtn.setTextColor(Color.parseColor("#9F9F9F"));
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The shared request code is what lets onActivityResult below recognise the
                // market's return.
                MarketActivity.launch(getActivity(), BagFragment.REQUEST_MARKET);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests the activity itself started come back here and not to the fragment,
        // so this forwards them. The fragment reloads on this code whatever the resultCode.
        if (requestCode == BagFragment.REQUEST_MARKET) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            // This is null if the layout has no fragment under that id, and then the result is
            // dropped.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
