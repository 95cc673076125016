// Stand-in for SVGAPlayer's parser (not served by any registry): decodes an SVGA file from the
// app's assets off the main thread and answers on the main thread, with the animation or with
// onError() when the file is missing or can't be read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SVGAParser {
    public static final Companion Companion = new Companion();

    public static class Companion {
        private SVGAParser mShared;

        public synchronized SVGAParser shareParser() {
            if (mShared == null) {
                mShared = new SVGAParser();
            }
            return mShared;
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private Context mContext;

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        final Context context = mContext;
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread in this stub, while the real SVGAPlayer parser runs
        // decoding on a shared executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                if (context != null) {
                    try (InputStream in = context.getAssets().open(name)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        entity = new SVGAVideoEntity(out.toByteArray());
                    } catch (Exception e) {
                        entity = null;
                    }
                }
                final SVGAVideoEntity result = entity;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "SVGAParser").start();
    }
}
