// Stand-in for the Agora RTC SDK's custom video source, in the 5-method form the code implements
// (the served 3.4.0 build declares two more; see libs.md).
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
