/*
 * Runs MultiDex.install on a background thread named "multi_dex" while a layout is shown. Then it
 * deletes the marker file that MultiDexLoader created in the cache directory, finishes, and exits
 * its process. Deleting that file ends the polling loop in
 * MultiDexLoader.checkUntilLoadDexSuccess, so the waiting caller resumes.
 */
package qsbk.app.remix.multidex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.multidex.MultiDex;

import java.io.File;

import com.bytedance.applog.q3.a_2;

import qsbk.app.remix.R;

public class LoadMultiDexActivity extends Activity {

    private static final String TAG = "LoadMultiDexActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_multi_dex);
        // The install runs off the main thread so the activity's UI thread is not blocked while
        // dex files are processed.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                loadMultiDex();
            }
        };
        splashThread.setName("multi_dex");
        splashThread.start();
    }

    private void loadMultiDex() {
        Log.d(TAG, "MultiDex.install start: ");
        long s = System.currentTimeMillis();
        try {
            MultiDex.install(this);
        } catch (Throwable throwable) {
            Log.e(TAG, "MultiDex.install error", throwable);
        }
        Log.d(TAG, "MultiDex.install end，cost: " + (System.currentTimeMillis() - s));

        afterMultiDex();
    }

    private void afterMultiDex() {
        try {
            // The path and name must match MultiDexLoader.newTempFile; the waiter checks only
            // whether this exact file exists.
            File tempFile = new File(getCacheDir().getAbsolutePath(), MultiDexLoader.TEMP_FILE_NAME);
            if (tempFile.exists()) {
                tempFile.delete();
                Log.d(TAG, "deleteTempFile: ");
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "deleteTempFile error", throwable);
        }

        // Finishing with a zero transition closes the screen without animation before System.exit
        // ends the process.
        finish();
        overridePendingTransition(0, 0);
        //加载完dex后结束当前进程
        System.exit(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        a_2.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
