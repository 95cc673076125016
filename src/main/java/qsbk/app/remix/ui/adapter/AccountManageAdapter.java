/*
 * Lists saved logins, marks the account now in use and lets the hosting AccountManageActivity
 * switch to or delete the others. Each bind compares the row with AccountManager's current user by
 * origin and origin id. The active row shows a marker and has no click handler, while other rows
 * call switchAccount. In edit mode every row shows an edit view whose click deletes that row.
 * Otherwise sliding a row reveals a delete label, and tapping it switches accounts. The context
 * must be an AccountManageActivity because the handlers cast it directly.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.model.FeedItem2;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.login.AccountManageActivity;
import qsbk.app.remix.ui.widget.SlideItemLayout;

public class AccountManageAdapter extends RecyclerView.Adapter<AccountManageAdapter.ViewHolder> {

    private Context mContext;
    private List<FeedItem2> mLoginDataList;
    /**
     * Only setEditing changes this, and it is read at bind time, so rows already on screen keep
     * their old mode until they are bound again.
     */
    private boolean mEditing = false;

    public AccountManageAdapter(Context context, List<FeedItem2> loginDataList) {
        mContext = context;
        mLoginDataList = loginDataList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_account_manage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // A position outside the list leaves the row as it was instead of letting get() throw.
        if (position < 0 || position >= mLoginDataList.size()) {
            return;
        }

        final FeedItem2 loginData = mLoginDataList.get(position);
        holder.mNameTv.setText(loginData.user.name);
        holder.mAvatar.setImageURI(loginData.user.headurl);
        // A row is the active account when its origin matches the current user's and its origin id
        // equals AccountManager.getUserId(). With nobody logged in, no row is marked.
        if (getUser() != null && loginData.user.getOrigin() == getUser().getOrigin() && loginData.user.getOriginId() == AccountManager.getInstance().getUserId()) {
            holder.mCurIv.setVisibility(View.VISIBLE);
            // Clearing the listener matters because holders are recycled; a view last bound to
            // another account would otherwise keep that row's switch handler.
            holder.itemView.setOnClickListener(null);
        } else {
            // The handler reads the list again at the captured position when tapped and hands that
            // entry to the activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    ((AccountManageActivity)mContext).switchAccount(mLoginDataList.get(position));
                }
            });
            holder.mCurIv.setVisibility(View.GONE);
        }

        // Edit mode shows the edit view and hides any delete label an earlier slide left showing.
        // The slide listener is removed, so a slide no longer reveals that label.
        if (mEditing) {
            holder.mEditView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.mEditView, View.VISIBLE);
            holder.mDeleteTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.mDeleteTv, View.GONE);
            holder.mEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // 删除
                    deleteLoginData(mLoginDataList.get(position));
                }
            });
            holder.mSlideItemLayout.setOnSlideItemListener(null);
        } else {
            // Outside edit mode both delete controls start hidden, and the delete label appears
            // only after SlideItemLayout reports a slide.
            holder.mEditView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.mEditView, View.GONE);
            holder.mDeleteTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.mDeleteTv, View.GONE);

            holder.mSlideItemLayout.setOnSlideItemListener(new SlideItemLayout.OnSlideItemListener() {
                @Override
                public void onSlide() {
                    holder.mDeleteTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.mDeleteTv, View.VISIBLE);
                    // The active-account marker is hidden while the delete label shows, and it
                    // returns only when the active row is bound again.
                    holder.mCurIv.setVisibility(View.GONE);
                    holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // 删除
                            deleteLoginData(mLoginDataList.get(position));
                        }
                    });
                }

                @Override
                public void onClick() {
                    // A tap switches accounts only for rows that are not the current user, judged
                    // here by the current user's origin id and origin. The delete label is hidden
                    // before switching.
                    if (getUser() == null || getUser().getOriginId() != loginData.user.getOriginId() || getUser().getOrigin() != loginData.user.getOrigin()) {
                        holder.mDeleteTv.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.mDeleteTv, View.GONE);
                        ((AccountManageActivity)mContext).switchAccount(loginData);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mLoginDataList != null ? mLoginDataList.size() : 0;
    }

    /**
     * Removes the entry through LoginDataManager and from the adapter's list, then refreshes the
     * rows. If the entry was the active account and others remain, it switches to the first one,
     * passing true. If none remain, it logs out and opens the login screen. The toast at the end
     * is shown in every case.
     */
    private void deleteLoginData(FeedItem2 loginData) {
        LoginDataManager.getInstance().deleteLoginData(loginData);
        mLoginDataList.remove(loginData);
        // A full refresh binds all rows again, so handlers that captured old positions are
        // replaced.
        notifyDataSetChanged();
        if (AccountManager.getInstance().getUser() != null && loginData.user.getOrigin() == AccountManager.getInstance().getUser().getOrigin()
                && loginData.user.getOriginId() == AccountManager.getInstance().getUserId()) {
            // 删除了当前用户 则登录其他用户
            if (mLoginDataList.size() > 0) {
                ((AccountManageActivity)mContext).switchAccount(mLoginDataList.get(0), true);
            } else {
                // With no saved logins left, the session is ended before navigating to login.
                AccountManager.getInstance().logout();
                AppNavigator.toLogin((Activity) mContext, 1001);
            }
        }
        ToastUtils.Long(R.string.comment_delete_success);
    }

    public boolean getEditing() {
        return mEditing;
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
    }

    /**
     * Reads the current user on every call, so checks made inside click handlers see any switch
     * made after the row was bound.
     */
    private User getUser() {
        return AccountManager.getInstance().getUser();
    }

    /**
     * Looks up the child views once for each inflated item_account_manage row so that binds can
     * reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mAvatar;
        public TextView mNameTv;
        public SlideItemLayout mSlideItemLayout;
        public TextView mDeleteTv;
        public FrameLayout mEditView;
        public ImageView mCurIv;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            mNameTv = (TextView) itemView.findViewById(R.id.name);
            mSlideItemLayout = (SlideItemLayout) itemView.findViewById(R.id.slide_item_layout);
            mDeleteTv = (TextView) itemView.findViewById(R.id.tv_delete);
            mEditView = (FrameLayout) itemView.findViewById(R.id.view_edit);
            mCurIv = (ImageView) itemView.findViewById(R.id.iv_cur);
        }
    }
}
