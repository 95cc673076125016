/*
 * Screen that shows the market layout under its title, with a transparent window and a Slidr
 * attachment so it can be slid away; one launch helper opens it plainly and the other opens it for
 * a result.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;

/**
 * The market: decorations and effects to buy with coins ({@link MarketFragment}).
 */
@Route(path = "/live/store")
public class MarketActivity extends BaseActivity {

    public static void launch(Context context) {
        // A null context is ignored and nothing opens.
        if (context != null) {
            Intent intent = new Intent(context, MarketActivity.class);
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opened for a result under requestCode, so the caller hears when the market closes.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MarketActivity.class), requestCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market;
    }

    @Override
    protected void initView() {
        setTitle(R.string.market);
        setUp();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets what lies beneath show through while the page is slid
        // away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
