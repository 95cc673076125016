/*
 * Shows the anchor's supported-family badge in a live room and plays the family creator entrance
 * effect. The constructor looks up the three views, sizes the background animation and loads its
 * frames from assets. loadFamilySupport fetches the anchor's info and shows or hides the badge
 * from the reply, and onFamilyEnterEffect runs the foreground animation with the background one
 * just after it. detachActivity releases both animated views, and filterMessage consumes no live
 * message, so all of them pass on.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyEnterEffect;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.family.FamilyDetailActivity;
import qsbk.app.live.widget.family.FamilyCreatorEnterView;

public class FamilyOverlay extends LivePresenter {
    private TextView tvSupportFamily;
    private FamilyCreatorEnterView familyCreatorEnterView;
    private FrameAnimationView familyCreatorEnterBg;

    public FamilyOverlay(Activity activity) {
        super(activity);
        tvSupportFamily = (TextView) $(R.id.fl_family_support);
        familyCreatorEnterView = (FamilyCreatorEnterView) $(R.id.family_creator_enter_view);
        familyCreatorEnterBg = (FrameAnimationView) $(R.id.family_enter_bg);

        familyCreatorEnterBg.disableChangedByWindowFocus();
        ViewGroup.LayoutParams lp = familyCreatorEnterBg.getLayoutParams();
        // The background's height is 8/15 of the screen width, e.g. a 1080 px wide screen gives
        // 576 px; the params object is edited in place with no setLayoutParams call.
        lp.height = mActivity.mScreenWidth * 8 / 15;
        familyCreatorEnterBg.setFramesInAssets("family_creator_enter_effect");
    }

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        // Returns false for every message, so this presenter consumes none.
        return false;
    }

    @Override
    public void detachActivity() {
        familyCreatorEnterView.releaseResource();
        familyCreatorEnterBg.release();
    }

    /**
     * Does nothing in audio rooms, in the special app, or when the room has no anchor; otherwise
     * it requests the anchor's user info by origin and origin id and updates the badge
     * asynchronously in the callback.
     */
    public void loadFamilySupport(){
        if(mActivity instanceof AudioRoomActivity){
            //语音房不展示支持家族。
        }else {
            if (!AppHelper.getInstance().isSpecialApp()) {
                User anchor = mActivity.getLiveUser();
                if (anchor != null) {
                    RequestManager.getInstance().get(ApiUrls.LIVE_USER_INFO, new JsonResponseCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("query_source", Long.toString(anchor.getOrigin()));
                            params.put("query_source_id", Long.toString(anchor.getOriginId()));
                            return params;
                        }

                        @Override
                        public void onSuccess(org.json.JSONObject response) {
                            // The family object is captured final so the click listener below
                            // reads the same reply later.
                            final org.json.JSONObject family = response.optJSONObject("support_family");
                            // The badge shows only when support_family exists and its "b" field is
                            // non-empty; that same text becomes the label.
                            if (family != null && !TextUtils.isEmpty(family.optString("b"))) {
                                tvSupportFamily.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(tvSupportFamily, View.VISIBLE);
                                tvSupportFamily.setText(family.optString("b"));
                                tvSupportFamily.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        com.bytedance.applog.q3.a_2.onClick(v);
                                        VdsAgent.onClick(this, v);
                                        Intent intent = new Intent();
                                        // The detail screen gets the family id, name, avatar and
                                        // badge from the reply's "fid", "n", "r" and "b" fields,
                                        // with optLong and optString defaults when a field is
                                        // absent.
                                        intent.putExtra("familyId", family.optLong("fid"));
                                        intent.putExtra("familyName", family.optString("n"));
                                        intent.putExtra("familyAvatar", family.optString("r"));
                                        intent.putExtra("familyBadge", family.optString("b"));
                                        intent.setClass(mActivity, FamilyDetailActivity.class);
                                        mActivity.startActivity(intent);
                                    }
                                });
                            } else {
                                // A reply with no family hides the badge, so a badge left from an
                                // earlier call is cleared.
                                tvSupportFamily.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tvSupportFamily, View.GONE);
                            }
                        }
                    }, "live_family_support", true);
                }
            }
        }
    }

    public void onFamilyEnterEffect(FamilyEnterEffect famliyEnterMsg) {
        // Never runs in the special app; otherwise the viewer's own entrance always plays, and
        // another user's plays only when messages are not overloaded and the device is not
        // low-end.
        if (!AppHelper.getInstance().isSpecialApp() &&
                (mActivity.isMe(famliyEnterMsg) ||  //自己进入，无论如何都展示，其它人进入，在消息拥堵的时候不展示。
                        !mActivity.isMessageOverloadOrLowDevice())) {
            familyCreatorEnterView.setViewContentAndStartAnim(famliyEnterMsg);
            // The background animation starts 150 ms after the foreground view begins its
            // animation.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    familyCreatorEnterBg.play();
                }
            }, 150);
        }
    }



}
