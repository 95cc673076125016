/*
 * Shows a rating as five star images, rounding the value up to the next half star. setRating
 * clamps the input to 0..5 and picks one of ten half-unit ranges. Every range sets all five images
 * to golden, half or gray, using the resource ids held in the public fields at call time.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qsbk.app.live.R;

public class RatingView extends LinearLayout {

	/**
	 * Filled by initView from the inflated layout, which must hold ImageViews with the ids
	 * rating_1 to rating_5.
	 */
	private ImageView[] mRating = new ImageView[RANTNG_MAX];
	private static final String TAG = RatingView.class.getSimpleName();
	private static final int RANTNG_MAX = 5;

	/**
	 * Public and non-final, so callers can swap the images; a change shows from the next setRating
	 * call.
	 */
	public int resourceStarGoldem = R.drawable.star_golden;
	public int resourceStarGray = R.drawable.star_gray;
	public int resourceStarHalf = R.drawable.star_half;

	public RatingView(Context context) {
		this(context, null);
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.ratting, this);
		mRating[0] = (ImageView) view.findViewById(R.id.rating_1);
		mRating[1] = (ImageView) view.findViewById(R.id.rating_2);
		mRating[2] = (ImageView) view.findViewById(R.id.rating_3);
		mRating[3] = (ImageView) view.findViewById(R.id.rating_4);
		mRating[4] = (ImageView) view.findViewById(R.id.rating_5);
	}

	public void setRating(float rating) {

		// NaN fails every comparison here and below, so it leaves all stars as they were.
		if (rating >= 5) {
			rating = 5;
		}
		if (rating <= 0) {
			rating = 0;
		}

		// Each range is (n, n+0.5] or (n+0.5, n+1]. The first shows n golden stars and a half
		// star, the second n+1 golden stars; for example, 4.2 gives four golden and a half, and
		// 3.6 gives four golden.
		if ((double) rating > 4.5 && rating <= 5) {
			for (int i = 0; i < 5; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
		} else if ((double) rating <= 4.5 && rating > 4) {

			for (int i = 0; i < 4; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
			mRating[4].setImageResource(resourceStarHalf);
		} else if (rating <= 4 && (double) rating > 3.5) {
			for (int i = 0; i < 4; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
			mRating[4].setImageResource(resourceStarGray);
		} else if ((double) rating <= 3.5 && rating > 3) {
			for (int i = 0; i < 3; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
			mRating[3].setImageResource(resourceStarHalf);
			mRating[4].setImageResource(resourceStarGray);
		} else if (rating <= 3 && (double) rating > 2.5) {
			for (int i = 0; i < 3; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
			mRating[3].setImageResource(resourceStarGray);
			mRating[4].setImageResource(resourceStarGray);
		} else if ((double) rating <= 2.5 && rating > 2) {
			for (int i = 0; i < 2; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
			mRating[2].setImageResource(resourceStarHalf);
			mRating[3].setImageResource(resourceStarGray);
			mRating[4].setImageResource(resourceStarGray);
		} else if (rating <= 2 && (double) rating > 1.5) {
			for (int i = 0; i < 2; i++) {
				mRating[i].setImageResource(resourceStarGoldem);
			}
			mRating[2].setImageResource(resourceStarGray);
			mRating[3].setImageResource(resourceStarGray);
			mRating[4].setImageResource(resourceStarGray);
		} else if ((double) rating <= 1.5 && rating > 1) {
			mRating[0].setImageResource(resourceStarGoldem);
			mRating[1].setImageResource(resourceStarHalf);
			mRating[2].setImageResource(resourceStarGray);
			mRating[3].setImageResource(resourceStarGray);
			mRating[4].setImageResource(resourceStarGray);
		} else if (rating <= 1 && (double) rating > 0.5) {
			mRating[0].setImageResource(resourceStarGoldem);
			mRating[1].setImageResource(resourceStarGray);
			mRating[2].setImageResource(resourceStarGray);
			mRating[3].setImageResource(resourceStarGray);
			mRating[4].setImageResource(resourceStarGray);
		} else if ((double) rating <= 0.5) {
			mRating[0].setImageResource(resourceStarHalf);
			mRating[1].setImageResource(resourceStarGray);
			mRating[2].setImageResource(resourceStarGray);
			mRating[3].setImageResource(resourceStarGray);
			mRating[4].setImageResource(resourceStarGray);
		}

	}

}
