/*
 * Hands each message to the BannerQueueLayout queue through enqueue, and builds its banner view in
 * createBanner.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import qsbk.app.live.R;
import qsbk.app.live.model.TopMessage;
import qsbk.app.live.widget.barrage.BannerQueueLayout;

/** The room's top-three contributors notice (type 41): "No. N …", one after another. */
public class ProTopRankView extends BannerQueueLayout<TopMessage> {

    public ProTopRankView(Context context) {
        super(context);
    }

    public ProTopRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addProMessage(TopMessage message) {
        enqueue(message);
    }

    @Override
    protected View createBanner(final TopMessage message) {
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundResource(R.drawable.live_top_rank_bg);
        // The rank string is filled with the rank number and the message's content.
        tv.setText(getResources().getString(R.string.live_top_rank, message.getTopNumber(), message.getProTopContent()));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks reach mListener, inherited from BannerQueueLayout, only when the message
                // is not a mystery man and carries a user.
                if (mListener != null && !message.isMysteryMan() && message.getUser() != null) {
                    mListener.onAnimAvatarClick(message.getConvertedUser());
                }
            }
        });
        return tv;
    }
}
