// Stand-in for the Agora RTC SDK's video canvas (the served 3.4.0 build doesn't fit; see libs.md):
// the view a user's video is shown in, its render mode and the user's id.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
