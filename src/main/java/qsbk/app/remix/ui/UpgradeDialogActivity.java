/*
 * Shows an upgrade prompt as an activity: launch packs a subtitle, content, download URL and
 * timestamp into extras, and initData reads them and wires the views. setUpgradeContent uses the
 * views bound in initView, so initView must run before initData. Tapping the body starts the
 * download service when storage permission is held and clears the "update" flag, or requests the
 * permission otherwise. Closing stores the timestamp as the remind-later marker.
 */
package qsbk.app.remix.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.remix.R;
import qsbk.app.remix.net.update.UpdateService;

public class UpgradeDialogActivity extends BaseActivity {
  private ImageView close;
  private android.widget.TextView sub_title;
  public android.widget.TextView upgrade_content;
  public ShadowContainer container;
  /**
   * Checked only in onRequestPermissionsResult; a single storage permission is requested under
   * this code.
   */
  public static final int REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 1100;
  public String subTitleStr, contentStr, url;
  public long curTime;

  @Override
  public void initData() {
    Intent intent = getIntent();
    // Missing extras give null strings and a curTime of 0.
    if (intent != null) {
      subTitleStr = intent.getStringExtra("subTitle");
      contentStr = intent.getStringExtra("content");
      url = intent.getStringExtra("url");
      curTime = intent.getLongExtra("curTime", 0);
      setUpgradeContent(subTitleStr,
          contentStr,
          url,
          curTime);
    } else {
      finish();
    }
  }

  @Override
  public void initView() {
    close = $(R.id.close);
    sub_title = $(R.id.dialog_sub_title);
    upgrade_content = $(R.id.content);
    container = $(R.id.dialog_upgrade);
  }

  public static void launch(Context context, String subTitle, String content, String url, long curTime) {
    Intent intent = new Intent(context, UpgradeDialogActivity.class);
    intent.putExtra("subTitle", subTitle);
    intent.putExtra("content", content);
    intent.putExtra("url", url);
    intent.putExtra("curTime", curTime);
    context.startActivity(intent);
  }
  @Override
  protected int getLayoutId() {
    return R.layout.dialog_upgrade;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (Build.VERSION.SDK_INT >= 23 && requestCode == REQUEST_FOR_WRITE_EXTERNAL_STORAGE) {
      // Only the first result is checked, matching the one-permission request; a denial shows a
      // hint. A grant does nothing here, so the user must tap again.
      if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

        PermissionUtils.askForPermission(this, getString(R.string.need_storage_permission_hint, getString(R.string.upgrade_download)));
      }
    }
  }
  public void setUpgradeContent(String subtitle, String content, final String url, final long curTime) {
    sub_title.setText(subtitle);
    upgrade_content.setText(content);
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        a_2.onClick(v);
        VdsAgent.onClick(this, v);
        if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          // 已经获得权限，直接更新
          UpdateService.startService(v.getContext(), url);
          // 更新了，设置为false
          PreferenceStore.instance().putBoolean("update", false);
          finish();
        } else {
          // The dialog stays open while the permission is requested.
          PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_WRITE_EXTERNAL_STORAGE);
        }
      }
    });
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        a_2.onClick(v);
        VdsAgent.onClick(this, v);
        // Stores the launch-time value, or 0 if the extra was absent, as the remind-later marker.
        PreferenceStore.instance().putLong("update_remind_later", curTime);
        finish();
      }
    });
  }
}
