/*
 * A centered dialog with a half-dimmed backdrop, offered when leaving a live room, that invites
 * the viewer to follow the anchor. It shows the anchor's avatar and can replace its title with
 * text from ConfigManager. The positive button follows the anchor, marks the live user as followed
 * and closes the room. The negative button only closes the room, and the avatar opens the anchor's
 * user page. Every action dismisses the dialog first. The dialog's base context must be a
 * LivePullActivity, because initData casts to it.
 */
package qsbk.app.live.ui.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class FollowDialog extends BaseDialog {
    /**
     * Supplies the avatar and the target of the profile jump. It must not be null, because
     * initData reads it directly.
     */
    private User mAnchor;

    public FollowDialog(Context context, User user) {
        super(context);
        mAnchor = user;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_follow_dialog;
    }

    @Override
    protected float getDimAmount() {
        // Half-strength dim behind the dialog.
        return 0.5f;
    }

    @Override
    protected void initData() {
        // The cast throws ClassCastException if the dialog is created from any context other than
        // a LivePullActivity.
        LivePullActivity activity = (LivePullActivity) getBaseContext();
        SimpleDraweeView avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        avatarView.setImageURI(mAnchor.getAvatar());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
                AppHelper.getInstance().getUserInfoProvider().toUserPage(activity, mAnchor);
            }
        });

        String msg = ConfigManager.instance().getExitLiveRoomText();
        // A null or empty config text keeps the title from the layout.
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = (TextView) findViewById(R.id.title);
            textView.setText(msg);
        }

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
                // Follows the anchor and then sets is_follow on the activity's live user directly,
                // before the room is closed.
                activity.doFollowAnchor(true);
                activity.getLiveUser().is_follow = true;
                activity.toCloseLive();
            }
        });

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
                // Closing the room without following.
                activity.toCloseLive();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
