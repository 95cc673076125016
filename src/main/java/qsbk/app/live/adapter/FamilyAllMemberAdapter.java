/*
 * Shows a family's members in a RecyclerView, with position 0 inflated from a head layout and
 * every other row from a member layout, both bound through the same ItemViewHolder. Each row shows
 * avatar, level, name and fame, and tapping the avatar opens that user's page. When identity is 1,
 * other members' rows get a more button that opens a drop-down popup. Its quit entry leads to a
 * confirm dialog and then a POST to the family expel endpoint. A successful reply removes the
 * member from the list shared with the caller and redraws every row.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyMemberData;
import qsbk.app.live.ui.anchor.LevelTextHelper;

public class FamilyAllMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Later cast to both Activity and FragmentActivity, so the context passed in must be a
     * FragmentActivity.
     */
    protected Context mContext;
    /**
     * The constructor replaces this default with the caller's list reference, so removals in
     * quitMember also change the caller's list.
     */
    protected List<FamilyMemberData> mItems = new ArrayList<FamilyMemberData>();

    private AdapterView.OnItemClickListener mListener;
    /**
     * Only the value 1 is checked; with the default 0, other members' rows hide the more button.
     */
    protected int identity;
    protected long familyId;

    public FamilyAllMemberAdapter(Context context, List<FamilyMemberData> items, long familyId) {
        super();
        this.mContext = context;
        this.mItems = items;
        this.familyId = familyId;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Sends the member's s and u, this family's id and the logged-in user's origin and id. An err
     * of 0 removes the entry; any other err only shows the failure toast and leaves the list as it
     * was.
     */
    private void quitMember(final FamilyMemberData user){
        RequestManager.getInstance().post(ApiUrls.FAMILY_EXPEL, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_source", user.s + "");
                params.put("user_id", user.u + "");
                params.put("family_id", familyId + "");
                params.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOrigin() + "");
                params.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserId() + "");
                return params;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject.optInt("err") == 0){
                    ToastUtils.Long(R.string.family_expel_success);
                    // Removes by equals and then rebinds everything, so positions shift. For
                    // example, expelling B from [A, B, C] moves C from position 2 to 1. Expelling
                    // the entry at position 0 makes the next member take the head layout.
                    mItems.remove(user);
                    FamilyAllMemberAdapter.this.notifyDataSetChanged();
                }else{
                    ToastUtils.Long(R.string.family_expel_fail);
                }
            }
        });
    }

    private void showMenuView(final View anchor, final FamilyMemberData user){

        View contentView = View.inflate(mContext, R.layout.popup_window_family_detail, null);
        // The last argument makes the popup focusable, so it takes key events while it is showing.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, here a fully transparent one, is set together with outside
        // touchable so that a tap outside the popup can close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//透明背景
        // The content view must be focusable in touch mode, or the key listener below would not
        // receive the menu key.
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first down event of a menu key press closes the popup. Repeats and up
                // events fall through unhandled.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        TextView tvQuit = (TextView) contentView.findViewById(R.id.tv_quit);
        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The popup is closed first so it is not left open under the confirm dialog.
                mPopupWindow.dismiss();
                showQuitConfirmDialog(user);
            }
        });

        showPopupWindow(mPopupWindow, anchor);
    }

    private void showPopupWindow(PopupWindow popupWindow, View anchor) {
        // Skips the call when the popup is already showing, so a second tap does not show it
        // again.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, 0, 0);
            VdsAgent.showAsDropDown(popupWindow, anchor, 0, 0);
        }
    }

    private void showQuitConfirmDialog(final FamilyMemberData user) {
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The expel request starts before super handles the dialog; its result arrives
                // later in quitMember's callback.
                quitMember(user);
                super.onPositiveActionClicked(fragment);
            }
        };
        dialogBuilder.message(mContext.getString(R.string.family_expel_confirm))
                .positiveAction(mContext.getString(R.string.setting_confirm))
                .negativeAction(mContext.getString(R.string.setting_cancel));
        AppHelper.showDialogFragment((FragmentActivity)mContext, dialogBuilder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 0 comes only from position 0 in getItemViewType. Both layouts are read through the
        // same holder, so each must contain the five view ids.
        if(type == 0){
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_family_head, viewGroup, false);
            FamilyAllMemberAdapter.ItemViewHolder holder = new FamilyAllMemberAdapter.ItemViewHolder(v);
            return holder;
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_family_member, viewGroup, false);
        FamilyAllMemberAdapter.ItemViewHolder holder = new FamilyAllMemberAdapter.ItemViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        // Positions outside the list leave the recycled views untouched.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        final FamilyMemberData user = mItems.get(position);

        // A null entry keeps whatever a recycled holder last showed.
        if (user != null) {
            itemViewHolder.ivAvatar.setImageURI(user.a);
            LevelTextHelper.setLevelText(itemViewHolder.tvLevel, user.l);
            itemViewHolder.tvUserName.setText(user.n);
            itemViewHolder.tvContribute.setText(mContext.getResources().getString(R.string.family_fame, user.f+""));
            // Both values must match the logged-in user's id and origin. A match on only one is
            // treated as another member.
            if(user.u == AppHelper.getInstance().getUserInfoProvider().getUserId() &&
                    user.s == AppHelper.getInstance().getUserInfoProvider().getUserOrigin()){
                itemViewHolder.ivMore.setVisibility(View.VISIBLE);
                itemViewHolder.ivMore.setImageResource(R.drawable.live_gift_rank_me);
                // Clears any listener a recycled holder carried from another member's row.
                itemViewHolder.ivMore.setOnClickListener(null);
            }else{
                if(identity == 1){
                    itemViewHolder.ivMore.setVisibility(View.VISIBLE);
                    itemViewHolder.ivMore.setImageResource(R.drawable.ic_family_member_more);
                    itemViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            showMenuView(itemViewHolder.ivMore, user);
                        }
                    });
                }else{
                    // Without identity 1, other members get no menu at all.
                    itemViewHolder.ivMore.setVisibility(View.GONE);
                }
            }
            itemViewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    User u = new User();
                    u.origin = user.s;
                    u.origin_id = user.u;
                    u.id = user.p;
                    u.name = user.n;
                    AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, u);
                }
            });
        }
        // Runs even when the entry was null, after the name text may have changed.
        itemViewHolder.tvUserName.requestLayout();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView ivAvatar;
        public TextView tvUserName;
        public TextView tvContribute;
        public TextView tvLevel;
        public ImageView ivMore;

        public ItemViewHolder(View view) {
            super(view);
            ivAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            tvUserName = (TextView) view.findViewById(R.id.tv_username);
            tvContribute = (TextView) view.findViewById(R.id.tv_contribute);
            tvLevel = (TextView) view.findViewById(R.id.tv_user_lv);
            ivMore = (ImageView) view.findViewById(R.id.iv_more);
        }
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old button state until they
     * are bound again.
     */
    public void setIdentity(int identity){
        this.identity = identity;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position gets the head layout.
        if(position == 0){
            return 0; // 头
        }
        return 1; // 非头
    }
}
