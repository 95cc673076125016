/*
 * Queues large entrance plates through BannerQueueLayout. Each plate is a centred LinearLayout
 * wrapping one 16sp TextView with the level and name. The stay depends on the effect kind, and the
 * background depends on whether the effect is a small frame animation. As in the other enter view,
 * building the plate notifies the listener of family effects, and a tap opens the user's avatar
 * handler unless the user is a mystery man.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyEnterEffect;

/**
 * The large entrance of super users (and of the entrance effects in the market's preview): a
 * wide plate with the user's level and name, longer for frame or SVGA effects, and the room is
 * told of family entrances.
 */
public class SuperUserEnterAnimLayout extends BannerQueueLayout<FamilyEnterEffect> {

    public SuperUserEnterAnimLayout(Context context) {
        super(context);
    }

    public SuperUserEnterAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEnterMessage(FamilyEnterEffect message) {
        enqueue(message);
    }

    @Override
    protected long getStayMillis(FamilyEnterEffect message) {
        // Adding the two 500 ms slides, a frame or SVGA effect stays on screen 5000 ms and any
        // other effect 3500 ms.
        return message.isFrameOrSVGAAnim() ? 4000 : 2500;
    }

    @Override
    protected View createBanner(final FamilyEnterEffect message) {
        LinearLayout plate = new LinearLayout(getContext());
        plate.setGravity(Gravity.CENTER);
        // Small frame effects get the narrower marquee background used by the high-level enter
        // banner.
        plate.setBackgroundResource(message.isSmallFrameAnim() ? R.drawable.live_enter_marquee_bg : R.drawable.live_super_enter_bg);
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(16);
        tv.setText(AppHelper.getString(R.string.live_user_enter, message.getUserLevel(), message.getUserName()));
        plate.addView(tv);
        // Runs when the plate reaches the screen, not when it is queued, so a message dropped from
        // a full queue never notifies.
        if (mListener != null && message.getUser() != null && message.getUser().showFamilyEnterEffect()) {
            mListener.onFamilyEnterEffect(message);
        }
        plate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mystery-man entrances ignore taps.
                if (mListener != null && !message.isMysteryMan()) {
                    mListener.onAnimAvatarClick(message.getConvertedUser());
                }
            }
        });
        return plate;
    }
}
