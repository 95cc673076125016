/*
 * Loads a single lookup image into texture slot 1 and sets type to 12; slots 2 to 5 are left
 * untouched.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class BrightnessFilter extends BaseFilter {
    public BrightnessFilter(Context context) {
        type = 12;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.beautybrightness);
        mWidth1 = bitmap.getWidth();
        mHeight1 = bitmap.getHeight();
        mTexture1 = new int[mWidth1 * mHeight1];
        // Fills the array row by row, one ARGB int per pixel.
        bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
        bitmap.recycle();
    }
}
