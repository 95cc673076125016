/*
 * Shows a full-screen rating dialog after a one-to-one call, where one side gives the other one to
 * five stars and optional labels, and can follow or report them before the score is posted.
 * initView binds the views and disables submit; initData then adapts the text for the anchor side,
 * shows the other party, fetches fresh user info and, for non-anchors, preloads label lists keyed
 * by star count. Tapping a star updates the stars, the caption and the label set, and submit sends
 * the score with the chosen labels encoded as a bitmask. Back and outside taps are blocked, so
 * closing is left to the dismiss calls in submit's callbacks.
 */
package qsbk.app.live.ui.ovo;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.TimeFormatter;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.widget.LabelBreakLayout;

public class OvoGradeDialog extends BaseDialog implements View.OnClickListener,LabelBreakLayout.OnLabelClickListener{
	private boolean isVideoCallType;
	private long mRoundId;
	private boolean isAnchor;
	private User mUser;
	private SimpleDraweeView mAvatar;
	private TextView mName;
	private FrameAnimationView mFollow;
	private TextView mReport;
	private TextView mTalkTime;
	private View mBottomPart;
	private TextView mDiamond;
	private TextView mPayUnit;
	private TextView mPayTitle;
	private TextView mPayDesc;
	private TextView mGradeDesc;
	private TextView mSubmit;
	private ScrollView mScrollView;
	/**
	 * Stays 0 until a star is tapped; submit stays disabled while it is 0.
	 */
	private int mStar = 0;
	private final int NUM_GRADE_STAR=5;
	private ArrayList<View> mGradeIVs = new ArrayList<View>(NUM_GRADE_STAR);
	private LabelBreakLayout mLabelBreakLayout;
	/**
	 * Label lists keyed by star count, null until a loadLabels request succeeds; a star with no
	 * entry yields null.
	 */
	private Map<Integer, List<String>> mLabels;
	private long mCallDuration;
	private long mCouponCount;
    private long mGiftCount;

	/**
	 * callDuration, coupon and gift are only stored here; initData shows them through
	 * updateCallData.
	 */
	public OvoGradeDialog(Context context, boolean isVideoCall, long roundId, boolean isAnchor,
						  User user, long callDuration, long coupon, long gift) {
		super(context, R.style.SimpleDialog_Fullscreen_Translucent);

		this.isVideoCallType = isVideoCall;
		this.mRoundId = roundId;
		this.isAnchor = isAnchor;
		this.mUser = user;
		this.mCallDuration = callDuration;
		this.mCouponCount = coupon;
		this.mGiftCount = gift;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.live_one_vs_one_grade_dialog;
	}

	@Override
	protected void initData() {
		//主播点击进入评价还是 用户
		if(isAnchor){
			// On the anchor side the description swaps the anchor word for the user word, because
			// the anchor is rating a user.
			mGradeDesc.setText(mGradeDesc.getText().toString()
					.replace(AppHelper.getString(R.string.live_anchor),AppHelper.getString(R.string.live_user)));
		}
		updateFollowUI();
		requestUserInfo();
		// Anchors never see labels, so only the user side preloads them, silently, into mLabels.
		if(!isAnchor){
			loadLabels(true);
		}
		updateCallData(mCallDuration,mCouponCount,mGiftCount);
	}

