/*
 * Hosts a UserPageFragment for one user, opened through the /user/detail route. initData injects
 * the routed userId, takes a User extra or builds one from that id, and adds the fragment under
 * TAG_USER_PAGE unless a restored one exists. That tag is how activity results and window-focus
 * gains reach the fragment. finish reports the time spent on the page once, using the timer
 * started in onCreate.
 */
package qsbk.app.remix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ElapsedTimer;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

@Route(path = "/user/detail")
public class UserPageActivity extends BaseActivity {
    /**
     * The key for adding the fragment, for detecting a restored one, and for forwarding results to
     * it.
     */
    public static String TAG_USER_PAGE = "user_page";

    private ImageView mUpImageView;
    private User mUser;

    /**
     * Started in onCreate and set to null after its single report in finish.
     */
    private ElapsedTimer mTimeDelta;

    @Autowired(name = "userId")
    public long mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getEdgeSlidrConfig());
        mTimeDelta = new ElapsedTimer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_page;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initData() {
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();
        if (intent != null) {
            mUser = (User) intent.getSerializableExtra("user");
        }

        if (mUser == null) {
            // An id that is absent (0) or not positive gives no user to show, so the page closes.
            if (mUserId <= 0) {
                finish();
                return;
            }

            mUser = new User();
            mUser.id = mUserId;
            mUser.origin = 2L;
        }

        // A fragment restored from saved state is kept as it is.
        if (getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE) != null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        UserPageFragment fragment = UserPageFragment.newInstance(mUser);
        FragmentTransaction added = transaction.add(R.id.user_page_aty_info_container, fragment, TAG_USER_PAGE);
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.user_page_aty_info_container, fragment, TAG_USER_PAGE, added);
        // Allows the commit even after state has been saved, where a plain commit would throw
        // IllegalStateException.
        added.commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        mUpImageView = (ImageView) findViewById(R.id.user_page_aty_ib_up);
        mUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        AppHelper.addSupportForTransparentStatusBarMargin(mUpImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gains are forwarded, and only when the tagged fragment is a UserPageFragment.
        if (hasFocus) {
            Fragment f2 = getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE);
            if (f2 instanceof UserPageFragment) {
                ((UserPageFragment) f2).onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops in-memory decoded images that the user page filled.
        AppHelper.getInstance().getImageProvider().clearMemoryCaches();
    }

    public void setBackBtnSelected(boolean selected) {
        mUpImageView.setSelected(selected);
    }

    @Override
    public void finish() {
        super.finish();
        if (mTimeDelta != null) {
            // The null check and reset make sure the stay duration is reported only once, even if
            // finish is called again.
            AppHelper.getStatService().onUserPageEvent(mUser, mTimeDelta.getDelta());
            mTimeDelta = null;
        }
    }

}
