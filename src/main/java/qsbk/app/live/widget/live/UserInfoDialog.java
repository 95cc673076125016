/*
 * Abstract full-screen dialog that shows a user's avatar and name above a confirm button, where
 * the button runs the listener given to the constructor. Touches outside the dialog do not cancel
 * it. Dismissing it clicks the confirm button in code, so the confirm action runs on every
 * dismissal.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public abstract class UserInfoDialog extends BaseDialog {

	protected TextView tvTitle;
	protected SimpleDraweeView ivAvatar;
	protected TextView tvName;
	protected Button btnConfirm;
	
	protected User mUser;
	protected long mRoomId;
	
	/**
	 * Attached to the button once, in initView, so changing this field later does not change what
	 * the button runs.
	 */
	protected View.OnClickListener mOnConfirmClickListener;

	public UserInfoDialog(Context context, User user, View.OnClickListener listener, long roomId) {
		super(context, R.style.SimpleDialog_Fullscreen);
		mUser = user;
		mOnConfirmClickListener = listener;
		mRoomId = roomId;
	}

	@Override
	protected boolean cancelOutside() {
		return false;
	}

	// dismissing the dialog also runs the confirm action
	@Override
	public void dismiss() {
		// performClick calls the button's listener synchronously, so btnConfirm must have been set
		// by initView before dismiss is called.
		super.dismiss();
		btnConfirm.performClick();
		mOnConfirmClickListener = null;
	}

	@Override
	protected void initData() {
		// With a null user the avatar and name keep the visibility and content the layout gives
		// them.
		if (mUser != null) {
			showInfo(mUser.getAvatar(), mUser.getName());
		}
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
		tvName = (TextView) findViewById(R.id.name);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(mOnConfirmClickListener);
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	/**
	 * Needs the views found by initView, and makes the avatar and name visible whatever their
	 * layout state.
	 */
	public void showInfo(String avatar, String name) {
		ivAvatar.setVisibility(View.VISIBLE);
		ivAvatar.setImageURI(avatar);
		tvName.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(tvName, View.VISIBLE);
		tvName.setText(name);
	}

}
