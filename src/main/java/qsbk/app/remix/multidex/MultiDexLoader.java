/*
 * Lets a caller hand the MultiDex install to LoadMultiDexActivity and wait for it. loadMultiDex
 * creates a marker file in the cache directory, starts the activity in a new task, and blocks
 * while the file exists. When the file disappears or the wait times out, it calls MultiDex.install
 * in the calling context. Two standalone helpers check whether the VM version reported in
 * java.vm.version is at least 2.1, and whether the app's versionCode differs from the one stored
 * in SharedPreferences.
 */
package qsbk.app.remix.multidex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.io.File;
import java.util.StringTokenizer;

public class MultiDexLoader {

    private static final String TAG = "LoadMultiDexActivity";

    /**
     * Together with the minor value, this gives the lowest VM version, 2.1, that
     * isVMMultiDexCapable accepts.
     */
    private static final int VM_WITH_MULTIDEX_VERSION_MAJOR = 2;
    private static final int VM_WITH_MULTIDEX_VERSION_MINOR = 1;

    /**
     * This blocks the calling thread for up to about 50 seconds. The marker must exist before the
     * activity starts, because the activity deletes it when done. If the file were created
     * afterwards, it could outlive the activity, and the wait would run to its timeout.
     */
    public static void loadMultiDex(Context context) {
        newTempFile(context);
        Intent intent = new Intent(context, LoadMultiDexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        checkUntilLoadDexSuccess(context);
        long s = System.currentTimeMillis();
        // This runs whether the wait ended because the marker was deleted or because it timed out.
        MultiDex.install(context);
        Log.d(TAG, "second install MultiDex.install end，cost: " + (System.currentTimeMillis() - s));
    }

    static final String TEMP_FILE_NAME = "load_dex.tmp";

    /**
     * An existing file is kept as is. Creation errors are only printed; if no file exists, the
     * later wait loop ends at once.
     */
    private static void newTempFile(Context context) {
        try {
            File tempFile = new File(context.getCacheDir().getAbsolutePath(), TEMP_FILE_NAME);
            if (!tempFile.exists()) {
                Log.d(TAG, "newTempFile: ");
                tempFile.createNewFile();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Polls every 500 ms and stops after the sleep count passes 100. That is 101 sleeps, so the
     * timeout log reports 101 * 500 = 50500 ms. An interrupt during sleep is caught by the
     * Exception handler and also ends the wait early.
     */
    private static void checkUntilLoadDexSuccess(Context context) {
        File tempFile = new File(context.getCacheDir().getAbsolutePath(), TEMP_FILE_NAME);
        try {
            Log.d(TAG, "checkUntilLoadDexSuccess: >>> ");
            int sleepTime = 500;
            int sleepCount = 0;
            while (tempFile.exists()) {
                Thread.sleep(sleepTime);
                sleepCount++;
                Log.d(TAG, "checkUntilLoadDexSuccess: sleep count = " + sleepCount);
                if (sleepCount > 100) {
                    Log.d(TAG, "checkUntilLoadDexSuccess: timeout，waiting time： " + sleepCount * sleepTime);
                    break;
                }
            }
            Log.d(TAG, "checkUntilLoadDexSuccess: loop end，waiting time " + sleepTime * sleepCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the first two dot-separated tokens are parsed. For example, "2.1.0" gives major 2 and
     * minor 1, so it returns true. "1.6.0" returns false. "3" has no minor token, and "2.x" fails
     * to parse; both return false.
     */
    public static boolean isVMMultiDexCapable() {
        String versionString = System.getProperty("java.vm.version");
        boolean isMultiDexCapable = false;

        if (versionString != null) {
            StringTokenizer tokenizer = new StringTokenizer(versionString, ".");
            String majorString = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
            String minorString = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
            if (majorString != null && minorString != null) {
                try {
                    int major = Integer.parseInt(majorString);
                    int minor = Integer.parseInt(minorString);
                    isMultiDexCapable = major > VM_WITH_MULTIDEX_VERSION_MAJOR ||
                            major == VM_WITH_MULTIDEX_VERSION_MAJOR && minor >= VM_WITH_MULTIDEX_VERSION_MINOR;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "VM with version " + versionString + (isMultiDexCapable ? " has multidex support" : " does not have multidex support"));
        return isMultiDexCapable;
    }


    /**
     * Checks whether this is the first open since the current version was installed.
     */
    public static boolean firstOpenAfterInstall(Context context) {
        // The stored value defaults to 0, so the first run counts as a first open unless
        // versionCode is 0. The new versionCode is saved only in the true branch, so later calls
        // for the same version return false. Any exception also returns true.
        try {
            PackageManager pm = context.getPackageManager();
            int currVersionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            SharedPreferences sp = context.getSharedPreferences("multi.dex.util", Context.MODE_PRIVATE);
            int preferenceVersion = sp.getInt("versionCode", 0);
            if (currVersionCode == preferenceVersion) {
                Log.d(TAG, "first install first open: NO");
                return false;
            } else {
                Log.d(TAG, "first install first open: YSE");
                sp.edit().putInt("versionCode", currVersionCode).apply();
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return true;
        }
    }
}
