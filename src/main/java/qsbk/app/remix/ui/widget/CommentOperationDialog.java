/*
 * Shows a dialog built from comment_bottomsheet with reply, delete-comment and cancel buttons.
 * Reply and delete run the callbacks given to setReplyListener and setDeleteListener and then
 * dismiss the dialog, while cancel only dismisses it.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.remix.R;

public class CommentOperationDialog extends BaseDialog {
    private Button btReply;
    private Button btDeleteComment;
    private Button btCancel;

    private ClickCallback replyListener;
    private ClickCallback deleteListener;

    public CommentOperationDialog(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        btReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                replyListener.click();
                dismiss();
            }
        });

        btDeleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.click();
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        btReply = (Button) $(R.id.sheet_bt_reply);
        btDeleteComment = (Button) $(R.id.sheet_bt_deleteComment);
        btCancel = (Button) $(R.id.sheet_bt_cancel);
    }

    public void setDeleteListener(ClickCallback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setReplyListener(ClickCallback replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_bottomsheet;
    }
}
