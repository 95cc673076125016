/*
 * Wraps a BannerContent and derives display values from it: gradient and stroke colors parsed from
 * color strings, the banner text, the ratio parsed from "a:b", and redirect data. Where a getter
 * checks for missing content, it returns 0, "" or the built-in colors.
 */
package qsbk.app.live.model;

import android.graphics.Color;
import android.text.TextUtils;

public class BannerMessage extends LiveMessage {

    public BannerContent m;

    public long getAnchorId() {
        return m != null ? m.anchorId : 0;
    }

    public long getAnchorOrigin() {
        return m != null ? m.anchorOrigin : 0;
    }

    /**
     * Returns [start, end] and uses the built-in pair unless both sc and ec are non-empty. A parse
     * exception is printed, and any entry not yet set stays 0, e.g. a bad ec gives [parsed sc, 0].
     */
    public int[] getBackgroundGradientColors() {
        int[] ret = new int[2];
        try {
            if (m != null && !TextUtils.isEmpty(m.sc) && !TextUtils.isEmpty(m.ec)) {
                ret[0] = Color.parseColor(m.sc);
                ret[1] = Color.parseColor(m.ec);
            } else {
                ret[0] = Color.parseColor("#FC2650");
                ret[1] = Color.parseColor("#FC37D6");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getBackgroundStrokeColor() {
        int ret = 0;
        try {
            if (!TextUtils.isEmpty(m.strokeColor)) {
                ret = Color.parseColor(m.strokeColor);
            } else {
                ret = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getBackgroundStrokeWidth() {
        return m.strokeWidth;
    }

    @Override
    public String getContent() {
        // A non-empty hint h wins over desc, and missing content gives empty text.
        return m != null ? (!TextUtils.isEmpty(m.h) ? m.h : m.desc) : "";
    }

    public String getGiftIcon() {
        return m.p;
    }

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    /**
     * Divides the number before ':' by the one after it, e.g. "16:9" gives about 1.78; an empty hw
     * or one without a colon gives 1.0.
     */
    public float getRatio() {
        float ratio;
        if (!TextUtils.isEmpty(m.hw) && m.hw.contains(":")) {
            String[] resultRatio = m.hw.split(":");
            ratio = Float.parseFloat(resultRatio[0]) / Float.parseFloat(resultRatio[1]);
        } else {
            ratio = 1.0f;
        }
        return ratio;
    }

    public int getRedirectType() {
        return m != null ? m.tag : 0;
    }

    public String getRoomTag() {
        // Only tag 1 maps to "audio", and the same tag value is what getRedirectType returns.
        return m != null && m.tag == 1 ? "audio" : "";
    }

    public String getWebUrl() {
        return m != null ? m.wu : "";
    }
}
