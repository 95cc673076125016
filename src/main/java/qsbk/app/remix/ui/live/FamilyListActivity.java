package qsbk.app.remix.ui.live;

import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.ui.family.FamilyBlankActivity;
import qsbk.app.remix.R;

/**
 * The families (the me tab's family row): the family rank ({@link FamilyRankFragment}), each row
 * opening its family's page, and the way to found one's own ({@link FamilyBlankActivity}).
 */
@Route(path = "/family/list")
public class FamilyListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_list;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.family_detail);
        findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FamilyListActivity.this, FamilyBlankActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FamilyRankFragment()).commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from founding a family: the list shows it.
        ((FamilyRankFragment) getSupportFragmentManager().findFragmentById(R.id.container)).forceRefresh();
    }
}
