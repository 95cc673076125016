/*
 * Turns LiveMessage objects into chat rows. getRowText builds the text, and onBindViewHolder sets
 * it together with the row alpha, the link icon and the "+1" marker. Three click handlers route
 * row, icon and "+1" taps to one LiveMessageListener. Two pieces of stored state steer every bind:
 * mAlpha and the marked client message id. The id setter does not notify, so a new id reaches each
 * row only on that row's next bind.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;

/**
 * The room's chat list: "name: text" for comments and barrages, the text alone for notices. A
 * comment repeating the one before it carries a "+1" that sends the same text again; a row with
 * a link shows its icon. Row taps go to the room (user card, link), "+1" taps send a comment.
 */
public class LiveMessageAdapter extends RecyclerView.Adapter<LiveMessageAdapter.ViewHolder> {

    public interface LiveMessageListener {
        /**
         * fromIcon is true when the tap hit the link icon rather than the row; both cases pass the
         * row's root view.
         */
        void onItemClick(View itemView, int position, boolean fromIcon);

        void onSendComment(String message);
    }

    private static final int NAME_COLOR = 0xFFFFD23F;
    private static final int ANCHOR_NAME_COLOR = 0xFFFF6FA8;

    private final Context mContext;
    private final List<LiveMessage> mItems;
    private final boolean mIsAnchor;
    private LiveMessageListener mListener;
    private long mShowCommentAddOneMsgId = -1024L;
    private float mAlpha = 1f;

    public LiveMessageAdapter(Context context, List<LiveMessage> items, boolean isAnchor) {
        mContext = context;
        mItems = items;
        mIsAnchor = isAnchor;
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    /** The comment with this client id shows "+1"; any other id (the room uses -1024) hides it. */
    public void setShowCommentAddOneMsgId(long clientMessageId) {
        mShowCommentAddOneMsgId = clientMessageId;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        // Rebinds every row, so rows already on screen pick up the new alpha, not just rows bound
        // later.
        notifyDataSetChanged();
    }

    public void release() {
        // Only the listener is dropped: taps after this do nothing, while the list and the views
        // stay as they are.
        mListener = null;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /** The row's text: the sender's name coloured before comments and barrages. */
    CharSequence getRowText(LiveMessage message) {
        // A link's non-empty text wins over the message content; a link with empty text falls back
        // to getContent().
        String content = message.redirect != null && !TextUtils.isEmpty(message.redirect.text)
                ? message.redirect.text : message.getContent();
        if (content == null) {
            content = "";
        }
        String name = message.getUserName();
        if ((message.isCommentMessage() || message.getMessageType() == 24) && !TextUtils.isEmpty(name)) {
            // Example: the name "Ann" gives "Ann: ", so the span covers 0 to 5, and the content
            // appended after it stays uncoloured because the span is exclusive at its end.
            SpannableStringBuilder sb = new SpannableStringBuilder(name).append(": ");
            // The anchor's own screen marks names in its own colour.
            sb.setSpan(new ForegroundColorSpan(mIsAnchor ? ANCHOR_NAME_COLOR : NAME_COLOR), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb.append(content);
        }
        return content;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final LiveMessage message = mItems.get(position);
        // Set on every bind because holders are recycled and may still carry an older alpha.
        holder.itemView.setAlpha(mAlpha);
        holder.content.setText(getRowText(message));
        holder.icon.setVisibility(message.redirect != null ? View.VISIBLE : View.GONE);
        // Both conditions must hold: a non-comment message with the matching id still shows no
        // "+1".
        final boolean addOne = message.isCommentMessage() && message.getClientMessageId() == mShowCommentAddOneMsgId;
        holder.addOne.setVisibility(addOne ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition is read at tap time, so it follows later inserts and
                    // removals; it is RecyclerView.NO_POSITION (-1) while the row is being
                    // removed.
                    mListener.onItemClick(v, holder.getAdapterPosition(), false);
                }
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder.itemView, holder.getAdapterPosition(), true);
                }
            }
        });
        holder.addOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Sends the raw content, not a link's text, then hides the marker on this
                    // view; a later rebind shows it again while the stored id still matches.
                    mListener.onSendComment(message.getContent());
                }
                v.setVisibility(View.GONE);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final ImageView icon;
        final TextView addOne;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
            icon = itemView.findViewById(R.id.iv_icon);
            addOne = itemView.findViewById(R.id.tv_add_one);
        }
    }
}
