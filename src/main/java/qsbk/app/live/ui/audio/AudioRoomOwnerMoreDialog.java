/*
 * Offers the room owner a menu with a host list, an admin list and closing the room. The admin
 * entry is shown only when isEmcee is true. Each tap is routed to the hosting AudioRoomActivity,
 * and the menu then closes.
 */
package qsbk.app.live.ui.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class AudioRoomOwnerMoreDialog extends BaseDialog implements View.OnClickListener {

    private boolean isEmcee;
    private long mRoomId;

    public AudioRoomOwnerMoreDialog(Context context, boolean isEmcee, long roomId) {
        super(context);
        this.isEmcee = isEmcee;
        this.mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_owner_more;
    }

    @Override
    protected void initData() {
        View adminView = findViewById(R.id.tv_more_admin);
        // The admin entry is hidden entirely (GONE) rather than made invisible, so it takes no
        // space when the user is not a host.
        int visibility = isEmcee ? View.VISIBLE : View.GONE;
        adminView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(adminView, visibility);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_more_emcee).setOnClickListener(this);
        findViewById(R.id.tv_more_admin).setOnClickListener(this);
        findViewById(R.id.tv_more_close).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // When the host is not an AudioRoomActivity no action runs, but the menu still closes
        // below.
        if (getBaseContext() instanceof AudioRoomActivity) {
            AudioRoomActivity liveRoomActivity = (AudioRoomActivity) getBaseContext();
            if (v.getId() == R.id.tv_more_emcee) {
                // The host list is a separate panel opened for this room's id.
                Dialog dialog = new AudioEmceeListPanel(getBaseContext(), mRoomId);
                dialog.show();
                VdsAgent.showDialog(dialog);
            } else if (v.getId() == R.id.tv_more_admin) {
                liveRoomActivity.showAdminList();
            } else if (v.getId() == R.id.tv_more_close) {
                liveRoomActivity.onRequestCloseRoom();
            }
        }
        dismiss();
    }
}
