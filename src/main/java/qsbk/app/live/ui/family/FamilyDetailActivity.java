package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;

/**
 * A family: its name, avatar and badge (as given by the opener), and the ways into its member rank
 * and the anchors it supports.
 */
public class FamilyDetailActivity extends BaseActivity implements View.OnClickListener {
    private long mFamilyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_detail;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.family_detail);
        findViewById(R.id.family_members).setOnClickListener(this);
        findViewById(R.id.family_anchors).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mFamilyId = intent.getLongExtra("familyId", 0);
        ((TextView) findViewById(R.id.family_name)).setText(intent.getStringExtra("familyName"));
        String badge = intent.getStringExtra("familyBadge");
        TextView badgeView = findViewById(R.id.family_badge);
        badgeView.setText(badge);
        badgeView.setVisibility(TextUtils.isEmpty(badge) ? View.GONE : View.VISIBLE);
        String avatar = intent.getStringExtra("familyAvatar");
        if (!TextUtils.isEmpty(avatar)) {
            ((SimpleDraweeView) findViewById(R.id.family_avatar)).setImageURI(avatar);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target = v.getId() == R.id.family_anchors ? FamilyAnchorActivity.class : FamilyMemberActivity.class;
        Intent intent = new Intent(this, target);
        intent.putExtra("familyId", mFamilyId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
