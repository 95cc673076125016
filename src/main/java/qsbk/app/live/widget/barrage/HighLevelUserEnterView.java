/*
 * Queues entrance notices through BannerQueueLayout with a 1500 ms stay, so each banner takes 2500
 * ms including both 500 ms slides. createBanner formats the level and name with the
 * live_user_enter string. It also tells the listener about family entrance effects and sends taps
 * to the user's avatar handler.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyEnterEffect;

/** "Lv.N name came in" for users of a high enough level, one after another. */
public class HighLevelUserEnterView extends BannerQueueLayout<FamilyEnterEffect> {

    public HighLevelUserEnterView(Context context) {
        super(context);
    }

    public HighLevelUserEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEnterMessage(FamilyEnterEffect message) {
        enqueue(message);
    }

    @Override
    protected long getStayMillis(FamilyEnterEffect message) {
        return 1500;
    }

    @Override
    protected View createBanner(final FamilyEnterEffect message) {
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundResource(R.drawable.live_enter_marquee_bg);
        tv.setText(AppHelper.getString(R.string.live_user_enter, message.getUserLevel(), message.getUserName()));
        // Fires when the banner is built, that is, when this message reaches the screen rather
        // than when it is queued. Messages dropped from a full queue never trigger it.
        if (mListener != null && message.getUser() != null && message.getUser().showFamilyEnterEffect()) {
            mListener.onFamilyEnterEffect(message);
        }
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a mystery man's entrance do nothing.
                if (mListener != null && !message.isMysteryMan()) {
                    mListener.onAnimAvatarClick(message.getConvertedUser());
                }
            }
        });
        return tv;
    }
}
