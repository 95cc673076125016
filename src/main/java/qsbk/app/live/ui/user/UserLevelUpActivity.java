/*
 * Shows a level-up dialog with a transparent background. launch packs the level and message into
 * the intent. The NEW_TASK flag lets any Context start it, and the roll-up animation is applied
 * only when that Context is an Activity. initView reads both values back, shows the level as
 * "LV.n" and closes when confirm is tapped.
 */
package qsbk.app.live.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

public class UserLevelUpActivity extends BaseActivity {
    public TextView levelTv;
    public TextView confirm;
    public TextView msgTv;

    public int level;
    public String msg;

    public static void launch(Context context, int level, String msg) {
        Intent intent = new Intent(context, UserLevelUpActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("msg", msg);
        // Without this flag, starting the activity from a non-Activity context such as the
        // application would fail.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_level_up;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        level = getIntent().getIntExtra("level", 0);
        msg = getIntent().getStringExtra("msg");
        // finish() does not return from the method, so the views are still looked up and filled in
        // even for level 0 or for a missing level.
        if(level <= 0) {
            finish();
        }
        levelTv = (TextView) findViewById(R.id.level_tv);
        confirm = (TextView) findViewById(R.id.confirm);
        msgTv = (TextView) findViewById(R.id.msg_tv);

        // For example, level 5 shows "LV.5".
        levelTv.setText("LV." + level);
        // An empty or missing message leaves the text that the layout already gives msgTv.
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
