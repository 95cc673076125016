/*
 * Fills the card in initView from the users passed in and picks which buttons to show by comparing
 * those users. initData then refreshes follow and admin status from the server for anyone but
 * oneself. Follow is handled in place and keeps the card open; every other button closes the card
 * and hands the user to the listener. mUser is the caller's own object, so the is_follow and
 * is_admin values written here are seen by whoever else holds it.
 */
package qsbk.app.live.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.anchor.LevelTextHelper;

/**
 * A room user's card: avatar, name, level and id, with follow, report, silence (for the anchor
 * and admins) and mic-connect (for the anchor) as fits who looks at whom.
 */
public class UserCardDialog extends BaseDialog implements View.OnClickListener {

    public interface OnUserCardBtnClickListener {
        void doReport(User user);

        /** @param silent 1 silences the user, 2 lifts it */
        void doSilent(User user, int silent);

        void doMicConnect(User user);
    }

    private final User mAnchor;
    private final User mMe;
    private final User mUser;
    private final long mRoomId;
    private final boolean mOnMainSeat;
    private OnUserCardBtnClickListener mListener;
    private TextView btnFollow;

    /**
     * @param anchor     the room's anchor
     * @param me         the signed-in user
     * @param user       the user the card is about
     * @param onMainSeat the user holds the room's first seat, so no mic can be offered
     */
    public UserCardDialog(Activity activity, User anchor, User me, User user, long roomId, boolean onMainSeat) {
        super(activity);
        mAnchor = anchor;
        mMe = me;
        mUser = user;
        mRoomId = roomId;
        mOnMainSeat = onMainSeat;
    }

    public void setOnUserCardBtnClickListener(OnUserCardBtnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_card_dialog;
    }

    /**
     * Identity is by origin and origin id, not object equality. A null on either side is never the
     * same, so with no signed-in user nobody counts as me or as the anchor.
     */
    private static boolean same(User a, User b) {
        return a != null && b != null && a.getOrigin() == b.getOrigin() && a.getOriginId() == b.getOriginId();
    }

    @Override
    protected void initView() {
        SimpleDraweeView avatar = findViewById(R.id.iv_avatar);
        avatar.setImageURI(mUser.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(mUser.getName());
        LevelTextHelper.setLevelText((TextView) findViewById(R.id.tv_level), mUser.level, true);
        ((TextView) findViewById(R.id.tv_id)).setText(getContext().getString(R.string.live_user_card_id,
                mUser.nick_id != null ? mUser.nick_id : String.valueOf(mUser.getOriginId())));

        boolean isMe = same(mUser, mMe);
        boolean meAnchor = same(mMe, mAnchor);
        boolean userAnchor = same(mUser, mAnchor);
        btnFollow = findViewById(R.id.btn_follow);
        setShown(btnFollow, !isMe && !mUser.is_follow);
        setShown(findViewById(R.id.btn_report), !isMe);
        // Example: an admin viewing the anchor's card sees no silence button, because userAnchor
        // overrides the admin role.
        setShown(findViewById(R.id.btn_silent), !isMe && !userAnchor && (meAnchor || (mMe != null && mMe.isAdmin())));
        // Shown only to the anchor, on someone else's card, and only when that user is not on the
        // first seat.
        setShown(findViewById(R.id.btn_mic), meAnchor && !isMe && !mOnMainSeat);
        // The instanceof test matches the cast in onClick, so the admin button shows only when
        // that cast will hold.
        setShown(findViewById(R.id.btn_admin), meAnchor && !isMe && mListener instanceof LiveBaseActivity);
        ((TextView) findViewById(R.id.btn_admin)).setText(mUser.isAdmin() ? R.string.live_user_card_admin_cancel : R.string.live_user_card_admin);
    }

    private void setShown(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Every button gets the click listener, hidden ones included.
        view.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // No request is made for one's own card, whose follow and admin buttons are hidden.
        if (same(mUser, mMe)) {
            return;
        }
        RequestManager.getInstance().get(ApiUrls.LIVE_USER_INFO, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", String.valueOf(mUser.getOrigin()));
                params.put("query_source_id", String.valueOf(mUser.getOriginId()));
                params.put("room_id", String.valueOf(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Missing keys read as false and 0. The follow button then takes the server's
                // answer, overriding what initView chose.
                mUser.is_follow = json.optBoolean("is_follow");
                btnFollow.setVisibility(mUser.is_follow ? View.GONE : View.VISIBLE);
                mUser.is_admin = json.optInt("is_admin");
                ((TextView) findViewById(R.id.btn_admin)).setText(mUser.isAdmin() ? R.string.live_user_card_admin_cancel : R.string.live_user_card_admin);
            }
        }, "user_card", true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_follow) {
            // The button is hidden at once, before the request; onFailed shows it again, and the
            // return keeps the card open.
            v.setVisibility(View.GONE);
            RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("f_source", String.valueOf(mUser.getOrigin()));
                    params.put("f_uid", String.valueOf(mUser.getOriginId()));
                    return params;
                }

                @Override
                public void onSuccess(JSONObject json) {
                    // Only the local flag changes on success; the button is already hidden.
                    mUser.is_follow = true;
                }

                @Override
                public void onFailed(int code, String msg) {
                    btnFollow.setVisibility(View.VISIBLE);
                }
            }, "follow", true);
            return;
        }
        // Every other button closes the card first; with no listener the click does nothing more.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (id == R.id.btn_report) {
            mListener.doReport(mUser);
        } else if (id == R.id.btn_silent) {
            mListener.doSilent(mUser, 1);
        } else if (id == R.id.btn_mic) {
            mListener.doMicConnect(mUser);
        } else if (id == R.id.btn_admin) {
            // The anchor makes the user an admin, or takes the role back; the room's socket tells the user.
            mUser.is_admin = mUser.isAdmin() ? 0 : 1;
            ((LiveBaseActivity) mListener).onAddOrCancelAdminSuccess(mUser);
        }
    }
}
