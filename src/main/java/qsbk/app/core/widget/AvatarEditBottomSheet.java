/*
 * Shows a bottom-anchored sheet offering three choices for an avatar picture: take a photo, pick
 * from the album, or cancel. Taking a photo first checks camera permission and, if it is missing,
 * requests it under REQUEST_FOR_CAMERA. The host activity must forward that result to
 * onRequestPermissionsResult, which prompts the user again after a denial. All picture work goes
 * to the supplied PicGetHelper, and every button closes the sheet.
 */
package qsbk.app.core.widget;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.R;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PicGetHelper;

public class AvatarEditBottomSheet extends BaseDialog {
    /**
     * Request code that links the camera permission request to the check in
     * onRequestPermissionsResult; other request codes are ignored there.
     */
    private static final int REQUEST_FOR_CAMERA = 1000;
    private Button btTakePhoto;
    private Button btAlbum;
    private Button btCancel;
    private FragmentActivity mActivity;
    private PicGetHelper mPicGetHelper;

    public AvatarEditBottomSheet(FragmentActivity activity, PicGetHelper picGetHelper) {
        super(activity);
        mActivity = activity;
        mPicGetHelper = picGetHelper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar_edit_bottomsheet;
    }

    @Override
    protected void initData() {
        // These listeners rely on the buttons looked up in initView, so they fail with a null
        // reference if initView has not run first.
        btTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                // Capture starts only when permission is already held; otherwise the sheet
                // requests it and still closes, so the user has to tap again after granting.
                if (PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA)) {
                    mPicGetHelper.getPicFromCapture();
                } else {
                    PermissionUtils.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA);
                }
                dismiss();
            }
        });

        btAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                mPicGetHelper.getPicFromContent();
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        btTakePhoto = (Button) $(R.id.takephoto);
        btAlbum = (Button) $(R.id.album);
        btCancel = (Button) $(R.id.sheet_bt_cancel);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_FOR_CAMERA) {
            // Only the first result is checked, matching the single permission requested; an empty
            // result array or an older Android version leads to no prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.askForPermission(mActivity, mActivity.getString(R.string.permission_need_camera));
            }
        }
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.5F;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
