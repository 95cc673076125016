/*
 * Shows a centered list of recently visited anchors, each row with avatar, name, state text and a
 * call button. The caller passes the list and a listener. Tapping a row closes the dialog and
 * opens that anchor's user page, while tapping the row's button closes it and forwards the tap,
 * with the row position, to the caller's listener. The overrides supply the height and width
 * factors, the dim amount and the centered gravity, initView builds the list, and initData does
 * nothing.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.util.FileUtils;

public class OvoRecentVisitDialog extends BaseDialog{
    /**
     * The same list is handed to the adapter and indexed by position in the row handler, so
     * callback positions refer to this list.
     */
    private final List<OneVsOne> mItems;
    private final BaseQuickAdapter.OnItemClickListener<OneVsOne> mItemClickListener;

    public OvoRecentVisitDialog(Context context, List<OneVsOne> datas, BaseQuickAdapter.OnItemClickListener<OneVsOne> itemClickListener) {
        super(context);

        this.mItems = datas;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    protected float getHeightFactor() {
        return 0.8F;
    }

    @Override
    protected float getWidthFactor() {
        return 0.9F;
    }

    @Override
    protected float getDimAmount() {
        return 0.5F;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_recent_visit_anchors_dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Rounds the container corners with a radius of 10 dp converted to pixels.
        FileUtils.setCornerAfterLollipop(findViewById(R.id.container), ScreenUtils.dp2Px(10));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        RecyclerView listView = findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter<OneVsOne, BaseRecyclerViewAdapter.ViewHolder> adapter = new RecentVisitAdapter(getContext(),mItems);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<OneVsOne>() {
            @Override
            public void onItemClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View view, int position) {
                // Dismisses first, then opens the page; the cast requires the dialog's base
                // context to be an Activity.
                dismiss();
                OneVsOne one = mItems.get(position);
                AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) getBaseContext(),one.author);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<OneVsOne>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View view, int position) {
                // Only the call button is registered as a child click target, so other view ids
                // are ignored here.
                if(view.getId() == R.id.btn_call){
                    dismiss();
                    if(mItemClickListener != null){
                        // The caller's listener gets this adapter, the button view and the same
                        // position, which indexes the list it passed in.
                        mItemClickListener.onItemClick(adapter,view,position);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
    }

    /**
     * Binds each row from its OneVsOne entry; every entry needs a non-null author for the avatar
     * and name lookups.
     */
    private static class RecentVisitAdapter extends BaseRecyclerViewAdapter<OneVsOne>{

        public RecentVisitAdapter(Context context, List<OneVsOne> items) {
            super(context, items);
        }
        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.live_one_vs_one_recent_visit_anchors_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder holder, int position, OneVsOne one) {
            holder.setImageURI(R.id.iv_avatar, one.author.getAvatar());
            holder.setText(R.id.tv_name, one.author.getName());
            holder.setText(R.id.tv_content, one.state);
            // A live value of 1 labels the button as watching a live stream; any other value
            // labels it as a video chat.
            holder.setText(R.id.btn_call, one.live == 1 ? "观看直播" : "视频聊天");
            // Registering the button for child clicks is what routes its taps to onItemChildClick
            // in the dialog.
            holder.addOnClickListener(R.id.btn_call);
        }
    }
}
