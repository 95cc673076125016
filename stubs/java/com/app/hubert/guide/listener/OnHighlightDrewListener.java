// Stand-in for the NewbieGuide library's highlight-drawn callback (not served by any registry):
// draws over a highlight once its hole is cut.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
