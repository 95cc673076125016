/*
 * Loads one lookup image into texture slot 1 as ARGB ints and sets type to 14.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class SexyFilter extends BaseFilter {
    public SexyFilter(Context context) {
        type = 14;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sexy);
        mWidth1 = bitmap.getWidth();
        mHeight1 = bitmap.getHeight();
        mTexture1 = new int[mWidth1 * mHeight1];
        // The array holds width times height ints, copied row by row from the top-left corner.
        bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
        bitmap.recycle();
    }
}
