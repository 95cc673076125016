/*
 * Shows a consent dialog that the back key cannot close. Its message turns the user-agreement and
 * privacy-policy phrases into blue, underline-free links that open the matching web pages.
 * initData finds each phrase by searching the layout's message text for its string resource and
 * spans that range. Agreeing stores the privacy-policy and protocol-checkbox flags as true, while
 * declining stores only the checkbox flag as false. Each choice and each show is reported as a
 * stat event, and either button then dismisses the dialog.
 */
package qsbk.app.remix.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class UserProtocolDialog extends BaseDialog {

    public UserProtocolDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        //禁止dialog 通过后退键关闭
    }

    /**
     * These values feed BaseDialog's window setup: dim 0.5, centered, and 0.8 width and height
     * factors.
     */
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected float getHeightFactor() {
        return 0.8f;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_login_user_protocol;
    }

    @Override
    protected void initData() {
        TextView tv_message = (TextView) findViewById(R.id.message);

        String message = tv_message.getText().toString();

        String part1 = getContext().getString(R.string.login_user_protocol);
        // The span range comes from a text search, so the string resource must appear verbatim in
        // the layout message. For example, a 4-character phrase at index 10 spans 10 to 14, with
        // the end exclusive.
        int index = message.indexOf(part1);
        int end = index + part1.length();

        SpannableString content = new SpannableString(message);

        content.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                // The app's package name is appended to the policy URL as a query parameter.
                AppNavigator.toOpenLocalWeb(getContext(), ApiUrls.USER_POLICY + "?package=" + getContext().getPackageName(), "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Each link is drawn blue without underline or shadow, overriding the default link
                // style.
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        String part2 = getContext().getString(R.string.login_privacy_policy);
        int index2 = message.indexOf(part2);
        int end2 = index2 + part2.length();

        content.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                AppNavigator.toOpenLocalWeb(getContext(), ApiUrls.PRIVACY_POLICY + "?package=" + getContext().getPackageName(), "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, index2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        tv_message.setText(content);
        tv_message.setHighlightColor(0x00000000);  //点中span后不显示高亮背景
        tv_message.setMovementMethod(LinkMovementMethod.getInstance()); //必须设置


    }

    @Override
    protected void initView() {
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Agreeing sets both flags, whereas declining below writes only the checkbox flag
                // and leaves user_privacy_policy unchanged.
                PreferenceStore.instance().putBoolean("user_privacy_policy", true);
                PreferenceStore.instance().putBoolean("login_user_protocol_checkbox", true);//已阅读用户协议，且同意的状态
                AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("loginUserProtocolsDialog", "userAction", "click");
                dismiss();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                PreferenceStore.instance().putBoolean("login_user_protocol_checkbox", false);//已阅读用户协议，但不同意的状态
                AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("loginUserProtocolsDialog", "userAction", "exit");
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        VdsAgent.showDialog(this);
        // The stat event follows super.show, so it is reported each time the dialog is displayed.
        AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("loginUserProtocolsDialog", "userAction", "show");
    }

}
