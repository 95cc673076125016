// Stand-in for the native video toolkit's push statistics (the engine is not available).
package qsbk.app.ye.videotools.live;

public class StatisticsInfo {
    public long mAudioSendDataSize;
    public long mVideoSendDataSize;
    public long mDelayMS;
}
