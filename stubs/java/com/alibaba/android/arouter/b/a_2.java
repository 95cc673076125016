// Stand-in for ARouter's entry point under the obfuscated name the code calls it by (`b.a_2`; no
// registry serves that name): hands out the real com.alibaba.android.arouter.launcher.ARouter.
package com.alibaba.android.arouter.b;

import com.alibaba.android.arouter.launcher.ARouter;

public class a_2 {
    public static ARouter getInstance() {
        return ARouter.getInstance();
    }
}
