/*
 * Binds a list of Message objects into RecyclerView rows in one of two modes fixed at
 * construction. Drawer mode shows one row per notification with the sender's avatar, level badges
 * and a follow-back button. Summary mode shows one row per message category with an icon, a
 * composed summary line and an unread badge. onCreateViewHolder picks the layout by mode,
 * ViewHolder caches the view lookups, and onBindViewHolder fills each row and installs click
 * handlers that route by message type, and for system notices by redirect_type, to other screens.
 * followUser updates the follow state at once, posts the request and reverts on failure; its
 * success path calls the FollowRestoreListener, so that listener must be set through
 * setmFollowListener before any follow can complete.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.family.FamilyMessageActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import qsbk.app.pay.ui.auth.AuthFailTimeLimitActivity;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.model.Message;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.message.MessageDrawerActivity;
import qsbk.app.remix.ui.message.MessageFragment;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Used for inflation, string lookup and starting activities. Several click routes cast it to
     * Activity, so in practice it has to be an Activity.
     */
    private Context mContext;
    /**
     * Held by reference and only read here; callers that change the list must notify the adapter
     * themselves.
     */
    private List<Message> mItems;
    private AdapterView.OnItemClickListener mListener;
    /**
     * True selects the per-notification drawer layout and bind branch, false the category summary.
     * There is no setter, so the mode is fixed for the adapter's life.
     */
    private boolean mDrawer;
    /**
     * Called with the updated user after a follow or unfollow request succeeds.
     */
    private MessageFragment.FollowRestoreListener mFollowListener;

    /**
     * isDrawer drives both the layout chosen in onCreateViewHolder and the branch taken in
     * onBindViewHolder.
     */
    public MessageAdapter(Context context, List<Message> items, boolean isDrawer) {
        mItems = items;
        mContext = context;
        mDrawer = isDrawer;
    }

    /**
     * Updates the row before the server answers. It hides the follow button, shows the followed
     * label and flips user.is_follow, then posts the request. A null user or a negative id stops
     * early with a failure toast and sends nothing.
     */
    private void followUser(final User user, final ImageView ivFollow,final TextView tvFollowed) {
        if(user==null||user.id<0){
            ToastUtils.Short(R.string.msg_notify_follow_fail);
            return;
        }
        // isFollow() is read before is_follow is negated, so the URL names the action to perform.
        // For example, a user not yet followed gets USER_FOLLOW_NEW, and is_follow then becomes
        // true.
        final String url = user.isFollow()?ApiUrls.USER_UNFOLLOW_NEW:ApiUrls.USER_FOLLOW_NEW;
        user.is_follow = !user.is_follow;
        ivFollow.setVisibility(View.GONE);
        tvFollowed.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvFollowed, View.VISIBLE);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                // getParams tells the two actions apart by comparing the captured URL. Follow
                // sends f_source and f_uid, unfollow sends unf_source and unf_uid; both carry the
                // same origin and origin id, turned into strings by the "" + concatenation.
                Map<String, String> params = new HashMap<>();
                if(url.equals(ApiUrls.USER_FOLLOW_NEW)) {
                    params.put("f_source", "" + user.getOrigin());
                    params.put("f_uid", "" + user.getOriginId());
                }else {
                    params.put("unf_source", "" + user.getOrigin());
                    params.put("unf_uid", "" + user.getOriginId());
                }
                return params;
            }

            @Override
            public void onFailed(int code, String message) {
                // Negating again restores the flag from before the request, and the button and
                // label go back to their earlier visibility.
                user.is_follow = !user.is_follow;
                ivFollow.setVisibility(View.VISIBLE);
                tvFollowed.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvFollowed, View.GONE);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                // Dropping the click listener keeps a second tap from posting again. The listener
                // and the app-wide follow cache then receive the updated user.
                ivFollow.setOnClickListener(null);
                mFollowListener.restoreFollow(user);
                AppController.getInstance().updateFollowCache(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each list entry maps to exactly one row; there are no headers or extra view types.
        return mItems.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setmFollowListener(MessageFragment.FollowRestoreListener mFollowListener) {
        this.mFollowListener = mFollowListener;
    }

    /**
     * A count above zero is shown as plain text with no upper cap (3 shows "3"); zero or a
     * negative count hides the badge.
     */
    public void showUnreadCount(TextView tvCount, int unreadCount) {
        if (unreadCount > 0) {
            tvCount.setText("" + unreadCount);
            tvCount.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvCount, View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCount, View.GONE);
        }
    }

    /**
     * Clears the unread count on the Message object and refreshes the badge before leaving, so the
     * row shows no badge when the user comes back. Only local state changes here. The message type
     * travels to MessageDrawerActivity as the "from" extra.
     */
    public void toDrawer(ViewHolder holder, Message message) {
        message.unread = 0;
        showUnreadCount(holder.tvCount, message.unread);
        Intent intent = new Intent(mContext, MessageDrawerActivity.class);
        intent.putExtra("from", message.type);
        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The name, badge and family level are read once and shared by both modes; the name may be
        // shortened below.
        final Message message = mItems.get(position);
        String content = null;
        String userName = message.getUserName();
        String userBadge = message.getUserBadge();
        int userFamilyLevel = message.getUserFamilyLevel();

        // Drawer mode: one notification per row, led by the sender's avatar and level labels.
        if (mDrawer) {
            holder.ivImage.setImageURI(message.getUserAvatar());
            LevelTextHelper.setLevelText(holder.tvLevel,message.getUserLevel());
            LevelTextHelper.setAnchorLevelText(holder.tvLevelAnchor,message.getAnchorLevel());
            // Only when a family badge is shown, names longer than six characters are cut to five
            // plus "...". For example, "abcdefgh" becomes "abcde...", while a six-character name
            // stays whole.
            if(!TextUtils.isEmpty(userBadge)){
                if(userName.length()>6){
                    userName = userName.substring(0,5)+"...";
                }
                holder.flLevel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.flLevel, View.VISIBLE);
                holder.flLevel.setLevelAndName(userFamilyLevel, userBadge);
            }else {
                holder.flLevel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.flLevel, View.GONE);
            }
            holder.tvName.setText(userName);
            // Like-type notifications show the liked work's thumbnail from message.icon next to a
            // fixed "liked your works" text.
            if (message.isLikeType() || message.isFeedLikeType()) {
                content = AppController.getAppContext().getResources().getString(R.string.msg_notify_like_your_works);
                holder.ivVideo.setImageURI(message.icon);
                holder.ivVideo.setVisibility(View.VISIBLE);
            }else if (message.isFollowType()) {
                content = AppController.getAppContext().getResources().getString(R.string.msg_notify_follow_you);
                // Rows are recycled, so each branch sets the button visibility, the label
                // visibility and the click listener. Otherwise a reused row could keep a stale
                // follow button or handler.
                if(message.isFollowUser()){
                    holder.ivFollow.setVisibility(View.GONE);
                    holder.tvFollowed.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.tvFollowed, View.VISIBLE);
                    holder.ivFollow.setOnClickListener(null);
                }else{
                    holder.ivFollow.setVisibility(View.VISIBLE);
                    holder.tvFollowed.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.tvFollowed, View.GONE);
                    holder.ivFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            com.bytedance.applog.q3.a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            // Passes this row's views so followUser toggles the same row that was
                            // tapped.
                            followUser(message.getUser(),holder.ivFollow,holder.tvFollowed);
                        }
                    });
                }
                holder.ivVideo.setVisibility(View.GONE);
            } else if (message.isRewardType()) {
                content = message.cont;
                holder.ivVideo.setImageURI(message.icon);
                holder.ivVideo.setVisibility(View.VISIBLE);
            } else if (message.isFeedCommentType()) {
                content = mContext.getString(R.string.comment) + ":" + message.reply;
                holder.ivVideo.setImageURI(message.icon);
                holder.ivVideo.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivVideo.setVisibility(View.GONE);
            }
        } else {
            // Summary mode: the type badge, thumbnail and "new" marker are reset on every bind
            // because rows are recycled. Later branches hide the thumbnail again (edit-recommend
            // and system/OVO) or show the marker (unread invite/bag notices).
            holder.ivMessageType.setImageResource(0);
            holder.ivVideo.setVisibility(View.VISIBLE);
            holder.ivVideo.setImageURI(message.icon);
            holder.ivNew.setVisibility(View.GONE);
            // Like, feed-like and feed-comment messages share one "liked your works" category row
            // with a fixed icon and an unread badge.
            if (message.isLikeType() || message.isFeedLikeType() || message.isFeedCommentType()) {
                showUnreadCount(holder.tvCount, message.unread);
                holder.tvName.setText(R.string.msg_drawer_like_your_works);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_like));
                // A feed comment reads "<name> <comment>:<reply>". The other like types read
                // "<name> <etc><liked your works>", with both words taken from string resources.
                content = message.isFeedCommentType() ? String.format("%s %s:%s", userName, mContext.getString(R.string.comment), message.reply) : String
                        .format("%s %s%s", userName, mContext.getString(R.string.message_etc), mContext
                                .getString(R.string.msg_notify_like_your_works));
            } else if (message.isFollowType()) {
                showUnreadCount(holder.tvCount, message.unread);
                holder.tvName.setText(R.string.msg_drawer_follow_you);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_follow));
                content = String.format("%s %s%s", userName, mContext.getString(R.string.message_etc), mContext
                        .getString(R.string.msg_notify_follow_you));
            }else if (message.isFamilyType()) {
                showUnreadCount(holder.tvCount, message.unread);
                holder.tvName.setText(R.string.msg_drawer_message_family);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_family));
                // The family row shows the reply text as is, without a name prefix.
                content = message.reply;
            } else if (message.isRewardType()) {
                showUnreadCount(holder.tvCount, message.unread);
                holder.tvName.setText(R.string.msg_drawer_reward_your_works);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_reward));
                content = String.format("%s %s%s", userName, mContext.getString(R.string.message_etc), mContext
                        .getString(R.string.msg_notify_reward_your_works));
            } else if (message.isCommentType()) {
                // Per-user rows such as comments always hide the badge, whatever message.unread
                // holds.
                holder.tvCount.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tvCount, View.GONE);
                holder.tvName.setText(userName);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_comment));
                content = String.format("%s %s:%s", userName, mContext.getString(R.string.comment), message.reply);
            } else if (message.isCommentReplyType()) {
                holder.tvCount.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tvCount, View.GONE);
                holder.tvName.setText(userName);
                holder.ivImage.setImageURI(message.getUserAvatar());
                content = String
                        .format("%s %s:%s", userName, mContext.getString(R.string.comment_detail_reply), message.reply);
            } else if (message.isEditRecommendType()) {
                holder.ivVideo.setVisibility(View.GONE);
                holder.tvCount.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tvCount, View.GONE);
                holder.tvName.setText(userName);
                holder.ivImage.setImageURI(message.getUserAvatar());
                holder.ivMessageType.setImageResource(R.drawable.ic_message_offical);
                content = AppController.getAppContext().getResources().getString(R.string.msg_notify_work_first_page);
            } else if (message.isSystemNotice() || message.isOVOType()) {
                holder.ivVideo.setVisibility(View.GONE);
                holder.tvCount.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tvCount, View.GONE);
                holder.tvName.setText(userName);
                holder.ivImage.setImageURI(message.getUserAvatar());
                holder.ivMessageType.setImageResource(R.drawable.ic_message_offical);
                content = message.cont;
                // The "new" marker appears only when the notice is unread and points to the invite
                // page or the bag; otherwise it keeps the GONE set above.
                if (message.unread > 0 && ("invite_page".equals(message.redirect_type) || "bag".equals(message.redirect_type))) {
                    holder.ivNew.setVisibility(View.VISIBLE);
                }
            }  else {
                holder.tvCount.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tvCount, View.GONE);
                holder.tvName.setText(userName);
                holder.ivImage.setImageURI(message.getUserAvatar());
            }
        }
        // content is null for types no branch handled, which clears the text.
        holder.tvMessageType.setText(content);
        holder.tvTime.setText(TimeFormatter.getAccuracyTimePostStr(message.time));

        // In summary mode, category rows show a category icon rather than a person, so the avatar
        // is not clickable. Drawer rows and per-user summary rows open the user's page with
        // request code 1007.
        if (!mDrawer && (message.isLikeType() || message.isFeedLikeType() || message.isFeedCommentType() || message
                .isFollowType() || message.isRewardType() || message.isFamilyType() || message.isOVOType())) {
            holder.ivImage.setClickable(false);
        } else {
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    AppNavigator.toUserPage((Activity) mContext, message.getUser(),1007);
                }
            });
        }
        // Row taps route by mode first, then by message type. Types with no matching branch do
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (mDrawer) {
                    // Feed likes and comments open the feed detail route through ARouter with
                    // video_id as feedId. "next" is true only for comments.
                    if (message.isFeedLikeType() || message.isFeedCommentType()) {
                        ARouter.getInstance().build("/feed/detail")
                                .withLong("feedId",message.video_id)
                                .withBoolean("next", message.isFeedCommentType())
                                .navigation(mContext);
                    }else if (message.isLikeType() || message.isRewardType()) {
                        // Likes and rewards open the related work through AppNavigator.toFeed.
                        AppNavigator.toFeed(mContext,message.getArticle());
                    } else if (message.isFollowType()) {
                        AppNavigator.toUserPage((Activity) mContext, message.getUser(),1007);
                    }
                } else {
                    // The family row clears its unread badge locally, then opens
                    // FamilyMessageActivity with no extras.
                    if (message.isFamilyType()) {
                        message.unread = 0;
                        showUnreadCount(holder.tvCount, message.unread);
                        Intent intent = new Intent(mContext, FamilyMessageActivity.class);
                        mContext.startActivity(intent);
                    } else if (message.isLikeType() || message.isFeedLikeType() || message.isFeedCommentType()) {
                        toDrawer(holder, message);
                    } else if (message.isFollowType() || message.isRewardType()) {
                        toDrawer(holder, message);
                    } else if (message.isCommentType() || message.isCommentReplyType()) {
                        // Comment and reply messages mark the work with localDispatch "comment"
                        // before opening it.
                        Video videoFrom = message.getArticle();
                        videoFrom.localDispatch = "comment";
                        AppNavigator.toFeed(mContext,videoFrom);
                    } else if (message.isEditRecommendType()) {
                        AppNavigator.toFeed(mContext,message.getArticle());
                    } else if (message.isSystemNotice()) {
                        // System notices dispatch on the redirect_type string. The meaning of
                        // redirect_id depends on the type: a live or audio room, a video id, a
                        // noble level or a guarded user's id. An unmatched type does nothing.
                        if ("web".equals(message.redirect_type)) {
                            AppNavigator.toOpenLocalWeb(mContext, message.redirect_id, message.redirect_title);
                        } else if ("live".equals(message.redirect_type)) {
                            AppHelper.getInstance()
                                    .getUserInfoProvider()
                                    .toLive((Activity)mContext, message.redirect_id, 2L);
                        } else if ("liverule".equals(message.redirect_type)) {
                            AppNavigator.toLiveSpecification(mContext);
                        } else if ("video".equals(message.redirect_type)) {
                            // redirect_id is read as the video's numeric id.
                            Video video = Video.newInstance(Long.valueOf(message.redirect_id));
                            AppNavigator.toFeed(mContext,video);
                        } else if ("feedback".equals(message.redirect_type)) {
                            AppNavigator.toFeedback(mContext);
                        } else if ("charge".equals(message.redirect_type)) {
                            AppHelper.getInstance().getUserInfoProvider().toPay((Activity) mContext, 0);
                        } else if("realname_done".equals(message.redirect_type)){
                            // Each real-name result updates the stored user's verify codes before
                            // opening its result screen, so the rest of the app sees the new
                            // status at once.
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            user.setVerifyCode(2, 0);
                            AppHelper.getInstance().getUserInfoProvider().setUser(user);

                            Intent intent = new Intent(mContext,AuthSuccessActivity.class);
                            mContext.startActivity(intent);
                        } else if("realname_failed_2".equals(message.redirect_type)){
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            user.setVerifyCode(4, 6);
                            AppHelper.getInstance().getUserInfoProvider().setUser(user);
                            Intent intent = new Intent(mContext,AuthFailTimeLimitActivity.class);
                            mContext.startActivity(intent);
                        }else if("realname_failed_3".equals(message.redirect_type)){
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            user.setVerifyCode(5, 6);
                            AppHelper.getInstance().getUserInfoProvider().setUser(user);
                            Intent intent = new Intent(mContext,AuthFailTimeLimitActivity.class);
                            mContext.startActivity(intent);
                        }else if ("1v1".equals(message.redirect_type)) {
                            // "1v1" notices and OVO messages both open the main screen on the Chat
                            // tab.
                            AppHelper.getInstance().getUserInfoProvider().toMain((Activity) mContext, MainActivity.Tab.Chat.value());
                        } else if ("invite_page".equals(message.redirect_type)) {
                            // The invite page opens from a fixed API URL, not from redirect_id,
                            // with no title.
                            AppNavigator.toOpenLocalWeb(mContext,ApiUrls.INVITE_PAGE,null);
                        } else if ("bag".equals(message.redirect_type)) {
                            BagActivity.launch((Activity) mContext);
                        }else if ("wd_rec".equals(message.redirect_type)) {
                            mContext.startActivity(new Intent(mContext,WithdrawRecordActivity.class));
                        }else if ("audio".equals(message.redirect_type)) {
                            AppHelper.getInstance()
                                    .getUserInfoProvider()
                                    .toLive((Activity)mContext, message.redirect_id, 2L,"audio");
                        }else if("noble".equals(message.redirect_type)){
                            Intent intent = new Intent(mContext,NobleActivity.class);
                            // If redirect_id is not a number, the level extra is simply left out
                            // and NobleActivity still opens.
                            try {
                                intent.putExtra("level",Long.parseLong(message.redirect_id));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            mContext.startActivity(intent);
                        }else if("guard".equals(message.redirect_type)){
                            // A User holding only the id and origin is built for GuardActivity. If
                            // redirect_id does not parse, id keeps its default value.
                            User user = new User();

                            try {
                                user.id = Long.parseLong(message.redirect_id);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            user.origin = 2;
                            GuardActivity.launch(mContext,user);
                        }
                    } else if (message.isOVOType()) {
                        AppHelper.getInstance().getUserInfoProvider().toMain((Activity) mContext, MainActivity.Tab.Chat.value());
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(mDrawer ? R.layout.item_message_drawer : R.layout.item_message, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Looks up every row view once per inflation, so binding never searches the hierarchy. Both
     * modes share this holder; an id absent from the inflated layout leaves its field null,
     * because findViewById returns null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivImage, ivVideo;
        public TextView tvName, tvMessageType, tvTime, tvCount ,tvLevel,tvLevelAnchor,tvFollowed;
        public ImageView ivMessageType, ivNew,ivFollow;
        public FamilyLevelView flLevel;


        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
            ivMessageType = (ImageView) itemView.findViewById(R.id.iv_message_type);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_user_lv);
            tvLevelAnchor = (TextView) itemView.findViewById(R.id.tv_anchor_lv);
            flLevel = (FamilyLevelView) itemView.findViewById(R.id.fl_level);
            tvMessageType = (TextView) itemView.findViewById(R.id.tv_message_type);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivVideo = (SimpleDraweeView) itemView.findViewById(R.id.iv_video);
            ivFollow = (ImageView) itemView.findViewById(R.id.iv_follow);
            tvFollowed = (TextView) itemView.findViewById(R.id.tv_followed);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            ivNew = (ImageView) itemView.findViewById(R.id.iv_message_new);
        }
    }
}
