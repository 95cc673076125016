/*
 * Shows a full-screen, transparent gender picker that is opened by its route path. initView binds
 * an icon and a label for each gender, plus the cancel and confirm buttons, all to the single
 * onClick handler. initData then preselects the pair that matches the current user, so it needs
 * the fields that initView assigns. On confirm, the choice becomes "m" or "f". It is handed back
 * to the caller when a "from" extra is present. Otherwise it is saved to the server, the cached
 * user is updated, an optional "next" route is opened and the screen closes.
 */
package qsbk.app.live.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestBuilder;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

@Route(path = "/live/gender/picker")
public class GenderPickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The icon and label for each gender are always toggled together, and the two genders exclude
     * each other. So the icon's selected state alone stands for the choice.
     */
    public View ivGenderMale;
    public View tvGenderMale;
    public View ivGenderFemale;
    public View tvGenderFemale;

    @Override
    public void finish() {
        super.finish();
        // A custom exit animation replaces the default one each time the picker closes.
        overridePendingTransition(R.anim.still_when_down, R.anim.anim_scale_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_gender_picker_activity;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initData() {
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        // If the user is neither male nor female, nothing is preselected, and confirming right
        // away only shows the prompt toast.
        if (user.isMan()) {
            ivGenderMale.setSelected(true);
            tvGenderMale.setSelected(true);
        } else if (user.isFemale()) {
            ivGenderFemale.setSelected(true);
            tvGenderFemale.setSelected(true);
        }
        AppHelper.getStatService().onEvent("ChooseSex", "userAction", "show");
    }

    @Override
    protected void initView() {
        ivGenderMale = findViewById(R.id.iv_gender_male);
        tvGenderMale = findViewById(R.id.tv_gender_male);
        ivGenderFemale = findViewById(R.id.iv_gender_female);
        tvGenderFemale = findViewById(R.id.tv_gender_female);

        ivGenderMale.setOnClickListener(this);
        tvGenderMale.setOnClickListener(this);
        ivGenderFemale.setOnClickListener(this);
        tvGenderFemale.setOnClickListener(this);

        findViewById(R.id.negative).setOnClickListener(this);
        findViewById(R.id.positive).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * Because the back key is ignored, the picker closes only through its cancel and confirm
     * buttons.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        a_2.onClick(v);
        VdsAgent.onClick(this, v);
        long id = v.getId();
        if (id == R.id.iv_gender_male || id == R.id.tv_gender_male) {
            ivGenderMale.setSelected(true);
            tvGenderMale.setSelected(true);
            ivGenderFemale.setSelected(false);
            tvGenderFemale.setSelected(false);
        } else if (id == R.id.iv_gender_female || id == R.id.tv_gender_female) {
            ivGenderMale.setSelected(false);
            tvGenderMale.setSelected(false);
            ivGenderFemale.setSelected(true);
            tvGenderFemale.setSelected(true);
        } else if (id == R.id.negative) {
            AppHelper.getStatService().onEvent("ChooseSex", "userAction", "cancel");
            ivGenderMale.setEnabled(false); // 禁止点击事件
            finish();
        } else if (id == R.id.positive) {
            // Confirm does nothing more until one gender is selected.
            if (!ivGenderMale.isSelected() && !ivGenderFemale.isSelected()) {
                ToastUtils.Short("请选择性别");
                return;
            }
            // Because the selections are exclusive, checking the male icon is enough: anything
            // else here means female.
            final String content = ivGenderMale.isSelected() ? "m" : "f";
            AppHelper.getStatService().onEvent("ChooseSex", "userAction", "click");
            // When a "from" extra is present, nothing is sent to the server. The choice, together
            // with the incoming "from" and "pos" (default 0), goes back to the caller as the
            // result.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                Intent intent = new Intent();
                intent.putExtra("content", content);
                intent.putExtra("from", getIntent().getStringExtra("from"));
                intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // The saving dialog is shown before the request starts and is hidden in the
                // onFinished listener.
                showSavingDialog();
                RequestBuilder.url(ApiUrls.USER_EDIT)
                        .method(1)
                        .param("gender", content)
                        .onFinished(new RequestBuilder.FinishedListener() {
                            @Override
                            public void call() {
                                hideSavingDialog();
                            }
                        })
                        .onSuccess(new RequestBuilder.JsonListener() {
                            @Override
                            public void call(JSONObject jo) {
                                ToastUtils.Short(R.string.request_committed);
                                // The cached user's gender changes only after the server accepts
                                // the edit.
                                AppHelper.getInstance().getUserInfoProvider().getUser().gender = content;
                                String next = getIntent().getStringExtra("next");
                                // The optional next screen receives type 1, the incoming "data"
                                // extra unchanged, and "livelist" as its source.
                                if (!TextUtils.isEmpty(next)) {
                                    ARouter.getInstance()
                                            .build(next)
                                            .withInt("type", 1)
                                            .withSerializable("data", getIntent().getSerializableExtra("data"))
                                            .withString("from", "livelist")
                                            .withTransition(R.anim.roll_up,R.anim.still_when_down)
                                            .navigation();
                                }
                                // In this branch the result carries no data intent, unlike the
                                // "from" branch.
                                GenderPickerActivity.this.setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .request();
            }
        }
    }
}
