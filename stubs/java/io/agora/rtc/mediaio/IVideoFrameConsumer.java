// Stand-in for the Agora RTC SDK's custom-video frame sink (the served 3.4.0 build doesn't fit; see libs.md).
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestampMs, float[] matrix);
}
