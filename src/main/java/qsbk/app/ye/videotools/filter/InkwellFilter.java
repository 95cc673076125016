/*
 * Loads one map image into texture slot 1 as ARGB ints and sets type to 6.
 */
package qsbk.app.ye.videotools.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qsbk.app.ye.videotools.R;

public class InkwellFilter extends BaseFilter {

	public InkwellFilter(Context context){
		type = 6;
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.inkwell_map);
		mWidth1 = bitmap.getWidth();
		mHeight1 = bitmap.getHeight();
		mTexture1 = new int[mWidth1*mHeight1];
		// The array is sized width times height, matching the full-image copy with stride equal to
		// width.
		bitmap.getPixels(mTexture1, 0, mWidth1, 0, 0, mWidth1, mHeight1);
		bitmap.recycle();
	}
	
}
