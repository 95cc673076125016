/*
 * Shows a single 1v1 video-chat permission notice as a dialog over a transparent activity, reached
 * through the "/ovo/privilege" route. The text and link route come from the intent extras, or else
 * from the 1v1 config request. showApplyForOneVsOnePrivilegeDialog builds the dialog, turns a
 * "$"-delimited part of the text into a tappable link, and ties the dialog's dismissal to
 * finishing the activity. Back presses are swallowed and the dialog cannot be cancelled, so once
 * it shows, the positive button is the way out.
 */
package qsbk.app.live.ui.ovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.model.CallSettings;

/**
 * Shown over the previous screen as a lone dialog. It closes when that dialog is dismissed, or at
 * once when there is no dialog to show.
 */
@Route(path = "/ovo/privilege")
public class OneVsOneApplyForPrivilegeActivity extends BaseActivity {

    /**
     * Closing plays a scale-out animation while the screen beneath stays still, matching the
     * dialog-like presentation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.still_when_down, R.anim.anim_scale_out);
    }

    /**
     * Left empty so the back key does nothing; the activity ends through finish, called when the
     * dialog is dismissed or when the config has no text to show.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected int getLayoutId() {
        // initView does nothing, so what the user sees is the dialog over the transparent window.
        return R.layout.live_empty_activity;
    }

    @Override
    protected void initView() {

    }

    /**
     * Dialog text comes from the "content" extra when it is non-empty. Otherwise it comes from the
     * 1v1 config request; if that config lacks permission_req.txt, no dialog appears and the
     * screen closes.
     */
    @Override
    protected void initData() {
        String content = null;
        String path = null;
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
            // "path" is the route opened from the link part of the text; it is null when the extra
            // is absent.
            path = intent.getStringExtra("path");
        }
        if (TextUtils.isEmpty(content)) {
            RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_CONFIG, new JsonResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // The config sits under the "data1v1" key; its permission_req.rdt_url becomes
                    // the link route.
                    CallSettings settings = response.getResponse("data1v1", new TypeToken<CallSettings>() {
                    });
                    if (settings != null && settings.permission_req != null && settings.permission_req.txt != null) {
                        showApplyForOneVsOnePrivilegeDialog(settings.permission_req.txt, settings.permission_req.rdt_url);
                    } else {
                        finish();
                    }
                }
            });
        } else {
            showApplyForOneVsOnePrivilegeDialog(content, path);
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the previous screen show around the dialog.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * content must be non-null because contains is called on it; redirectUrl is only used when a
     * link span is built.
     */
    public void showApplyForOneVsOnePrivilegeDialog(String content, final String redirectUrl) {
        // negativeAction(null) leaves only the positive button, and cancelable(false) stops
        // outside touches and back from dismissing the dialog.
        final DialogBuilder dialog = new DialogBuilder(OneVsOneApplyForPrivilegeActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .title("申请视频聊天")
                .message(content)
                .positiveAction(AppHelper.getString(R.string.family_create_i_know))
                .negativeAction(null)
                .cancelable(false);
        // Without a "$" the message stays the plain text set through message(content).
        if (content.contains("$")) {
            String linkText;
            int start = content.indexOf("$");
            // 去掉开头的 $ 后，结束位置前移一位
            int end = Math.max(start, content.lastIndexOf("$") - 1);
            // Every "$" is removed; start still points at the right character because the text
            // before the first marker is unchanged.
            linkText = content.replace("$", "");
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(linkText);
            // Color, underline and click span share one range, so the link looks and acts as one
            // piece.
            spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#32C5FF")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(@NonNull final View widget) {
                    VdsAgent.onClick(this, widget);
                    // Opens the route with the current user passed as the serializable "data"
                    // extra.
                    ARouter.getInstance().build(redirectUrl)
                            .withSerializable("data", AppHelper.getInstance().getUserInfoProvider().getUser())
                            .navigation();
                }
            };
            spanBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The builder's message view is given the spanned text in place of the plain message.
            TextView tv = (TextView) dialog.getContent().findViewById(R.id.message);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(spanBuilder);
            tv.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight color hides the press highlight on the link.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Dismissing triggers the listener below, which finishes the activity.
                dialog.dismiss();
            }
        });
        // Any dismissal of the dialog ends the activity, so the transparent screen closes together
        // with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }


}
