// Stand-in for the Agora RTC SDK's CDN mixing layout (the served 3.4.0 build doesn't fit; see
// libs.md): the output size and rates, and where each user's picture goes.
package io.agora.rtc.live;

import java.util.ArrayList;

public class LiveTranscoding {
    public int width;
    public int height;
    public int videoBitrate;
    public int videoFramerate;
    public AudioSampleRateType audioSampleRate = AudioSampleRateType.TYPE_32000;
    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = users;
    }

    public enum AudioSampleRateType {
        TYPE_32000
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha = 1f;
        public int audioChannel;
    }
}
