// Stand-in for the NewbieGuide library's highlight-drawn callback, under the name the code calls it
// by (`b.b.a.a.b.c`; not served by any registry): draws over a highlight once its hole is cut.
package b.b.a.a.b;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface c {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
