package com.ralnevan.insight;

import android.content.Context;

import com.ralnevan.insight.info.CommonParamsProvider;
import com.ralnevan.insight.info.CrashUploadConfig;
import com.ralnevan.insight.info.crash.CrashContextAssembly;
import com.ralnevan.insight.info.crash.CrashStorage;
import com.ralnevan.insight.util.CrashUploader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The crash SDK's state. init installs the Java crash handler: an uncaught exception is assembled
 * into a report, stored, and every stored report is uploaded to the collector; the previous
 * handler then runs as before. Reports left by a failed upload are sent at the next init.
 * <p>
 * The collector URL is a setting: the "crash_upload_url" entry of the "npth" preferences, read at
 * init, or {@link #getConfig()}.setJavaCrashUploadUrl.
 */
public final class InsightCore {
    public static final String PREFS_NAME = "npth";
    public static final String KEY_CRASH_UPLOAD_URL = "crash_upload_url";

    private static final CrashUploadConfig sConfig = new CrashUploadConfig();
    private static final Settings sSettings = new Settings();
    private static volatile CommonParamsProvider sCommonParamsProvider;
    private static CrashStorage sStorage;

    private InsightCore() {
    }

    /** Later calls are ignored. */
    public static synchronized void init(Context context, HeaderInfoProvider headerInfoProvider) {
        if (sCommonParamsProvider != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sCommonParamsProvider = new CommonParamsProvider(app, headerInfoProvider);
        sConfig.setJavaCrashUploadUrl(app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CRASH_UPLOAD_URL, null));
        sStorage = new CrashStorage(app);
        CrashContextAssembly.init(app);
        Thread.setDefaultUncaughtExceptionHandler(new JavaCrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        new Thread(InsightCore::uploadStored, "insight-upload").start();
    }

    public static CommonParamsProvider getCommonParamsProvider() {
        return sCommonParamsProvider;
    }

    public static Settings getSettings() {
        return sSettings;
    }

    public static CrashUploadConfig getConfig() {
        return sConfig;
    }

    /** Uploads each stored report and deletes the ones the collector accepted. */
    private static synchronized void uploadStored() {
        for (File file : sStorage.list()) {
            try {
                if (CrashUploader.upload(sConfig.getJavaCrashUploadUrl(), sStorage.read(file))) {
                    sStorage.delete(file);
                }
            } catch (Exception e) {
                // an unreadable file stays; the next upload tries again
            }
        }
    }

    /**
     * Params added to every report besides the host's common params. Empty until the host puts some.
     */
    public static final class Settings {
        private final Map<String, Object> params = new ConcurrentHashMap<>();

        public Map<String, Object> getParams() {
            return params;
        }
    }

    private static final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        JavaCrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                CrashData crashData = CrashContextAssembly.getInstance().assemble(CrashType.JAVA, CrashData.create(thread, throwable));
                sStorage.save(crashData);
                uploadStored();
            } catch (Throwable t) {
                // reporting must never hide the crash itself
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    throwable.printStackTrace();
                }
            }
        }
    }
}
