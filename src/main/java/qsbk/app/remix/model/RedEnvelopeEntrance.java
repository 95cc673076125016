/*
 * Turns fractions of screen size into FrameLayout parameters pinning an image to the top-right
 * corner, with fixed fallbacks.
 */
package qsbk.app.remix.model;

import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.Serializable;

import qsbk.app.core.util.ScreenUtils;

public class RedEnvelopeEntrance implements Serializable {

    public String gate; // 进入红包arena的跳转链接
    public float width; // 图片宽度 相对屏宽
    public float ratio; // 宽高比
    public float right; // right边距 边距相对屏宽
    public float top; // top边框 边距相对于屏高

    public FrameLayout.LayoutParams getLayoutParams() {

        int screenWidth = ScreenUtils.getScreenExactWidth();
        int screenHeight = ScreenUtils.getScreenExactHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth/4, screenWidth/4);

        params.gravity = Gravity.TOP | Gravity.RIGHT; // 相对于FrameLayout右上


        if(width > 0) {
            params.width =(int)(width * screenWidth);
        }

        // Height follows the width set above; e.g. width 0.3 and ratio 1.5 on a 1080-pixel-wide
        // screen give 324 by 216.
        if(ratio > 0) {
            params.height = (int)(params.width / ratio);
        }

        if(right > 0) {
            params.rightMargin = (int) (right * screenWidth);
        } else {
            params.rightMargin = ScreenUtils.dp2Px(12);
        }

        // Only a negative top picks the 120dp default; top 0 gives a zero margin.
        if(top < 0) {
            params.topMargin = ScreenUtils.dp2Px(120);
        } else {
            params.topMargin = (int) (top * screenHeight);
        }


        return params;
    }
}
