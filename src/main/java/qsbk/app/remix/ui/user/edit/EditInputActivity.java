/*
 * Edits one profile text field and returns the new text to the caller as a result. The intent
 * supplies a title, the field key in from, a list position in pos, and the current text. The name
 * field gets a 16-character limit and a short box; any other field gets 132 and a tall box. Saving
 * validates the text and, if it passes, returns from, pos and the new content with RESULT_OK, then
 * closes.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

@Route(path = "/user/edit/input")
public class EditInputActivity extends BaseActivity {

    private int mPosition;
    private EditText etContent;
    private String mFrom;
    /**
     * Replaced in initData according to which field is being edited.
     */
    private int maxLength = 16;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_input;
    }

    @Override
    protected void initData() {
        // etContent is used here, so initView must already have run to assign it.
        setTitle(getIntent().getStringExtra("title"));
        mFrom = getIntent().getStringExtra("from");
        mPosition = getIntent().getIntExtra("pos", 0);
        maxLength = TextUtils.equals(mFrom, "name") ? 16 : 132;
        etContent.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength, R.string.user_edit_desc_is_too_long)});
        etContent.setMinHeight(ScreenUtils.dp2Px(TextUtils.equals(mFrom, "name") ? 60 : 160));
        etContent.setText(getIntent().getStringExtra("content"));
        // Places the cursor after the prefilled text.
        etContent.setSelection(etContent.getText().length());
    }

    @Override
    protected void initView() {
        setUp();

        TextView tv_save = (TextView) findViewById(R.id.tv_action);

        tv_save.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tv_save, View.VISIBLE);
        tv_save.setTextSize(16);
        tv_save.setTextColor(Color.parseColor("#20B8FF"));
        tv_save.setText("保存");

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                String content = etContent.getText().toString();
                // The checks run in order. The first one that fails shows a toast and keeps the
                // screen open, and the length and emoji checks apply only to the name field.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.Short(R.string.empty_input);
                } else if (TextUtils.equals(mFrom, "name") && content.length() + MaxLengthFilter.getChineseCount(content) < 4) {
                    ToastUtils.Short(R.string.user_edit_nick_is_too_short);
                } else if (TextUtils.equals(mFrom, "name") && isEmoji(content)) {
                    ToastUtils.Short(R.string.user_edit_nick_is_emoji);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("from", mFrom);
                    intent.putExtra("pos", mPosition);
                    intent.putExtra("content", content);
                    // -1 is Activity.RESULT_OK, and from and pos are returned unchanged from the
                    // starting intent alongside the new text.
                    setResult(-1, intent);
                    finish();
                }
            }
        });

        etContent = (EditText) findViewById(R.id.et_content);
        etContent.requestFocus();
        etContent.requestFocusFromTouch();
    }

    /**
     * Each UTF-16 char is tested on its own, so an emoji stored as a surrogate pair is caught by
     * its halves, which fall between 0xD800 and 0xDFFF, outside every allowed range.
     */
    protected boolean isEmoji(String string) {
        int len = string.length();
        for (int i = 0; i < len; i++) {
            char hs = string.charAt(i);
            if (!isNotEmojiCharacter(hs)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppNavigator.getSlidrConfig());
    }

    private boolean isNotEmojiCharacter(char codePoint) {
        // The allowed chars are NUL, tab, line feed, carriage return, 0x20 to 0xD7FF, and 0xE000
        // to 0xFFFD. Other control chars, surrogate halves, 0xFFFE and 0xFFFF all count as emoji;
        // a bell char 0x07, for example, makes isEmoji return true.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
