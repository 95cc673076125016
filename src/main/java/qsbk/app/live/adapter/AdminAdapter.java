/*
 * Shows a live room's admins in a RecyclerView, one row per admin, each with a cancel-admin
 * button. Tapping the button opens a confirm dialog, and confirming posts a cancel request with
 * the room id and the row's user ids. On success the user is removed from the shared list, the
 * owning AdminListDialog refreshes its title and empty view, and a LiveBaseActivity host is told
 * of the change. The Activity passed in is cast to BaseActivity for dialogs, so the host must be
 * one.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.UserBrief;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.widget.live.AdminListDialog;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.ViewHolder>{
	/**
	 * Holds the caller's list by reference, so removing an admin after a successful request also
	 * changes the list the caller passed in.
	 */
	private List<UserBrief> mItems;
	/**
	 * Used to inflate rows and load strings, and cast to BaseActivity to show dialogs.
	 */
	private Context mContext;
	/**
	 * Told to refresh its title and empty view after an admin is removed.
	 */
	private AdminListDialog mAdminListDialog;
	/**
	 * Sent as the "rid" parameter of every cancel request.
	 */
	private long mLiveChatRoomId;

	public AdminAdapter(AdminListDialog adminListDialog, Activity activity, List<UserBrief> items, long chatRoomId){
		mAdminListDialog = adminListDialog;
		mContext = activity;
		mItems = items;
		mLiveChatRoomId = chatRoomId;
	}
	
	@Override
	public int getItemCount() {
		// A null list shows zero rows.
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The user object, not the position, is captured by the click and request callbacks, so
		// the later remove(u) finds the right entry even if positions shift.
		final UserBrief u = mItems.get(position);
		holder.ivAvatar.setImageURI(u.a);
		holder.tvName.setText(u.n);
		LevelTextHelper.setLevelText(holder.tvLv, u.l);
		holder.tvCancelAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// The click-tracking hooks run before the dialog is built.
				a_2.onClick(v);
				VdsAgent.onClick(this, v);
				// Only the positive action sends the request; the negative action just runs the
				// default dialog handling.
				DialogBuilder.ConfirmDialogBuilder dialog = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog){
					@Override
					public void onNegativeActionClicked(DialogFragment fragment) {
						super.onNegativeActionClicked(fragment);
					}
					@Override
					public void onPositiveActionClicked(DialogFragment fragment) {
						super.onPositiveActionClicked(fragment);
						requestAddOrCancelAdmin(u);
					}
				};
				dialog.message(mContext.getString(R.string.admin_cancel_hint))
						.positiveAction(mContext.getString(R.string.setting_confirm))
						.negativeAction(mContext.getString(R.string.setting_cancel));
				// Throws ClassCastException if the adapter was built with an Activity that is not
				// a BaseActivity.
				AppHelper.showDialogFragment((BaseActivity)mContext, dialog);
			}
		});
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.live_admin_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	/**
	 * Posts to ApiUrls.LIVE_ADMIN_CANCEL. onPreExecute shows a saving dialog and onFinished hides
	 * it.
	 */
	private void requestAddOrCancelAdmin(final UserBrief u) {
		RequestManager.getInstance().post(ApiUrls.LIVE_ADMIN_CANCEL, new RequestCallback() {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> args = new HashMap<String, String>();
				// All three values are sent as decimal strings; for example, a room id of 1024
				// becomes "1024".
				args.put("rid", Long.toString(mLiveChatRoomId));
				args.put("cm_uid", Long.toString(u.s_id));
				args.put("cm_source", Long.toString(u.s));
				return args;
			}

			@Override
			public void onPreExecute() {
				((BaseActivity)mContext).showSavingDialog(R.string.admin_canceling);
			}

			@Override
			public void onSuccess(JSONObject jsonResult) {
				ToastUtils.Short(mContext.getString(R.string.admin_cancel_tips, u.n));
				// remove(Object) uses equals, then notifyDataSetChanged redraws every row so
				// positions captured by older bindings are refreshed.
				mItems.remove(u);
				notifyDataSetChanged();
				// These run after the removal so the dialog sees the shortened list.
				mAdminListDialog.refreshTitle();
				mAdminListDialog.refreshEmptyView();
				// A host that is not a LiveBaseActivity gets no notification; the list change
				// still happens.
				if(mContext instanceof LiveBaseActivity){
					// Builds a minimal User carrying the ids and is_admin 0, so the host can mark
					// that user as no longer admin.
					User user = new User();
					user.origin = u.s;
					user.origin_id = u.s_id;
					user.is_admin = 0;
					((LiveBaseActivity)mContext).onAddOrCancelAdminSuccess(user);
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMessage) {
			}

			@Override
			public void onFinished() {
				((BaseActivity)mContext).hideSavingDialog();
			}
		});
	}

	/**
	 * Looks up the row's four views once so binding does not repeat findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView ivAvatar;
		public TextView tvName;
		public TextView tvLv;
		public TextView tvCancelAdmin;

		public ViewHolder(View itemView) {
			super(itemView);
			ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvLv = (TextView) itemView.findViewById(R.id.tv_lv);
			tvCancelAdmin = (TextView) itemView.findViewById(R.id.tv_cancel_admin);
		}
	}
}
