/*
 * Binds comments to item_comment rows through BaseRecyclerViewAdapter, which calls updateData for
 * each row. A row shows the author's avatar, coloured name, levels, post time and the text with
 * emoticons. When there is a reply target, the text starts with a prefix and that target's
 * coloured name. Name colours follow one rule: the owner id given at construction first, then the
 * logged-in user, then grey. Taps and long presses go to an optional listener, which is attached
 * only to rows bound after it is set.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.live.ui.anchor.LevelTextHelper;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.nav.EmoticonUtils;
import qsbk.app.remix.model.Comment;

public class CommentAdapter extends BaseRecyclerViewAdapter {
    private OnItemClickListener mOnItemClickLitener;
    /**
     * Id whose names get the highlight colour, compared against both the author and the reply
     * target.
     */
    private long mOwnerId;

    public CommentAdapter(Context context, long ownerId, ArrayList<Comment> lst) {
        super(context, lst);
        mOwnerId = ownerId;
    }

    @Override
    protected int getViewType(int position) {
        // There is one view type, so every row uses item_comment.
        return 0;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_comment;
    }

    private boolean isSelf(long userId) {
        return AccountManager.getInstance().getUserId() == userId;
    }

    private int getColor(long userId) {
        // The owner check runs first, so if the owner is also the logged-in user, their name gets
        // #fcbc0e, not #569aff.
        return mOwnerId == userId ? Color.parseColor("#fcbc0e") : (isSelf(userId) ? Color.parseColor("#569aff") : Color.parseColor("#9F9F9F"));
    }

    @Override
    protected void updateData(int viewType, final ViewHolder holder, int position, Object data) {
        final Context context = mContext;
        final Comment comment = (Comment) data;
        // An entry with zero id, zero time and empty content is shown as a blank row.
        if (comment.id == 0 && comment.created_at == 0 && TextUtils.isEmpty(comment.content)) {
            ((SimpleDraweeView) holder.getView(R.id.avatar)).setImageURI((String) null);
            // Clearing the listener stops a recycled holder from opening the previous author's
            // page from a blank row.
            holder.getView(R.id.avatar).setOnClickListener(null);
            ((TextView) holder.getView(R.id.live_name)).setText("");
            ((TextView) holder.getView(R.id.comment)).setText("");
            ((TextView) holder.getView(R.id.time)).setText("");
            return;
        }

        SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(R.id.avatar);
        TextView author = (TextView) holder.getView(R.id.live_name);
        TextView commentText = (TextView) holder.getView(R.id.comment);

        TextView textTime = (TextView) holder.getView(R.id.time);

        avatarView.setImageURI(comment.author.headurl);
        author.setText(comment.author.name);
        author.setTextColor(getColor(comment.author.id));
        LevelTextHelper.setLevelText((TextView) holder.getView(R.id.tv_user_lv), comment.author.level);
        LevelTextHelper.setAnchorLevelText((TextView) holder.getView(R.id.tv_anchor_lv), comment.author.level_anchor);

        // Both colours are set explicitly because holders are recycled; a reward colour would
        // otherwise carry over to an ordinary comment.
        if ("reward".equals(comment.type)) {
            commentText.setTextColor(context.getResources().getColor(R.color.color_FFC400));
        } else {
            commentText.setTextColor(context.getResources().getColor(R.color.remix_color_1));
        }

        // The text is cleared first because the reply branch appends, and a recycled view would
        // otherwise keep the previous comment's text.
        commentText.setText("");
        if (comment.reply_to != null && !TextUtils.isEmpty(comment.reply_to.name)) {

            String prefix = AppController.getAppContext().getString(R.string.comment_reply_to);
            SpannableString ss = new SpannableString(prefix + comment.reply_to.name + ": ");
            // Only the name is coloured. The span runs from the end of the prefix to the end of
            // the name, so the prefix and the trailing ": " keep the base colour. For example, a
            // 2-character prefix and the name "abc" give a span from 2 to 5.
            ss.setSpan(new ForegroundColorSpan(getColor(comment.reply_to.id)),
                    prefix.length(), comment.reply_to.name.length() + prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            commentText.append(ss);
            // Emoticons are sized to the view's current text size so that they match the
            // surrounding characters.
            commentText.append(EmoticonUtils.getText(comment.content, commentText.getTextSize()));
        } else {
            commentText.setText(EmoticonUtils.getText(comment.content, commentText.getTextSize()));
        }
        textTime.setText(TimeFormatter.getTimePostStr(comment.created_at));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                AppNavigator.toUserPage((Activity) context, comment.author);
            }
        });
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // The position is read when the click happens, not captured at bind, so it
                    // reflects inserts or removals made since.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when the list shifts.
        return position;
    }
}
