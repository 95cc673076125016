/*
 * Shows a gift's weekly star rank as a small badge, driven by GiftRankMessage objects.
 * animateGiftCount hides the badge unless the rank is positive and a gift image URL can be found,
 * falling back to the configured URL for the gift id. The first time a valid rank is shown on a
 * view, it slides the badge in and flips it to swap the star icon for the gift and rank. After
 * that the isWeekStarShown flag limits later calls to updating the image, text and click target.
 * showGiftWeekStarRank separately sweeps HTML text across the rank label while fading another
 * view.
 */
package qsbk.app.live.widget.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankMessage;
import qsbk.app.live.model.LiveMessage;

public class WeekStarView extends FrameLayout {

	/**
	 * Set on the first valid message and never cleared, so the slide and flip play at most once
	 * per view, even if the badge is hidden in between.
	 */
	private volatile boolean isWeekStarShown = false;

	private ImageView ivWeekStar;
	private SimpleDraweeView ivGiftWeekStar;
	private View llGiftWeekStar;
	private TextView tvGiftWeekStarRank;

	public void animateGiftCount(boolean isAnchor, LiveMessage liveMessage) {
		// The message must be a GiftRankMessage, or the cast throws ClassCastException.
		GiftRankMessage message = (GiftRankMessage) liveMessage;
		long giftId = message.getGiftId();
		final long rank = message.getRank();
		String giftUrl = message.getGiftUrl();
		if (TextUtils.isEmpty(giftUrl)) {
			giftUrl = ConfigManager.instance().getGiftUrlById(giftId);
		}

		if (rank > 0 && !TextUtils.isEmpty(giftUrl)) {
			this.setVisibility(VISIBLE);
			VdsAgent.onSetViewVisibility(this,VISIBLE);
			// The listener is replaced on every call, so a click opens the URL of the latest
			// message.
			this.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					com.bytedance.applog.q3.a_2.onClick(v);
					VdsAgent.onClick(this,v);
					// When isAnchor is true the click is recorded but opens no page.
					if (!isAnchor) {
						WebActivity.launch(getContext(), message.getUrl());
					}
				}
			});
			ivGiftWeekStar.setImageURI(giftUrl); 
			tvGiftWeekStarRank.setText(String.valueOf(rank));
			if (!isWeekStarShown) {
				isWeekStarShown = true;

				float distance = 15000;
				// The distance scales with screen density, so a density of 3 gives 45000; a larger
				// camera distance flattens the perspective during the X-axis flip.
				float scale = getContext().getResources().getDisplayMetrics().density * distance;
				setCameraDistance(scale);

				// slide in, then flip around the X axis to swap the week star icon for the gift and its rank
				ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[] { -ScreenUtils.dp2Px(74), 0 });
				anim.setDuration(280);
				anim.start();

				// Turns the badge from 0° to 90° between 1280 ms and 1655 ms; it ends edge-on, so
				// the listener swaps the icons while nothing is visible.
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, View.ROTATION_X, new float[] { 0, 90 });
				anim1.setDuration(375);
				anim1.setStartDelay(1280);
				anim1.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						ivWeekStar.setVisibility(GONE);
						ivGiftWeekStar.setVisibility(VISIBLE);
						llGiftWeekStar.setVisibility(VISIBLE);
						VdsAgent.onSetViewVisibility(llGiftWeekStar,VISIBLE);
					}
				});
				anim1.start();

				// Starts at 1655 ms, which is 1280 + 375, just as the first turn ends. 270° is
				// also edge-on, so the badge turns face-up at 360° by 2030 ms.
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, View.ROTATION_X, new float[] { 270, 360 });
				anim2.setStartDelay(1655);
				anim2.setDuration(375);
				anim2.start();
			}
		} else {
			// isWeekStarShown is left as is, so if a later valid message arrives after the
			// animation has already played, the badge reappears without it.
			this.setVisibility(GONE);
			VdsAgent.onSetViewVisibility(this,GONE);
		}
	}

	public WeekStarView(Context context) {
		super(context);
		init();
	}

	public WeekStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WeekStarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WeekStarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void init() {
		// Inflating with this as the root attaches the layout to the view, so v is this view and
		// every constructor ends with the children found.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.live_week_star_view, this);
		ivWeekStar = (ImageView) v.findViewById(R.id.iv_zhouxing);
		ivGiftWeekStar = (SimpleDraweeView) v.findViewById(R.id.iv_gift_zhouxing);
		llGiftWeekStar = v.findViewById(R.id.ll_gift_zhouxing);
		tvGiftWeekStarRank = (TextView) v.findViewById(R.id.tv_gift_zhouxing);
	}
	
	public void showGiftWeekStarRank(final View targetView, String textString, long time) {
		Spanned text = Html.fromHtml(textString);
		tvGiftWeekStarRank.setText(text);
		// Moves the label from -20 dp to 208 dp and back, while targetView fades to 0 and back to
		// 1, both over the 1040 ms set on the AnimatorSet.
		ObjectAnimator anim = ObjectAnimator.ofFloat(tvGiftWeekStarRank, View.TRANSLATION_X, new float[] { -ScreenUtils.dp2Px(20),ScreenUtils.dp2Px(208), -ScreenUtils.dp2Px(20) });

		ObjectAnimator anim1 = ObjectAnimator.ofFloat(targetView, View.ALPHA, new float[] { 1F, 0F, 1F });
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(anim, anim1);
		animSetXY.setDuration(1040);
		animSetXY.start();
	}
	
	
}
