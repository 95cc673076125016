/*
 * Loads five drawable resources into the inherited texture slots 1 to 5 as ARGB pixel arrays and
 * sets type to 3. Each slot's width, height and array are filled together, so slot N's array
 * always holds width N times height N ints, stored row by row.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class BrannanFilter extends BaseFilter {

	public BrannanFilter(Context context){
		type = 3;
		
		// Slot order is fixed: process, blowout, contrast, luma, screen map to slots 1 to 5.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_process);
		mWidth1 = bitmap.getWidth();
		mHeight1 = bitmap.getHeight();
		mTexture1 = new int[mWidth1*mHeight1];
		// Copies every pixel as a packed ARGB int with stride equal to the width; a 256 by 3 image
		// yields 768 ints.
		bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
		// Frees the bitmap's pixel memory once copied; the int array is the only copy kept.
		bitmap.recycle();
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_blowout);
		mWidth2 = bitmap.getWidth();
		mHeight2 = bitmap.getHeight();
		mTexture2 = new int[mWidth2*mHeight2];
		bitmap.getPixels(mTexture2, 0, mWidth2, 0, 0, mWidth2, mHeight2);
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_contrast);
		mWidth3 = bitmap.getWidth();
		mHeight3 = bitmap.getHeight();
		mTexture3 = new int[mWidth3*mHeight3];
		bitmap.getPixels(mTexture3, 0, mWidth3, 0, 0, mWidth3, mHeight3);
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_luma);
		mWidth4 = bitmap.getWidth();
		mHeight4 = bitmap.getHeight();
		mTexture4 = new int[mWidth4*mHeight4];
		bitmap.getPixels(mTexture4, 0, mWidth4, 0, 0, mWidth4, mHeight4);
		bitmap.recycle();


		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brannan_screen);
		mWidth5 = bitmap.getWidth();
		mHeight5 = bitmap.getHeight();
		mTexture5 = new int[mWidth5*mHeight5];
		bitmap.getPixels(mTexture5, 0, mWidth5, 0, 0, mWidth5, mHeight5);
		bitmap.recycle();

	}
}
