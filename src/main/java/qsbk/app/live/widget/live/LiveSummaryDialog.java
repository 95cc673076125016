package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;


import qsbk.app.core.model.User;
import qsbk.app.live.R;

/**
 * The anchor's summary when a live ends: how long it ran, how many watched, liked and what the
 * gifts came to, and the confirm button back out.
 */
public class LiveSummaryDialog extends UserInfoDialog {

    protected final String mStreamId;
    /** Seconds. */
    protected long liveDuration;
    protected long liveUserCount;
    protected long liveLikeCount;
    protected long liveGiftCount;
    protected TextView tvLiveDuration;
    protected TextView tvLiveUserCount;
    protected TextView tvLiveLikeCount;
    protected TextView tvLiveGiftCount;

    public LiveSummaryDialog(Context context, User author, View.OnClickListener backListener, long roomId, String streamId) {
        super(context, author, backListener, roomId);
        mStreamId = streamId;
    }

    /** The figures the room counted (type 19 messages), shown unless getLiveData brings others. */
    public void setLiveData(long duration, long userCount, long likeCount, long giftCount) {
        liveDuration = duration;
        liveUserCount = userCount;
        liveLikeCount = likeCount;
        liveGiftCount = giftCount;
        if (tvTitle != null) {
            showLiveData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_summary_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        tvLiveDuration = findViewById(R.id.tv_live_duration);
        tvLiveUserCount = findViewById(R.id.tv_live_user_count);
        tvLiveLikeCount = findViewById(R.id.tv_live_like_count);
        tvLiveGiftCount = findViewById(R.id.tv_live_gift_count);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.live_ended);
        getLiveData();
    }

    /** Brings the final figures; the live room hands them over through setLiveData, so they show as set. */
    protected void getLiveData() {
        showLiveData();
    }

    protected void showLiveData() {
        tvLiveDuration.setText(String.format("%02d:%02d:%02d", liveDuration / 3600, liveDuration / 60 % 60, liveDuration % 60));
        tvLiveUserCount.setText(String.valueOf(liveUserCount));
        tvLiveLikeCount.setText(String.valueOf(liveLikeCount));
        tvLiveGiftCount.setText(String.valueOf(liveGiftCount));
    }
}
