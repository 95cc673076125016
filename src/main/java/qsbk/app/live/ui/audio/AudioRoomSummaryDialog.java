/*
 * Adapts the live-stream summary dialog to audio rooms. After the parent builds its views, it
 * hides the viewer-count and like-count rows. It replaces the title and the gift label with
 * audio-room texts. It also loads the closing figures from the audio-room endpoint, using the room
 * id and stream id.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.live.R;
import qsbk.app.live.widget.live.LiveSummaryDialog;

public class AudioRoomSummaryDialog extends LiveSummaryDialog {

    public AudioRoomSummaryDialog(Context context, User author, final View.OnClickListener backListener, long roomId, String streamId) {
        super(context, author, backListener, roomId, streamId);
    }


    @Override
    protected void initView() {
        // Parent views must exist before the rows below can be hidden.
        super.initView();
        // Audio room not need these.
        tvLiveUserCount.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvLiveUserCount, View.GONE);
        View userTitle = findViewById(R.id.tv_live_user_title);
        userTitle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(userTitle, View.GONE);
        tvLiveLikeCount.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvLiveLikeCount, View.GONE);
        View likeTitle = findViewById(R.id.tv_live_like_title);
        likeTitle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(likeTitle, View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.audio_room_ended);
        ((TextView)findViewById(R.id.tv_live_gift_title)).setText(R.string.audio_room_gift_count);
    }

    @Override
    protected void getLiveData() {
        // The room id and stream id passed to the constructor identify the closed session.
        RequestManager.getInstance().get(ApiUrls.AUDIO_CLOSE_INFO, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("room_id", String.valueOf(mRoomId));
                param.put("stream_id", mStreamId);
                return param;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Figures are shown only when err is 0 and the duration is positive. Otherwise
                // showLiveData is not called.
                if (response.optInt("err") == 0 && response.optLong("during") > 0) {
                    liveDuration = response.optLong("during");
                    // The gift count is read from "coupon_count".
                    liveGiftCount = response.optLong("coupon_count");
                    showLiveData();
                }
            }
        }, "stream_close", true);
    }
}
