/*
 * Feeds global gift notices through BannerQueueLayout with its default 3000 ms stay. Each banner
 * is a single-line yellow-on-background TextView showing the gift's content, and it has no tap
 * handling.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import qsbk.app.live.R;
import qsbk.app.live.model.GlobalGift;

/** The all-rooms gift notice (type 29) as a banner. */
public class GlobalGiftView extends BannerQueueLayout<GlobalGift> {

    public GlobalGiftView(Context context) {
        super(context);
    }

    public GlobalGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addGlobalGift(GlobalGift globalGift) {
        // A null gift is dropped by enqueue, so createBanner always gets a non-null message.
        enqueue(globalGift);
    }

    @Override
    protected View createBanner(GlobalGift message) {
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(0xFFFFE86B);
        tv.setBackgroundResource(R.drawable.live_global_gift_bg);
        tv.setText(message.getContent());
        return tv;
    }
}
