/*
 * Wraps the YouMe voice engine for one audio room. The constructor initializes the library and
 * registers EngineCallback. Once the engine reports itself initialized, either right away or
 * through event 0, onInited applies volume, mic-level reporting and a muted microphone, then
 * attempts the join. joinRoom only records the user and channel and calls tryJoinRoom, which joins
 * just when both ids are set, the engine is initialized and the channel is not already joined; a
 * call made before initialization is therefore carried out later by onInited. Speaking activity
 * from the engine's events reaches a UserTalkingListener when the constructor's context implements
 * it.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.text.TextUtils;

import com.qiushibaike.statsdk.StatsAgent;
import com.youme.voiceengine.MemberChange;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;
import com.youme.voiceengine.mgr.YouMeManager;

import java.util.Arrays;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.AudioVolumeManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

public class AudioEngine {
    public static final String TAG = "b";

    public static final String APP_KEY = "YOUR_YOUME_APP_KEY";
    public static final String APP_SECRET = "YOUR_YOUME_APP_SECRET";

    private UserTalkingListener mListener;
    private String mUserId;
    private String mChannelId;
    /**
     * Volume to apply, and to restore after silent(false); silent(true) sets the engine to 0
     * without changing this field.
     */
    private int mVolume = 70;

    public AudioEngine(Context applicationContext) {
        // Throwable is caught so any init failure, errors included, is logged and reported as a
        // stats event with the user id instead of propagating. When that happens the listener
        // below is never assigned and stays null.
        try {
            YouMeManager.Init(applicationContext.getApplicationContext());
            api.init(APP_KEY, APP_SECRET, 0, "");
            api.SetCallback(new EngineCallback());
            if (api.isInited()) {
                onInited();
            }
            // The listener is taken from the context argument itself, not from its application
            // context.
            if (applicationContext instanceof UserTalkingListener) {
                mListener = (UserTalkingListener) applicationContext;
            }
        } catch (Throwable e) {
            Logger.e(TAG, String.valueOf(e));
            StatsAgent.onEvent(applicationContext, "audio_engine_init_failed", AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), String.valueOf(e), "", "");
        }
    }

    /**
     * Can run from the constructor and again from event 0; tryJoinRoom skips joining when
     * isInChannel already reports the channel.
     */
    private void onInited() {
        Logger.d(TAG, "onInited");
        setVolume(mVolume);
        api.setUseMobileNetworkEnabled(true);
        api.setMicLevelCallback(30);
        // Joins with the microphone muted; setMicrophoneMute(false) opens it.
        setMicrophoneMute(true);
        tryJoinRoom();
    }

    public void joinRoom(String userId, String channelId) {
        this.mUserId = userId;
        this.mChannelId = channelId;
        tryJoinRoom();
    }

    /**
     * Mutes both directions before leaving every channel. mUserId and mChannelId are kept, so a
     * later tryJoinRoom would join the same channel again.
     */
    public void leaveRoom() {
        setMicrophoneMute(true);
        setSpeakerMute(true);
        api.leaveChannelAll();
    }

    public void pause() {
        api.pauseChannel();
    }

    public void release() {
        // The callback is detached first so events after this call no longer reach this instance;
        // an uninit failure is only logged.
        api.SetCallback(null);
        try {
            YouMeManager.Uninit();
        } catch (Throwable e) {
            Logger.e(TAG, "uninit failed", e);
        }
    }

    public void resume() {
        api.resumeChannel();
    }

    public void setMicrophoneMute(boolean muted) {
        api.setMicrophoneMute(muted);
        // Unmuting also switches the user role from 3 to 1 when it is 3, the same value
        // tryJoinRoom passes when joining.
        if (!muted && api.getUserRole() == 3) {
            api.setUserRole(1);
        }
    }

    public void setOtherMicMute(String presenter, boolean muted) {
        api.setOtherMicMute(presenter, muted);
    }

    public void setOtherSpeakerMute(String presenter, boolean muted) {
        api.setOtherSpeakerMute(presenter, muted);
    }

    public void setSpeakerMute(boolean muted) {
        api.setSpeakerMute(muted);
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
        api.setVolume(volume);
    }

    /**
     * Example: after setVolume(50), silent(true) pauses the channel and sets the engine to 0 while
     * mVolume stays 50; silent(false) resumes and restores 50.
     */
    public void silent(boolean silent) {
        if (silent) {
            pause();
            api.setVolume(0);
        } else {
            resume();
            api.setVolume(mVolume);
        }
    }

    public void tryJoinRoom() {
        // All four conditions must hold to join; otherwise only the current state is logged.
        if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mChannelId) && api.isInited() && !api.isInChannel(mChannelId)) {
            int code = api.joinChannelSingleMode(mUserId, mChannelId, 3);
            // The speaker is unmuted only when the join call returns 0; any other code leaves it
            // as it was and is just logged.
            if (code == 0) {
                setSpeakerMute(false);
            }
            Logger.d(TAG, "tryJoinRoom userId: " + mUserId + ", channelId: " + mChannelId + ", result: " + code);
        } else {
            Logger.d(TAG, "tryJoinRoom userId: " + mUserId + ", channelId: " + mChannelId + ", init: " + api.isInited() + ", join: " + api.isJoined());
        }
    }

    public interface UserTalkingListener {
        void onUserTalking(String userId, boolean enable);
    }

    public class EngineCallback implements YouMeCallBackInterface {
        @Override
        public void onBroadcast(int i, String s, String s1, String s2, String s3) {
            Logger.d(TAG, "onBroadcast, i: " + i + ", s: " + s + ", s1: " + s1 + ", s2: " + s2 + ", s3: " + s3);
        }

        @Override
        public void onEvent(int event, int error, String channel, Object param) {
            Logger.d(TAG, "onEvent: event " + event + ", error " + error
                    + ", channel " + channel
                    + ", param " + param.toString());

            // Most events are only logged. Events 0, 1, 2, 20, 21 and 22 also change state or
            // notify.
            switch (event) {
                case 0:
                    Logger.d(TAG, "Talk init success");
                    // onInited and the failure toast are posted to the app's handler so they run
                    // on that handler's thread rather than inside this callback.
                    AppHelper.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onInited();
                        }
                    });
                    break;
                case 1:
                    Logger.d(TAG, "Talk init fail");
                    AppHelper.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.Long(R.string.audio_room_engine_init_failed);
                        }
                    });
                    break;

                case 2:
                    Logger.d(TAG, "Talk enter channel success, channel id:" + channel + " user id:" + param);
                    // On entering the channel, voice-activity callbacks are enabled, and the
                    // external sound card mode follows whether a wired headset is plugged in at
                    // that moment.
                    api.setVadCallbackEnabled(true);
                    api.setExternalSoundCardMode(AudioVolumeManager.getInstance().isWiredHeadSetOn());
                    break;

                case 3:
                    Logger.d(TAG, "Talk enter channel:" + channel + "fail，code:" + error);
                    break;

                case 5:
                    Logger.d(TAG, "Talk leave all channel，this callback channel params is null");
                    break;

                case 4:
                    Logger.d(TAG, "Talk leave single channel:" + channel);
                    break;

                case 6:
                    Logger.d(TAG, "Talk paused");
                    break;

                case 7:
                    Logger.d(TAG, "Talk resumed");
                    break;

                case 10:
                    Logger.d(TAG, "Talk is reconnecting");
                    break;
                case 11:
                    Logger.d(TAG, "Talk reconnect success");
                    break;

                case 12:
                    Logger.d(TAG, "Notify Record status，code：" + error);
                    break;

                case 13:
                    Logger.d(TAG, "Background music stopped，path：" + param);
                    break;

                case 14:
                    Logger.d(TAG, "Background music play fail，code：" + error);
                    break;

                case 16:
                    Logger.d(TAG, "Other User Mic ON，userid:" + param);
                    break;

                case 17:
                    Logger.d(TAG, "Other User Mic OFF，userid:" + param);
                    break;

                case 18:
                    Logger.d(TAG, "Other User Speaker ON，userid：" + param);
                    break;

                case 19:
                    Logger.d(TAG, "Other User Speaker OFF，userid：" + param);
                    break;

                case 20:
                    Logger.d(TAG, "Begin talk, userid：" + param);
                    if (mListener != null) {
                        // Events 20 and 21 carry the speaking user's id in param and report the
                        // start and stop of talking to the listener.
                        mListener.onUserTalking(String.valueOf(param), true);
                    }
                    break;

                case 21:
                    Logger.d(TAG, "Stop talk, userid：" + param);
                    if (mListener != null) {
                        mListener.onUserTalking(String.valueOf(param), false);
                    }
                    break;

                case 27:
                    Logger.d(TAG, "，userid：" + param);
                    break;

                case 28:
                    Logger.d(TAG, "Listen other OFF，userid：" + param);
                    break;

                case 22:
                    Logger.d(TAG, "My current mic level：" + error);
                    if (mListener != null) {
                        // For event 22 the error argument carries this user's mic level. A level
                        // above 0 is reported as talking under the current user's id, and 0 or
                        // below as silent.
                        mListener.onUserTalking(AppHelper.getInstance().getUserInfoProvider().getUserIdStr(), error > 0);
                    }
                    break;

                case 66:
                    Logger.d(TAG, param + "Other current mic level：" + error);
                    break;

                case 29:
                    Logger.d(TAG, "My local mic ON");
                    break;

                case 30:
                    Logger.d(TAG, "My local mic OFF");
                    break;

                case 31:
                    Logger.d(TAG, "My local speaker ON");
                    break;

                case 32:
                    Logger.d(TAG, "My local speaker OFF");
                    break;

                case 24:
                    Logger.d(TAG, "My mic is OFF by other，userid：" + param);
                    break;

                case 23:
                    Logger.d(TAG, "My mic is ON by other，userid：" + param);
                    break;

                case 26:
                    Logger.d(TAG, "My speaker is OFF by other，userid：" + param);
                    break;

                case 25:
                    Logger.d(TAG, "My speaker is ON by other，userid：" + param);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate) {
            Logger.d(TAG, "onMemberChange, channelID: " + channelID + ", changeList: " + Arrays.toString(changeList) + ", notifyMemChange: " + isUpdate);
        }

        @Override
        public void onRequestRestAPI(int requestID, int errorcode, String strQuery, String strResult) {
            Logger.d(TAG, "onRequestRestAPI, requestID：" + requestID + ", errorCode: " + errorcode + ", strQuery: " + strQuery + ", strResult: " + strResult);
        }
    }
}
