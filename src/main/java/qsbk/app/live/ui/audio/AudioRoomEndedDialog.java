/*
 * Reuses the live-stream ended dialog for audio rooms. After the parent binds its data, it swaps
 * in the audio-room title, exit and follow texts.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;

import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.live.widget.live.LiveEndedDialog;

public class AudioRoomEndedDialog extends LiveEndedDialog {

    public AudioRoomEndedDialog(Context context, User user, View.OnClickListener backListener, long roomId) {
        super(context, user, backListener, roomId);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.audio_room_ended);
        btnConfirm.setText(R.string.audio_room_exit);
        btnFollow.setText(R.string.user_follow);
    }

    @Override
    protected String getRecommendTag() {
        // Audio-room recommendations use their own tag instead of the parent's.
        return "recommendAudio";
    }
}
