/*
 * Fills inherited texture slots 1 to 5 with five decoded images as ARGB int arrays and sets type
 * to 4. The slot order is curves, overlay, vignette, blowout, then the main map, and each slot's
 * width and height match its array length.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class EarlybirdFilter extends BaseFilter {

	public EarlybirdFilter(Context context){
		type = 4;
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_curves);
		mWidth1 = bitmap.getWidth();
		mHeight1 = bitmap.getHeight();
		mTexture1 = new int[mWidth1*mHeight1];
		bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
		bitmap.recycle();
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_overlay_map);
		mWidth2 = bitmap.getWidth();
		mHeight2 = bitmap.getHeight();
		mTexture2 = new int[mWidth2*mHeight2];
		bitmap.getPixels(mTexture2, 0, mWidth2, 0, 0, mWidth2, mHeight2);
		bitmap.recycle();

		// The vignette image shared with other filters is decoded again here, so each filter holds
		// its own copy.
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map);
		mWidth3 = bitmap.getWidth();
		mHeight3 = bitmap.getHeight();
		mTexture3 = new int[mWidth3*mHeight3];
		bitmap.getPixels(mTexture3, 0, mWidth3, 0, 0, mWidth3, mHeight3);
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_blowout);
		mWidth4 = bitmap.getWidth();
		mHeight4 = bitmap.getHeight();
		mTexture4 = new int[mWidth4*mHeight4];
		bitmap.getPixels(mTexture4, 0, mWidth4, 0, 0, mWidth4, mHeight4);
		bitmap.recycle();


		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.earlybird_map);
		mWidth5 = bitmap.getWidth();
		mHeight5 = bitmap.getHeight();
		mTexture5 = new int[mWidth5*mHeight5];
		// A 512 by 2 image, for example, yields 1024 ints in row-major order.
		bitmap.getPixels(mTexture5, 0, mWidth5, 0, 0, mWidth5, mHeight5);
		// Frees native pixel memory after the copy; only the int array stays.
		bitmap.recycle();

	}
}
