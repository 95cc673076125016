// Stand-in for Tencent MTA analytics' stat service, under the name the code calls it by (`n`; not
// served by any registry): page tracking over the activity lifecycle records nothing.
package com.tencent.stat;

import android.app.Application;

public class n {
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
