/*
 * Shows the signed-in user's experience and level, and marks which level-gated features have been
 * reached, each with a tappable intro text. initView binds the views and attaches the touch
 * listener. initData then requests the experience data and wires the images, relying on those
 * views being bound. A tap on a feature image shows its intro and hides the one shown before,
 * tracked in the shared tv_cur_intro field. A touch down on the touch area hides that intro again.
 */
package qsbk.app.live.ui.fragment;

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

public class LiveUserLevelFragment extends BaseFragment implements View.OnTouchListener {
	private ImageView iv_rank;
	private ImageView iv_mic;
	private ImageView iv_joinfamilly;
	private ImageView iv_charge;
	private ImageView iv_createfamily;
	private ImageView iv_enter;
	private ImageView iv_question;
	private ImageView iv_question_upgrade;

	/**
	 * Intro text currently visible, or null. The click listeners set it and the gesture listener
	 * clears it, so a new intro replaces the previous one.
	 */
	private TextView tv_cur_intro;
	private TextView tv_level;
	private TextView tv_cur_lv;
	private TextView tv_mark_lv;
	private TextView tv_next_lv;
	private ExpPrgressView expPrgressView;

	private TextView tv_rank_intro;
	private TextView tv_mic_intro;
	private TextView tv_joinfamily_intro;
	private TextView tv_charge_intro;
	private TextView tv_createfamily_intro;
	private TextView tv_enter_intro;
	private TextView tv_question_intro;
	private TextView tv_question_intro_upgrade;
	
	private LinearLayout mTouchView;
	
	private GestureDetectorCompat mGestureDetector;
	
	public LiveUserLevelFragment(){}
	
	@Override
	protected int getLayoutId() {
		return R.layout.live_user_exp_fragment;
	}

	@Override
	protected void initData() {
		// No request is made without a signed-in user; the gesture detector and image listeners
		// are still set up.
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
							// Any nonzero err leaves every view untouched.
							if (response.getSimpleDataInt("err") == 0) {
								// This response reads experience and level from keys a, e and l. A
								// current value of 80 with a maximum of 200 sets the bar and shows
								// "80/200".
								int expMax = response.getSimpleDataInt("a");
								int expCur = response.getSimpleDataInt("e");
								int level = response.getSimpleDataInt("l");
								expPrgressView.setMax(expMax);
								expPrgressView.setProgress(expCur);
								tv_level.setText(expCur + "/" + expMax);
								tv_cur_lv.setText("LV." + level);
								// The next level stops at 300: level 300 shows LV.300 and level 45
								// shows LV.46.
								tv_next_lv.setText("LV."
										+ ((level + 1 > 300) ? 300 : level + 1));
								tv_mark_lv.setTypeface(FontHelper.getBloggerSansFontBold());
								// Level 0 is shown on the badge as LV.1, while the current-level
								// text still shows LV.0.
								tv_mark_lv.setText("LV." + ((level == 0) ? 1 : level));
								// Each feature image switches to its active drawable once the
								// level reaches its threshold: 2 for rank, 5 for mic and joining a
								// family, 10 for charge, 30 for creating a family and 31 for
								// enter. At level 7, for example, rank, mic and join family are
								// active and the other three stay unused.
								if (level >= 2) {
									iv_rank.setImageResource(R.drawable.live_level_rank);
								} else {
									iv_rank.setImageResource(R.drawable.live_level_rank_unused);
								}
								if (level >= 5) {
									iv_mic.setImageResource(R.drawable.live_level_mic);
								} else {
									iv_mic.setImageResource(R.drawable.live_level_mic_unused);
								}
								if (level >= 5) {
									iv_joinfamilly.setImageResource(R.drawable.live_level_join_family);
								} else {
									iv_joinfamilly.setImageResource(R.drawable.live_level_join_family_unused);
								}
								if (level >= 10) {
									iv_charge.setImageResource(R.drawable.live_level_charge);
								} else {
									iv_charge.setImageResource(R.drawable.live_level_charge_unused);
								}
								if (level >= 30) {
									iv_createfamily.setImageResource(R.drawable.live_level_family);
								} else {
									iv_createfamily.setImageResource(R.drawable.live_level_family_unused);
								}
								if (level >= 31) {
									iv_enter.setImageResource(R.drawable.live_level_enter);
								} else {
									iv_enter.setImageResource(R.drawable.live_level_enter_unused);
								}
							}
						}
					});
		}
		
		mGestureDetector = new GestureDetectorCompat(getActivity(), new LiveUserLevelGestureListener());
		
		// Every image is paired with its intro text. The two question images are wired too, though
		// their drawables do not change with level.
		setClickImage(iv_rank, tv_rank_intro);
		setClickImage(iv_mic, tv_mic_intro);
		setClickImage(iv_joinfamilly, tv_joinfamily_intro);
		setClickImage(iv_charge, tv_charge_intro);
		setClickImage(iv_createfamily, tv_createfamily_intro);
		setClickImage(iv_enter, tv_enter_intro);
		setClickImage(iv_question, tv_question_intro);
		setClickImage(iv_question_upgrade, tv_question_intro_upgrade);
	}

	@Override
	protected void initView() {
		tv_mark_lv = (TextView) findViewById(R.id.tv_mark_lv);
		tv_cur_lv = (TextView) findViewById(R.id.tv_cur_lv);
		tv_next_lv = (TextView) findViewById(R.id.tv_next_lv);
		expPrgressView = (ExpPrgressView) findViewById(R.id.expv_user_exp);
		tv_rank_intro = (TextView) $(R.id.tv_rank_intro);
		tv_mic_intro = (TextView) $(R.id.tv_mic_intro);
		tv_joinfamily_intro = (TextView) $(R.id.tv_joinfamily_intro);
		tv_charge_intro = (TextView) $(R.id.tv_charge_intro);
		tv_createfamily_intro = (TextView) $(R.id.tv_createfamily_intro);
		tv_enter_intro = (TextView) $(R.id.tv_enter_intro);
		iv_rank = (ImageView) $(R.id.iv_rank);
		iv_mic = (ImageView) $(R.id.iv_mic);
		iv_joinfamilly = (ImageView) $(R.id.iv_join_family);
		iv_charge = (ImageView) $(R.id.iv_charge);
		iv_createfamily = (ImageView) $(R.id.iv_create_family);
		iv_enter = (ImageView) $(R.id.iv_enter);
		iv_question = (ImageView) $(R.id.iv_question);
		tv_question_intro = (TextView) $(R.id.tv_question_info);
		iv_question_upgrade = (ImageView) $(R.id.iv_question_upgrade);
		tv_question_intro_upgrade = (TextView) $(R.id.tv_question_info_upgrade);
		
		mTouchView = (LinearLayout) findViewById(R.id.touch_view);
		// Clickable so the area receives the whole touch sequence and the gesture detector sees
		// each down event.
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
				// Hides the previous intro before showing the tapped one. Tapping the shown image
				// again keeps it visible.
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
		// Returns whether the detector consumed the event; false lets the clickable area handle it
		// normally.
		return mGestureDetector.onTouchEvent(event);
	}

	protected class LiveUserLevelGestureListener extends GestureDetector.SimpleOnGestureListener {
		public LiveUserLevelGestureListener() {}
		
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
