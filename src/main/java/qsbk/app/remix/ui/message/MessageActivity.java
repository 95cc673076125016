package qsbk.app.remix.ui.message;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

/**
 * Host for the message list; when it is the task root, backing out leads to the main screen.
 */
@Route(path = "/message/center")
public class MessageActivity extends BaseActivity {

    private String TAG_MESSAGE = "message_fragment";

    private void attachContentFragment(Fragment fragment, String tag) {
        // The tag lookup keeps a recreated activity from stacking a second MessageFragment over
        // the one the fragment manager restored.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        setTitle(getResources().getString(R.string.message));
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        attachContentFragment(MessageFragment.newInstance(), TAG_MESSAGE);

        // As the task root there is no screen underneath to show through, so the transparent
        // background and edge swipe are skipped.
        if (isTaskRoot()) {
            return;
        }

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getEdgeSlidrConfig());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // If this was the only activity in the task, finishing it would leave nothing, so the main
        // screen is opened.
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(getActivity());
        }
    }
}
