// Stand-in for the native video toolkit's colour lookup filter (the engine is not available):
// it keeps one lookup image in slot 1, the way the project's own filters keep theirs.
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LookupFilter extends BaseFilter {

    public LookupFilter(Context context, int lookupImageRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), lookupImageRes);
        mWidth1 = bitmap.getWidth();
        mHeight1 = bitmap.getHeight();
        mTexture1 = new int[mWidth1 * mHeight1];
        bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
        bitmap.recycle();
    }
}
