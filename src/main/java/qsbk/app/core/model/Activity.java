package qsbk.app.core.model;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.Serializable;

/**
 * An activity entry shown over a live room: a web page (pic_web_url) or a picture (pic_url) that
 * opens redirect_url (full screen when transparent is 0). It sits in a corner ("top-left",
 * "top-right", "bottom-left", "bottom-right"); width, height and the side margin are fractions of
 * the screen width, the top/bottom margin a fraction of the screen height.
 */
public class Activity implements Serializable {
    public String position;
    public String pic_url;
    public String pic_web_url;
    public String redirect_url;
    public int transparent;
    public float width;
    public float height;
    public float margin;
    public float top;

    public boolean isWebActivity() {
        return !TextUtils.isEmpty(pic_web_url);
    }

    public boolean isValid() {
        return width > 0 && height > 0 && (isWebActivity() || !TextUtils.isEmpty(pic_url));
    }

    public FrameLayout.LayoutParams getFrameLayoutParams(int screenWidth, int screenHeight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * screenWidth), (int) (height * screenWidth));
        boolean bottom = position != null && position.startsWith("bottom");
        boolean left = position != null && position.endsWith("left");
        lp.gravity = (bottom ? Gravity.BOTTOM : Gravity.TOP) | (left ? Gravity.LEFT : Gravity.RIGHT);
        int vertical = (int) (top * screenHeight);
        int side = (int) (margin * screenWidth);
        if (bottom) {
            lp.bottomMargin = vertical;
        } else {
            lp.topMargin = vertical;
        }
        if (left) {
            lp.leftMargin = side;
        } else {
            lp.rightMargin = side;
        }
        return lp;
    }
}