	@Override
	protected void initView() {
		AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.container));// 沉浸式状态栏
		mFollow = (FrameAnimationView)$(R.id.fav_follow);
		mAvatar = (SimpleDraweeView)$(R.id.iv_avatar);
		mName = (TextView)$(R.id.tv_name);
		mReport = (TextView)$(R.id.tv_report);
		mTalkTime = (TextView)$(R.id.tv_talk_time);
		mDiamond = (TextView)$(R.id.tv_diamond);
		mPayUnit = (TextView)$(R.id.tv_pay_unit);
		mPayTitle = (TextView)$(R.id.tv_pay_title);
		mPayDesc = (TextView)$(R.id.tv_pay_desc);
		mGradeDesc = (TextView)$(R.id.tv_grade_desc);
		mSubmit = (TextView)$(R.id.tv_submit);
		mScrollView = (ScrollView)$(R.id.scrollView);
		mBottomPart = $(R.id.bottom_part);
		mGradeIVs.add($(R.id.iv_grade_1));
		mGradeIVs.add($(R.id.iv_grade_2));
		mGradeIVs.add($(R.id.iv_grade_3));
		mGradeIVs.add($(R.id.iv_grade_4));
		mGradeIVs.add($(R.id.iv_grade_5));
		for(int i = 0;i<NUM_GRADE_STAR;i++){
			mGradeIVs.get(i).setOnClickListener(this);
		}
		mLabelBreakLayout = (LabelBreakLayout)$(R.id.tv_grade_container);
		mLabelBreakLayout.setOnLabelClickListener(this);
		mReport.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		// Calling the label handler with no label sets the submit button's enabled state, which is
		// off at start because mStar is 0.
		onLabelClick(null);
	}

	private void showReport(){
		Dialog dialog = new OvoReportDialog(getContext(), mRoundId, mUser);
		dialog.show();
		VdsAgent.showDialog(dialog);
	}
	@Override
	protected boolean cancelOutside() {
		return false;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		com.bytedance.applog.q3.a_2.onClick(v);
		VdsAgent.onClick(this, v);
		// Each star view id maps to its score from 1 to 5.
		if(v.getId()==R.id.iv_grade_1){
			clickGrade(1);
		}else if(v.getId()==R.id.iv_grade_2){
			clickGrade(2);
		}else if(v.getId()==R.id.iv_grade_3){
			clickGrade(3);
		}else if(v.getId()==R.id.iv_grade_4){
			clickGrade(4);
		}else if(v.getId()==R.id.iv_grade_5){
			clickGrade(5);
		}else if(v.getId()==R.id.fav_follow){
			followAnchor();
		}else if(v.getId()==R.id.tv_report){
			showReport();
		}else if(v.getId()==R.id.tv_submit){
			submit();
		}
	}
	private void clickGrade(int star){
		mStar = star;
		// Selects the star views below the score: a score of 3 selects indices 0, 1 and 2 and
		// clears 3 and 4.
		for(int i= 0;i< NUM_GRADE_STAR;i++){
			mGradeIVs.get(i).setSelected(i<star);
		}
		// Each score from 1 to 5 has its own caption; any other value leaves the caption null.
		String degrade = null;
		switch (mStar){
			case 1:degrade="非常不满意";break;
			case 2:degrade="有点不满意";break;
			case 3:degrade="一般满意";break;
			case 4:degrade="比较满意";break;
			case 5:degrade="非常满意";break;
		}
		TextView tv= (TextView)findViewById(R.id.tv_grade);
		tv.setText(degrade);
		if(!isAnchor){
			mLabelBreakLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(mLabelBreakLayout, View.VISIBLE);
			// If the preload has not arrived yet, a non-silent load applies the lists for whatever
			// star is current when it returns.
			if(mLabels!=null){
				mLabelBreakLayout.setLabels(mLabels.get(mStar));
			}else{
				loadLabels(false);
			}
		}else{
			// INVISIBLE rather than GONE keeps the space of the label area on the anchor side.
			mLabelBreakLayout.setVisibility(View.INVISIBLE);
			VdsAgent.onSetViewVisibility(mLabelBreakLayout, View.INVISIBLE);
		}
		// Re-checks submit now that mStar is at least 1.
		onLabelClick(null);
	}
	@Override
	public void onLabelClick(String label) {
		mSubmit.setEnabled(mStar>0);
	}
	private void submit(){
		RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_GRADE, new RequestCallback(){
			private int gradeNum;
			{
				gradeNum = getGradeNum();
			}
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("round_id", ""+mRoundId);
                if(mUser != null){
                    params.put("to_id", ""+mUser.getOriginId());
                    params.put("to_source", ""+mUser.getOrigin());
                }
				params.put("score", ""+mStar);
				// The comment field carries the label bitmask from getGradeNum, not free text.
				params.put("comment", ""+gradeNum);
				return params;
			}
			@Override
			public void onFailed(int code, String message) {
				// Shows the server message, or the numeric code when the message is empty.
				ToastUtils.Short(TextUtils.isEmpty(message)?code+"":message);
				// Only these codes close the dialog; after any other failure it stays open so the
				// user can submit again.
				if (code == -501
						|| code == -502
						|| code == -503
						|| code == -504
						|| code == -531) {
					dismiss();
				}

			}
			@Override
			public void onPreExecute() {
				// The saving indicator appears only when the dialog's base context is a
				// BaseActivity, and onFinished hides it under the same check.
				if(getBaseContext() instanceof BaseActivity){
					((BaseActivity)getBaseContext()).showSavingDialog();
				}
			};
			@Override
			public void onFinished() {
				if(getBaseContext() instanceof BaseActivity){
					((BaseActivity)getBaseContext()).hideSavingDialog();
				}
			}
			@Override
			public void onSuccess(JSONObject response) {
				ToastUtils.Short(R.string.request_committed);
				// The stats event records the round, the other user's origin id (0 if there is no
				// user), the score and the bitmask before the dialog closes.
				StatsAgent.onEvent(getContext(), "1v1_grade", String.valueOf(mRoundId),
						String.valueOf(null != mUser? mUser.getOriginId():0),
						String.valueOf(mStar), String.valueOf(gradeNum));
				AppHelper.getInstance().getUserInfoProvider().getStatService().onCallGradeEvent(mUser, isAnchor, mRoundId, mStar, gradeNum, null);
				dismiss();
			}
		},"ovo_grade",true);
	}
	// 选中的标签按顺序编码成二进制位
	private int getGradeNum(){
		// With no score or no loaded labels, the bitmask is 0.
		if(mStar<=0|| mLabels==null){
			return 0;
		}
			List<String> labels = mLabels.get(mStar);
		if(labels==null){
			return 0;
		}
		int num = 0;
		List<String> checkedLabels = mLabelBreakLayout.getSelectedLabels();
		// Each label shifts the number left one bit and adds 1 when it is selected, so the first
		// label becomes the highest bit. For example, labels [A, B, C] with A and C chosen give
		// binary 101, which is 5. With more than 32 labels, the earliest bits shift out of the
		// int.
		for(int i = 0;i<labels.size();i++){
			num<<=1;
			if(checkedLabels.contains(labels.get(i))){
				num +=1;
			}
		}
		return num;
	}
	/**
	 * The silent flag also goes to the request manager; a silent load only fills mLabels and
	 * leaves the layout alone.
	 */
	private void loadLabels(final boolean silent){
		RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_GRADE_LABELS, new JsonResponseCallback() {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				if(mUser != null){
					params.put("query_source",Long.toString(mUser.getOrigin()));
					params.put("query_source_id",Long.toString(mUser.getOriginId()));
				}
				return params;
			}
			@Override
			public void onSuccess(BaseResponse response) {
				// Each success replaces the whole map for all stars at once.
				mLabels = response.getResponse("data",
					new TypeToken<Map<Integer, List<String>>>() {});
				if(silent || mLabels==null){
					return;
				}
				// setLabels receives null when the current star has no entry in the map.
				mLabelBreakLayout.setLabels(mLabels.get(mStar));
			}
		},"ovo_grade_labels",silent);
	}
	private void requestUserInfo(){
		RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_USER_INFO, new RequestCallback() {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				if(mUser != null){
					params.put("query_source",Long.toString(mUser.getOrigin()));
					params.put("query_source_id",Long.toString(mUser.getOriginId()));
				}
				return params;
			}
			@Override
			public void onSuccess(JSONObject jo) {
                // Name and avatar keep their old values when the response lacks them, but a
                // missing is_follow reads as false.
                mUser.name = jo.optString("name",mUser.name);
                mUser.headurl = jo.optString("avatar",mUser.headurl);
                mUser.is_follow = jo.optBoolean("is_follow");
                // Redraws the avatar, the name and the follow button with the refreshed values.
                updateFollowUI();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//拦截掉返回键不让退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A single callback shared by follow requests. It supplies the params and handles failure,
	 * where it restores the clickable, unfollowed state that followAnchor switched off.
	 */
	private RequestCallback followAnchorCallback = new RequestCallback(){
        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            if(mUser != null) {
                params.put("f_source", String.valueOf(mUser.getOrigin()));
                params.put("f_uid", String.valueOf(mUser.getOriginId()));
            }
            return params;
        }
        @Override
        public void onFailed(int errorCode, String errorMessage) {
			mFollow.setClickable(true);
			mFollow.setImageResource(R.drawable.live_one_vs_one_unfollow);
        }
    };

	/**
	 * Also draws the avatar and the name, so it serves both initData and the user info response.
	 */
	private void updateFollowUI() {
		mAvatar.setImageURI(mUser.headurl);
		mName.setText(mUser.name);
		if(mUser.isFollow()){
			mFollow.setImageResource(R.drawable.live_one_vs_one_follow);
			mFollow.setOnClickListener(null);
		} else {
			// When the user does not follow yet, the frames load from assets to play once and hold
			// the last frame, while the unfollowed image shows until the button is tapped.
			mFollow.setFramesInAssets("one_vs_one_follow");
			mFollow.setOnClickListener(this);
			mFollow.loop(false);
			mFollow.setFillAfter(true);
			mFollow.setImageResource(R.drawable.live_one_vs_one_unfollow);
		}
	}
	private void followAnchor(){
		// The animation plays and taps are blocked before the request is sent, so the button looks
		// followed at once and cannot fire twice.
		mFollow.play();
		mFollow.setClickable(false);
		RequestManager.getInstance().post(ApiUrls.USER_FOLLOW_NEW, followAnchorCallback, "follow_anchor",true);
	}

	public void updateCallData(long talkTime,long coupon,long gift){
		// Shows the formatted duration and the sum of coupon and gift: coupon 30 and gift 20 show
		// 50. The description sentence is filled with the gift value alone.
		mTalkTime.setText(TimeFormatter.formatDuration(talkTime));
		long sum = coupon+gift;
		mDiamond.setText(String.valueOf(sum));
		// On the anchor side the unit and title switch to the coupon and income wording, and the
		// diamond word in the description template is replaced by the coupon word before
		// formatting.
		if(isAnchor){
			mPayUnit.setText(R.string.live_one_vs_one_talk_coupon);
			mPayTitle.setText(R.string.live_one_vs_one_talk_income);
			String format = getContext().getString(R.string.live_one_vs_one_talk_consumption_desc);
			format = format.replace(getContext().getString(R.string.live_one_vs_one_talk_diamond),
                    getContext().getString(R.string.live_one_vs_one_talk_coupon));
			mPayDesc.setText(String.format(format,gift));
		}else{
			mPayDesc.setText(String.format(getContext().getString(R.string.live_one_vs_one_talk_consumption_desc),gift));
		}
	}
}
