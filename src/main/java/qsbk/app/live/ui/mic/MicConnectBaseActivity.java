package qsbk.app.live.ui.mic;

import com.qiushibaike.statsdk.StatsAgent;

import io.agora.rtc.RtcEngine;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the screens that can connect a mic (live rooms, 1v1 calls): owns the RTC worker thread,
 * its config and its event handler while a connection needs them.
 */
public abstract class MicConnectBaseActivity extends BaseActivity {
    private final MicConfig2 mConfig = new MicConfig2();
    private final MicEvent mEvent = new MicEvent(mConfig);
    private MicWorker mWorker;
    /**
     * True from onStop until the screen starts again.
     */
    public boolean isOnStop;
    /**
     * True from onPause until the screen resumes.
     */
    public boolean isOnPause;

    public synchronized void initWorkerThread() {
        if (mWorker == null) {
            mWorker = new MicWorker(this, mConfig, mEvent);
            mWorker.waitForReady();
        }
    }

    public synchronized void deInitWorkerThread() {
        if (mWorker != null) {
            mWorker.exit();
            mWorker = null;
        }
    }

    public synchronized MicWorker worker() {
        return mWorker;
    }

    public RtcEngine rtcEngine() {
        MicWorker worker = worker();
        return worker != null ? worker.getRtcEngine() : null;
    }

    public MicConfig2 config() {
        return mConfig;
    }

    public MicEvent event() {
        return mEvent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isOnStop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
    }

    @Override
    protected void onPause() {
        isOnPause = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isOnStop = true;
        super.onStop();
    }

    /**
     * Reports an event of this screen with its four values to the stats service.
     */
    public void statEvent(String event, String arg1, String arg2, String arg3, String arg4) {
        StatsAgent.onEvent(this, event, arg1, arg2, arg3, arg4);
    }

    /**
     * Reports how long something of this screen took (duration, ms) with its values.
     */
    public void statEventDuration(String event, String arg1, long duration, String arg2, String arg3, String arg4) {
        StatsAgent.onEventDuration(this, event, arg1, duration, arg2, arg3, arg4);
    }
}
