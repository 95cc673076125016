/*
 * Extracts zip archives into a directory and packs a file, or the files under a directory, into a
 * zip. unZipFile walks the entries, skips any whose canonical path falls outside the destination,
 * creates directories and copies file bytes, then calls the callback only if nothing threw.
 * zipFile deletes any existing target and hands each source file to zipFileOrDirectory. That
 * helper recurses through directories and names each entry by file name alone, so nested folders
 * are flattened in the archive.
 */
package qsbk.app.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public interface CompletionCallback {
        void onFinished();
    }

    /**
     * An IOException while opening, reading or writing propagates to the caller, and the callback
     * is then never called; the archive is always closed in the finally block.
     */
    public static void unZipFile(String filePath, String destPath, CompletionCallback callback) throws IOException {
        Logger.d("unZipFile " + filePath + " to " + destPath);
        ZipFile zipFile = new ZipFile(filePath);
        try {
        Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
        // The trailing separator keeps a sibling from passing the prefix check: with destination
        // /a/dest, the path /a/dest2/x does not start with /a/dest/.
        String destCanonical = new File(destPath).getCanonicalPath() + File.separator;

        // Process each entry
        long startTime = System.currentTimeMillis();
        while (entryEnum.hasMoreElements()) {
            ZipEntry zipEntry = entryEnum.nextElement();
            String zipEntryName = zipEntry.getName();
            // An entry named img/a.png under destination /x becomes /x/img/a.png.
            String filename = destPath + "/" + zipEntryName;
            // skip entries that would land outside the destination directory
            if (!new File(filename).getCanonicalPath().startsWith(destCanonical)) {
                continue;
            }
            // if the entry is a directory, make the directory
            if (zipEntry.isDirectory()) {
                File dir = new File(filename);
                if(!dir.exists()){
                    dir.mkdirs();
                }
            } else {
                // if the entry is a file, extract it
                String dirname = filename.substring(0, filename.lastIndexOf("/"));
                // For a file entry, the parent directory (the text before the last slash, /x/img
                // in the example) is created first, because the entry may appear without a
                // directory entry of its own.
                File dir = new File(dirname);
                if(!dir.exists()){
                    dir.mkdirs();
                }

                //创建文件
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(destPath + "/" + zipEntryName));
                // Nested finally blocks close the input stream and then the output stream, even if
                // the copy throws.
                try {
                BufferedInputStream bis = new BufferedInputStream(
                        zipFile.getInputStream(zipEntry));
                try {
                // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                byte[] buffer = new byte[1024];
                int count = bis.read(buffer);
                while (count != -1) {
                    bos.write(buffer, 0, count);
                    count = bis.read(buffer);
                }
                } finally {
                    bis.close();
                }
                } finally {
                    bos.close();
                }
            }
        }
        Logger.e("unZipFile time: ", System.currentTimeMillis() - startTime + "");
        } finally {
            zipFile.close();
        }

        // Reached only when every entry was extracted without an exception.
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * IOExceptions are printed and swallowed. The output stream is opened before the source is
     * checked, so a missing source still leaves an empty archive at filePath.
     */
    public static void zipFile(String srcPath, String filePath) {
        long time = System.currentTimeMillis();
        ZipOutputStream out = null;
        try {
            File zipFile = new File(filePath);
            // Any existing archive at the target is deleted so the output starts fresh.
            if(zipFile.exists())
                zipFile.delete();

            out = new ZipOutputStream(new FileOutputStream(zipFile));

            File file = new File(srcPath);
            if(file.exists()) {
                if(file.isFile()){
                    zipFileOrDirectory(out, file);
                }else{
                    // For a directory source, only its children are added, so the directory's own
                    // name does not appear in entry names.
                    for (File file2 : file.listFiles()) {
                        zipFileOrDirectory(out, file2);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }finally{
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.e("compress time: ", System.currentTimeMillis() - time + "");
    }

    /**
     * Regular files become one entry each, named by getName, so their folder path is dropped.
     * Directories add no entry and only recurse into their children. Any error is printed, and
     * that file is skipped while the caller moves on.
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File fileToZip) {

        FileInputStream in = null;

        try {
            if (!fileToZip.isDirectory()) {

                // Copies through a 4096-byte buffer; closeEntry ends the entry before the next
                // file is added.
                byte[] buffer = new byte[4096];
                int bytes_read;

                in = new FileInputStream(fileToZip);
                ZipEntry entry = new ZipEntry(fileToZip.getName());
                out.putNextEntry(entry);

                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            }else {
                for (File file : fileToZip.listFiles()) {
                    zipFileOrDirectory(out, file);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }finally{
            if(in != null){
                try{in.close();}
                catch (Throwable t){t.printStackTrace();}
            }
        }
    }
}
