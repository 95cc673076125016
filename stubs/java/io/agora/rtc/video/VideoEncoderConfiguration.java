// Stand-in for the Agora RTC SDK's video encoder settings (the served 3.4.0 build doesn't fit; see
// libs.md): the frame rate a channel's video is sent at.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public int frameRate;
}
