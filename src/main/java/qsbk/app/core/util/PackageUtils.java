package qsbk.app.core.util;

import android.content.Context;

/** Which flavour of the app is installed, told by its package name. */
public class PackageUtils {
    /** Package name of the BoBo flavour. */
    private static final String PACKAGE_BOBO = "com.ytxf.bobo";

    public static boolean isPackageBoBo(Context context) {
        return context != null && PACKAGE_BOBO.equals(context.getPackageName());
    }
}
