/*
 * Groups small static helpers that share no state. They empty a cache directory, turn a key into
 * an MD5 hex name, make a millisecond timestamp name, and clip a view to a rounded outline.
 */
package qsbk.app.live.util;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    /**
     * Deletes only the direct children of the directory. File.delete fails on a subdirectory that
     * still holds files, so such a subdirectory stays, and failures are ignored. listFiles returns
     * null when the path is not a directory, which the null check covers.
     */
    public static void clearCacheFile(String cacheDir) {
        File dirs = new File(cacheDir);
        if (!dirs.exists())
            return;
        File[] files = dirs.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public static String getFileName(String key) {
        if (TextUtils.isEmpty(key))
            return key;
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("MD5");

            mDigest.update(key.getBytes());

            byte[] hash = mDigest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Bytes below 0x10 give a single hex digit (0x0a becomes "a"), so a name runs from
                // 16 to 32 characters.
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so any failure falls back to the raw key as the name.
        return key;
    }

    public static String getSaveFileName() {
        Date date = new Date();
        // The pattern yields 17 digits down to the millisecond, so two calls in the same
        // millisecond return the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(date);
    }

    @TargetApi(21)
    public static void setCornerAfterLollipop(View view, final int radius) {
        if (Build.VERSION.SDK_INT >= 21 && view != null && radius > 0) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    final Rect rect = new Rect();
                    view.getDrawingRect(rect);
                    int offset = 0;
                    final Rect bounds = new Rect(offset, offset, rect.right - rect.left - offset, rect.bottom - rect.top - offset);
                    // The radius is capped at half the shorter side. A 100x40 view with radius 30
                    // gets min(50, 20, 30) = 20, which is a pill shape.
                    outline.setRoundRect(bounds, Math.min(Math.min(bounds.width() / 2, bounds.height() / 2), radius));
                }
            });
            view.setClipToOutline(true);
        }
    }
}
