/*
 * Loads two images into texture slots 1 and 2 as ARGB int arrays and sets type to 7: the lomo map
 * first, then the vignette.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class LomoFilter extends BaseFilter {

    public LomoFilter(Context context){
        type = 7;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lomo_map);
        mWidth1 = bitmap.getWidth();
        mHeight1 = bitmap.getHeight();
        mTexture1 = new int[mWidth1*mHeight1];
        bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
        bitmap.recycle();

        // Reuses the local variable; the first bitmap is already recycled, so only the copied
        // array survives.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map);
        mWidth2 = bitmap.getWidth();
        mHeight2 = bitmap.getHeight();
        mTexture2 = new int[mWidth2*mHeight2];
        // Fills the array row by row with one packed ARGB int per pixel.
        bitmap.getPixels(mTexture2, 0, mWidth2, 0, 0, mWidth2, mHeight2);
        bitmap.recycle();
    }
}
