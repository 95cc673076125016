/*
 * Dialog that prompts the viewer to follow an anchor, showing the anchor's avatar and name.
 * initView binds the three views and initData fills them and wires the clicks, so initData needs
 * initView to have run first. Follow and avatar taps act only when the dialog's base context is a
 * LiveBaseActivity.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;

public class FollowTipsDialog extends BaseDialog {

    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private View btnFollow;

    private User mAnchor;

    public FollowTipsDialog(Context context, User anchor) {
        super(context);
        mAnchor = anchor;
    }

    protected void initData() {
        // The roll-up window animation is set only when the dialog has a window.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.SimpleDialog_RollUp);
        }
        ivAvatar.setImageURI(mAnchor.headurl);
        tvName.setText(mAnchor.name);

        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Following is delegated to the host activity with false; the dialog is dismissed
                // even when the context is not a LiveBaseActivity and nothing was followed.
                if(getBaseContext() instanceof LiveBaseActivity){
                    ((LiveBaseActivity)getBaseContext()).doFollowAnchor(false);
                }
                dismiss();
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the anchor's user page through the app-wide user info provider; the dialog
                // stays open.
                if(getBaseContext() instanceof LiveBaseActivity){
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((LiveBaseActivity)getBaseContext(),mAnchor);
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.live_follow_tips_view;
    }

    protected void initView() {
        ivAvatar = (SimpleDraweeView) $(R.id.avatar);
        tvName = (TextView) $(R.id.tv_name);
        btnFollow = $(R.id.btn_follow);
    }
}
