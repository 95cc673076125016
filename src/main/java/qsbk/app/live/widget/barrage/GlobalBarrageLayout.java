/*
 * Feeds all-room barrages through BannerQueueLayout with its default timing. addBarrage only
 * enqueues, and createBanner builds a single-line white TextView that forwards the message to the
 * listener when tapped.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;

/** All-rooms barrages (types 97 and 117) as a banner; a tap hands the message to the room. */
public class GlobalBarrageLayout extends BannerQueueLayout<LiveMessage> {

    public GlobalBarrageLayout(Context context) {
        super(context);
    }

    public GlobalBarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBarrage(LiveMessage message) {
        // A null message is dropped by enqueue and never reaches createBanner.
        enqueue(message);
    }

    @Override
    protected View createBanner(final LiveMessage message) {
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundResource(R.drawable.live_global_barrage_bg);
        String name = message.getUserName();
        String content = message.getContent();
        // With a name, the text is "name: content", and a null content shows as empty, e.g. "X: ".
        // Without a name, the content alone is shown.
        tv.setText(name != null ? name + ": " + (content != null ? content : "") : content);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the banner was built still
                // gets the click.
                if (mListener != null) {
                    mListener.onGlobalBarrageClicked(message);
                }
            }
        });
        return tv;
    }
}
