/*
 * Runs logcat as a child process to fetch the newest N lines at a chosen level. It drains stdout
 * and stderr on two threads into one shared list. A separate thread destroys the process after 3
 * seconds, and the caller waits with bounded timeouts before destroying it as well. Each reader
 * skips logcat's "---------" divider lines and stops once its stream exceeds 32 KB of UTF-8.
 */
package com.ralnevan.insight.info;

import android.os.Build;

import com.ralnevan.insight.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class LogcatReader {

    /**
     * Get logcat content
     *
     * @param line  number of most recent lines to request
     * @param level index of the level filter, see getLogLevelFilter
     * @return the collected lines
     */
    public static List<String> getLogcatLines(int line, int level) {
        // A thread-safe list is used because both reader threads append to it concurrently, so
        // stdout and stderr lines interleave in the order they arrive.
        CopyOnWriteArrayList<String> data = new CopyOnWriteArrayList<String>();
        // For example, line=200 and level=3 give {"logcat","-t","200","*:W"}.
        String cmd[] = {"logcat", "-t", String.valueOf(line), getLogLevelFilter(level)};
        Process mProcess = null;
        try {
            mProcess = Runtime.getRuntime().exec(cmd);
            // Both streams are drained so that the child process cannot stall on a full output
            // pipe.
            Thread outReader = new StreamReaderThread(mProcess.getInputStream(), data);
            Thread errReader = new StreamReaderThread(mProcess.getErrorStream(), data);
            outReader.start();
            errReader.start();
            // The killer sleeps 3000 ms and then destroys the process whatever its state. This
            // bounds the pre-O branch, whose waitFor() has no timeout.
            new ProcessTimeoutKiller(mProcess, 3000).start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Process.waitFor with a timeout exists only from API 26, which is why the SDK
                // check is needed.
                mProcess.waitFor(3000, TimeUnit.MILLISECONDS);
            } else {
                mProcess.waitFor();
            }
            outReader.join(3000);
            errReader.join(3000);
        } catch (Throwable t) {
            // A failure such as exec throwing returns whatever lines were already collected, which
            // may be an empty list.
            t.printStackTrace();
        } finally {
            if (mProcess != null) {
                // The reader threads are joined with a bounded wait, so they may still add lines to
                // the returned list after this method returns if that wait runs out.
                mProcess.destroy();
            }
        }
        return data;
    }


    /**
     * Maps 0..5 to the filters V, D, I, W, E, F; any other value gives V.
     */
    private static String getLogLevelFilter(int level) {
        String[] levels = new String[]{"*:V", "*:D", "*:I", "*:W", "*:E", "*:F"};
        if (level >= 0 && level < levels.length) {
            return levels[level];
        }
        return "*:V";
    }

    private static class ProcessTimeoutKiller extends Thread {
        private Process process;
        private long timeoutMillis;

        public ProcessTimeoutKiller(Process process, long mills) {
            this.process = process;
            timeoutMillis = mills;
        }

        @Override
        public void run() {
            try {
                // An interrupt ends the sleep early, and the process is then destroyed at once.
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static class StreamReaderThread extends Thread {
        private InputStream inputStream;
        private List<String> data;

        StreamReaderThread(InputStream inputStream, List<String> data) {
            this.inputStream = inputStream;
            this.data = data;
        }

        @Override
        public void run() {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line;
                // Each stream gets 32768 bytes. After 32000 bytes have been used, a 900-byte line
                // drives the count to -132, so that line is dropped and reading stops.
                int maxSize = 32 * 1024;
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("---------")) {
                        continue;
                    }
                    maxSize -= line.getBytes("UTF-8").length;
                    if (maxSize < 0) {
                        break;
                    }
                    data.add(line);
                }
            } catch (IOException e) {
            } finally {
                // An IOException ends the loop silently, and the reader is closed here in both
                // cases.
                IoUtils.close(br);
            }
        }
    }

}
