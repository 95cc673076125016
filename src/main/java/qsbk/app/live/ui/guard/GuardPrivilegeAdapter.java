/*
 * Shows each privilege badge as an icon and a label in a grid cell. Tapping a cell looks up the
 * FrameInfo stored under key 1 in the badge's frame map and, when it finds one, opens a
 * GuardPrivilegeDialog for it. A badge with no frame map, or with no entry for that key, does
 * nothing when tapped.
 */
package qsbk.app.live.ui.guard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.Badge;
import qsbk.app.core.model.FrameInfo;
import qsbk.app.live.R;

/**
 * 特权列表
 */
public class GuardPrivilegeAdapter extends BaseRecyclerViewAdapter<Badge> {

    public GuardPrivilegeAdapter(Context context, List<Badge> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_privilege_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, final Badge data) {
        ((SimpleDraweeView)holder.getView(R.id.iv_image)).setImageURI(data.icon);
        holder.setText(R.id.tv_title, data.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if(data.frame != null) {
                    // The cast makes the lookup key a Long; a boxed Integer 1 would never equal a
                    // Long key in a map.
                    FrameInfo frame = data.frame.get((long) 1);
                    if (frame != null) {
                        Dialog dialog = new GuardPrivilegeDialog(mContext, frame);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                    }
                }
            }
        });
    }
}
