/*
 * Fills inherited texture slots 1 to 5 with decoded images as ARGB int arrays and sets type to 9.
 * Here the vignette goes to slot 1, then metal, soft light, edge burn and curves, a different slot
 * order than other filters loading the same vignette.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class SutroFilter extends BaseFilter {

	public SutroFilter(Context context){
		type = 9;
		
		// Each resource is decoded fresh, so this vignette copy is independent of other filters'
		// copies.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette_map);
		mWidth1 = bitmap.getWidth();
		mHeight1 = bitmap.getHeight();
		mTexture1 = new int[mWidth1*mHeight1];
		bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
		bitmap.recycle();
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_metal);
		mWidth2 = bitmap.getWidth();
		mHeight2 = bitmap.getHeight();
		mTexture2 = new int[mWidth2*mHeight2];
		bitmap.getPixels(mTexture2, 0, mWidth2, 0, 0, mWidth2, mHeight2);
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_light);
		mWidth3 = bitmap.getWidth();
		mHeight3 = bitmap.getHeight();
		mTexture3 = new int[mWidth3*mHeight3];
		bitmap.getPixels(mTexture3, 0, mWidth3, 0, 0, mWidth3, mHeight3);
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_edge_burn);
		mWidth4 = bitmap.getWidth();
		mHeight4 = bitmap.getHeight();
		mTexture4 = new int[mWidth4*mHeight4];
		bitmap.getPixels(mTexture4, 0, mWidth4, 0, 0, mWidth4, mHeight4);
		bitmap.recycle();


		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sutro_curves);
		mWidth5 = bitmap.getWidth();
		mHeight5 = bitmap.getHeight();
		mTexture5 = new int[mWidth5*mHeight5];
		// A 256 by 4 image, for example, gives 1024 ints stored row after row.
		bitmap.getPixels(mTexture5, 0, mWidth5, 0, 0, mWidth5, mHeight5);
		// Releases native pixels after copying; the arrays and sizes are the only state kept.
		bitmap.recycle();

	}
}
