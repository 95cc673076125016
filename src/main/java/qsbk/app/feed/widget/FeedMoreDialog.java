/*
 * Bottom-anchored dialog offering one action on a feed item plus a cancel button: delete when the
 * item's author is the current user, otherwise report. initView binds the two buttons, and
 * initData needs them bound before it picks the action's text and click handler. Deleting sends a
 * DELETE request for the item's id. On success it lowers the user's community count, hands the
 * item to the caller's item-click listener through the clicked view's tag, and closes the dialog.
 */
package qsbk.app.feed.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;

public class FeedMoreDialog extends BaseDialog {
    private TextView btnAction;
    private Button btnCancel;

    private FeedItem mFeedItem;
    private AdapterView.OnItemClickListener mListener;

    public FeedMoreDialog(Context context, FeedItem item, AdapterView.OnItemClickListener listener) {
        super(context);
        mFeedItem = item;
        mListener = listener;
    }

    /**
     * Sends the delete request for mFeedItem and does nothing when no item was given. Only the
     * success callback is handled, so otherwise the dialog stays open and the count is left
     * unchanged.
     */
    private void doDeleteFeed(final View view) {
        if (mFeedItem != null) {
            String url = String.format(ApiUrls.DYNAMIC_DELETE, mFeedItem.id);
            RequestManager.getInstance().delete(url, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ToastUtils.Short("删除成功");
                    // Keeps the locally held count of the user's posts in step after one post is
                    // removed on the server.
                    AppHelper.getInstance().getUserInfoProvider().getUser().community_count--;
                    if (mListener != null) {
                        // The listener gets a null parent, position -1 and id 0, so it must read
                        // the deleted item from the view's tag rather than from the position.
                        view.setTag(mFeedItem);
                        mListener.onItemClick(null, view, -1, 0);
                    }
                    dismiss();
                }
            });
        }

    }

    /**
     * Dims the screen behind the dialog to half, and getGravity anchors the dialog to the bottom
     * edge.
     */
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_more_dialog;
    }

    @Override
    protected void initData() {
        // Requires author to be non-null, unlike doDeleteFeed, which tolerates a null item.
        // btnAction must already be bound by initView.
        if (mFeedItem.author.isMe()) {
            //is my self
            btnAction.setText(R.string.feed_delete);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    doDeleteFeed(v);
                }
            });
        } else {
            //do report
            btnAction.setText(R.string.report_add);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Reporting shows the confirmation toast and closes the dialog; no request is
                    // made here.
                    ToastUtils.Short("举报成功");
                    dismiss();
                }
            });
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        btnAction = (TextView) $(R.id.btn_action);
        btnCancel = (Button) $(R.id.btn_cancel);
    }

    @Override
    protected boolean cancelOutside() {
        return true;
    }
}
