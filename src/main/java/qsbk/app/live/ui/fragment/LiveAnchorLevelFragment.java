/*
 * Shows the signed-in user's anchor experience and level, and lets the user tap feature images to
 * reveal their intro texts. initView binds the views and attaches the touch listener to the touch
 * area. initData then requests the experience data and wires the images, so it needs those views
 * already bound. A tap on an image shows its intro and hides the one shown before, with the shared
 * tv_cur_intro field tracking which intro is visible. A touch down on the touch area hides that
 * intro again.
 */
package qsbk.app.live.ui.fragment;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.core.util.FontHelper;
import qsbk.app.live.widget.ExpPrgressView;

public class LiveAnchorLevelFragment extends BaseFragment implements View.OnTouchListener {

	private ImageView iv_rank;
	private ImageView iv_pk;
	private ImageView iv_special_gift;
	private ImageView iv_question;
	private ImageView iv_question_upgrade;
	/**
	 * Intro text currently visible, or null when none is. Both the image click listeners and the
	 * gesture listener use it, so showing a new intro hides the previous one.
	 */
	private TextView tv_cur_intro;
	private TextView tv_level;
	private TextView tv_cur_lv;
	private TextView tv_next_lv;

	private TextView tv_mark_lv;
	private ImageView iv_mark_lv;
	private ExpPrgressView expPrgressView;

	private TextView tv_rank_intro;
	private TextView tv_pk_intro;
	private TextView tv_special_gift_intro;
	private TextView tv_question_intro;
	private TextView tv_question_intro_upgrade;
	
	private LinearLayout mTouchView;
	
	/**
	 * Built in initData, then fed every touch of the touch area by onTouch.
	 */
	private GestureDetectorCompat mGestureDetector;
	
	public LiveAnchorLevelFragment(){}
	
	@Override
	protected int getLayoutId() {
		return R.layout.live_anchor_exp_fragment;
	}

	@Override
	protected void initData() {
		// The request is made only when a user is signed in. The gesture detector and image
		// listeners below are set up either way.
		if (AppHelper.getInstance().getUserInfoProvider().getUser() != null) {
			RequestManager.getInstance().get(ApiUrls.USER_EXP,
					new JsonResponseCallback() {

						@Override
						public Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put(
									"user_id",
									AppHelper.getInstance().getUserInfoProvider()
											.getUserId() + "");
							return params;
						}

						@Override
						public void onSuccess(BaseResponse response) {
							// Only a zero err value updates the views; any other response leaves
							// them as laid out.
							if (response.getSimpleDataInt("err") == 0) {
								// Maximum and current experience fill both the progress bar and
								// the text, so 120 of 500 shows as "120/500".
								int expMax = response.getSimpleDataInt("eb");
								int expCur = response.getSimpleDataInt("ea");
								int level = response.getSimpleDataInt("la");
								expPrgressView.setMax(expMax);
								expPrgressView.setProgress(expCur);
								tv_level.setText(expCur + "/" + expMax);
								tv_cur_lv.setText("LV." + level);
								// The next level is capped at 300, so level 300 shows LV.300 as
								// next while level 12 shows LV.13.
								tv_next_lv.setText("LV."
										+ ((level + 1 > 300) ? 300 : level + 1));
								tv_mark_lv.setTypeface(FontHelper.getBloggerSansFontBold());
								// The badge never shows a negative level: -1 shows as LV.0.
								tv_mark_lv.setText("LV." + ((level < 0) ? 0 : level));
								// Level 1 or above uses the active anchor images. Below that, the
								// unused images and a grey badge text are shown.
								if (level >= 1) {
									iv_rank.setImageResource(R.drawable.live_level_rank_anchor);
									iv_mark_lv.setImageResource(R.drawable.live_exp_mark_anchor);
								} else {
									iv_rank.setImageResource(R.drawable.live_level_rank_anchor_unused);
									iv_mark_lv.setImageResource(R.drawable.live_exp_mark_anchor_unused);
									tv_mark_lv.setTextColor(Color.parseColor("#c4c4c4"));
								}
							}
						}
					});
		}
		
		mGestureDetector = new GestureDetectorCompat(getActivity(), new LiveAnchorLevelGestureListener());
		
		// Each image gets a listener that reveals its paired intro text.
		setClickImage(iv_rank, tv_rank_intro);
		setClickImage(iv_pk, tv_pk_intro);
		setClickImage(iv_special_gift, tv_special_gift_intro);
		setClickImage(iv_question, tv_question_intro);
		setClickImage(iv_question_upgrade, tv_question_intro_upgrade);

	}

	@Override
	protected void initView() {
		iv_mark_lv = (ImageView) findViewById(R.id.iv_mark_lv);
		tv_mark_lv = (TextView) findViewById(R.id.tv_mark_lv);
		tv_cur_lv = (TextView) findViewById(R.id.tv_cur_lv);
		tv_next_lv = (TextView) findViewById(R.id.tv_next_lv);
		expPrgressView = (ExpPrgressView) findViewById(R.id.expv_user_exp);
		tv_rank_intro = (TextView) $(R.id.tv_rank_intro);
		tv_pk_intro = (TextView) $(R.id.tv_pk_intro);
		tv_special_gift_intro = (TextView) $(R.id.tv_special_gift_intro);
		iv_rank = (ImageView) $(R.id.iv_rank);
		iv_pk = (ImageView) $(R.id.iv_pk);
		iv_special_gift = (ImageView) $(R.id.iv_special_gift);
		iv_question = (ImageView) $(R.id.iv_question);
		tv_question_intro = (TextView) $(R.id.tv_question_info);
		iv_question_upgrade = (ImageView) $(R.id.iv_question_upgrade);
		tv_question_intro_upgrade = (TextView) $(R.id.tv_question_info_upgrade);
		
		mTouchView = (LinearLayout) findViewById(R.id.touch_view);
		// Making the area clickable lets it receive the full touch sequence, so the detector sees
		// the down events it reacts to.
		mTouchView.setClickable(true);
		mTouchView.setOnTouchListener(this);
		tv_level = (TextView) $(R.id.tv_level);
	}

	// Shows the intro text of the tapped image and hides the one shown before
	private void setClickImage(ImageView img, final TextView view) {
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				a_2.onClick(v);
				VdsAgent.onClick(this, v);
				// The previously shown intro is hidden first so only the newly tapped one stays
				// visible. Tapping the same image again just keeps it shown.
				if(tv_cur_intro != null) {
					tv_cur_intro.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(tv_cur_intro, View.INVISIBLE);
				}
				view.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(view, View.VISIBLE);
				tv_cur_intro = view;
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result decides whether the touch is consumed. When it returns false, the
		// clickable area handles the event itself.
		return mGestureDetector.onTouchEvent(event);
	}

	protected class LiveAnchorLevelGestureListener extends GestureDetector.SimpleOnGestureListener {
		public LiveAnchorLevelGestureListener() {}
		
		@Override
		public boolean onDown(MotionEvent e) {
			if (null != tv_cur_intro) {
				TextView view = tv_cur_intro;
				view.setVisibility(View.INVISIBLE);
				VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
				tv_cur_intro = null;
				return true;
			}
			return false;
		}
	}
}
