/*
 * Hosts one two-tab video fragment in a container, choosing its starting tab from the launching
 * intent, and passes activity results on to it. onCreate gives the window a transparent background
 * and attaches the Slidr edge-swipe gesture that closes the activity. initData then adds the
 * fragment under a fixed tag only when the fragment manager holds none under that tag.
 * onActivityResult finds the fragment by the same tag, so results the activity receives also reach
 * the fragment.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class AllVideoActivity extends BaseActivity {
    /**
     * Tag used both to skip re-adding the fragment and to find it again when forwarding results,
     * so the two uses must keep the same value.
     */
    private String TAG_ALL_VIDEO = "tag_all_video";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_video;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Tab index for the fragment: 0 by default, and 1 when the "from" extra equals "publish";
        // a null intent, a missing extra or any other value keeps 0.
        int page = 0;
        if (intent != null && "publish".equals(intent.getStringExtra("from"))) {
            page = 1;
        }
        // A fragment restored from saved state is kept as it is.
        if (getSupportFragmentManager().findFragmentByTag(TAG_ALL_VIDEO) == null) {
            AllVideoFragment fragment = AllVideoFragment.newInstance(page);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FragmentTransaction addTransaction = transaction.add(R.id.container, fragment, TAG_ALL_VIDEO);
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.container, fragment, TAG_ALL_VIDEO, addTransaction);
            // commitAllowingStateLoss lets the add proceed even after state was saved, accepting
            // that this add may be lost if the activity is later restored.
            addTransaction.commitAllowingStateLoss();
        }
        ImageButton ibt_back = findViewById(R.id.ibt_back);
        // The back button may be absent from the layout; when present it is made visible and only
        // finishes the activity.
        if (ibt_back != null) {
            ibt_back.setVisibility(View.VISIBLE);
            ibt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager().findFragmentByTag(TAG_ALL_VIDEO) != null) {
            getSupportFragmentManager().findFragmentByTag(TAG_ALL_VIDEO).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent background goes together with the Slidr edge swipe that slides this activity
        // away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getEdgeSlidrConfig());
    }
}
