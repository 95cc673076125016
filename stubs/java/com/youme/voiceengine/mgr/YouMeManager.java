// Stand-in for the YouMe voice engine's native-library loader (not served by any registry): there
// is no native engine to load.
package com.youme.voiceengine.mgr;

import android.content.Context;

public class YouMeManager {
    public static void Init(Context context) {}
    public static void Uninit() {}
}
