/*
 * A template for status screens. Subclasses supply the status string through getStatusText and may
 * replace the action label and onAction. By default the button reads auth_ok and only finishes the
 * screen. initData wires both into the shared layout, and onCreate adds a transparent,
 * edge-swipeable window.
 */
package qsbk.app.pay.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.pay.R;

/**
 * A real-name verification status screen: one status text and one action, which closes the screen
 * unless the status offers a way on.
 */
public abstract class AuthStatusActivity extends BaseActivity {

    protected abstract int getStatusText();

    /**
     * Subclasses override this together with onAction when the status offers a next step.
     */
    protected int getActionText() {
        return R.string.auth_ok;
    }

    protected void onAction() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_auth_status_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
    }

    @Override
    protected void initData() {
        ((TextView) $(R.id.tv_status)).setText(getStatusText());
        TextView tvAction = (TextView) $(R.id.tv_action);
        tvAction.setText(getActionText());
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the overridable onAction, so a subclass's action runs here in
                // place of the plain finish.
                onAction();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The same edge-swipe dismissal as the notice screen, over a transparent window.
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
