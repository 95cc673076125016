package qsbk.app.remix.ui.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;

/** A full-screen host for one video page fragment (in R.id.container). */
public abstract class BaseVideoDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void initView() {
    }

    /** Adds the page under that tag unless it is already there (after a restore). */
    protected void attachContentFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, tag).commitAllowingStateLoss();
        }
    }
}
