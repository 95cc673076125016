/*
 * Keeps crash reports as JSON files in the app's private files directory until InsightCore's
 * upload loop sends them. save writes each report to a uniquely named temp file and renames it to
 * .json only after it is fully written. The loop takes files from list, oldest first, reads each
 * one, and deletes it only once the collector accepts it.
 */
package com.ralnevan.insight.info.crash;

import android.content.Context;

import com.ralnevan.insight.CrashData;
import com.ralnevan.insight.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Crash reports kept on disk, one JSON file each, until they are uploaded.
 */
public class CrashStorage {
    private final File dir;

    public CrashStorage(Context context) {
        dir = new File(context.getFilesDir(), "npth/crash");
    }

    /** Writes the report to a new file; returns it, or null when it could not be written. */
    public File save(CrashData crashData) {
        OutputStream out = null;
        try {
            // The directory is created on the first save; if that fails, the report is dropped and
            // null returned.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // createTempFile picks a name no existing file has, so two saves do not overwrite each
            // other.
            File tmp = File.createTempFile("java_", ".tmp", dir);
            out = new FileOutputStream(tmp);
            out.write(crashData.getJson().toString().getBytes(StandardCharsets.UTF_8));
            // Closed before the rename, so the .json name appears only after all bytes are
            // written.
            out.close();
            String name = tmp.getName();
            // Swaps the 4-character ".tmp" suffix for ".json": java_123.tmp becomes java_123.json.
            File file = new File(dir, name.substring(0, name.length() - 4) + ".json");
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // Releases the stream when write or close threw.
            IoUtils.close(out);
        }
    }

    /** The stored reports, oldest first. */
    public List<File> list() {
        // The filter skips the .tmp files of unfinished saves; listFiles gives null when the
        // directory does not exist yet.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return new ArrayList<>(Arrays.asList(files));
    }

    public String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IoUtils.close(in);
        }
    }

    public boolean delete(File file) {
        return file.delete();
    }
}
