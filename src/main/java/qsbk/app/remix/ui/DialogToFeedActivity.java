/*
 * Shows a push dialog built from the launching intent's "message", "title" and "id" extras, and
 * opens FeedActivity on that article when the user taps the positive button. If either text is
 * empty or the id is 0, the activity finishes at once without showing anything. The negative
 * button and the back key only close the dialog and finish the activity. The dialog cannot be
 * cancelled by an outside touch, so one of these three actions ends it.
 */
package qsbk.app.remix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.Logger;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.FeedActivity;

/**
 * 显示dialog,帮助用户直接跳转到指定的feed
 */
public class DialogToFeedActivity extends FragmentActivity {


    /**
     * Kept in a field so the click listeners, which run after onCreate returns, can dismiss the
     * dialog this builder made.
     */
    private DialogBuilder     dialog;
    private String  mMessage;
    private String  mTitle;
    private long    mArticleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mMessage = intent.getStringExtra("message");
            mTitle = intent.getStringExtra("title");
            // A missing "id" extra becomes 0, which the check below rejects just like a blank
            // message or title.
            mArticleId = intent.getLongExtra("id", 0);
        }
        Logger.d("push", "In the dialog: message: " + mMessage
                                    + "title: " + mTitle
                                    + "id: " + mArticleId);
        if (TextUtils.isEmpty(mMessage)
                        || TextUtils.isEmpty(mTitle)
                        || mArticleId == 0) {
            finish();
            return;
        }
        // Built only once all three values passed the check, so the listeners always see a
        // non-empty message, a non-empty title and a non-zero id.
        dialog = new DialogBuilder(this, R.style.SimpleDialog);
        Dialog dialogFragment = dialog
                        .message(mMessage)
                        .title(mTitle)
                        .positiveAction(getString(R.string.dialog_to_feed_go))
                        .positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                a_2.onClick(v);
                                VdsAgent.onClick(this, v);
                                Intent intent = new Intent(DialogToFeedActivity.this, FeedActivity.class);
                                // Only the id is sent; Video.newInstance wraps it as an article
                                // object, and "from" marks the launch as coming from push.
                                intent.putExtra("article", Video.newInstance(mArticleId));
                                intent.putExtra("from", "push");
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        })
                        .negativeAction(getString(R.string.dialog_to_feed_cancel))
                        .negativeActionClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                a_2.onClick(v);
                                VdsAgent.onClick(this, v);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .cancelable(false);
        // show() runs after the chain sets cancelable(false), so outside touches leave the dialog
        // open; VdsAgent is then given the shown dialog.
        dialogFragment.show();
        VdsAgent.showDialog(dialogFragment);
        // With cancelable off, the back key is handled here by dismissing and finishing; returning
        // false leaves the key event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });

    }
}
