/*
 * Entry point for starting a live broadcast. A logged-out user is sent to login with request 1001
 * and this activity waits for the result; a logged-in user is sent to start-live and the activity
 * finishes at once.
 */
package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.q3.a_2;

import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;

public class LiveEntryActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login, live starts only on success, and the activity finishes either way so it
        // does not stay open.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                AppNavigator.toStartLive(this);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLogin()) {
            AppNavigator.toLogin(this, 1001);
        } else {
            AppNavigator.toStartLive(this);
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the applog handler before normal dispatch.
        a_2.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
