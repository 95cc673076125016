// Stand-in for SVGAPlayer's decoded animation (not served by any registry). Reads the SVGA 2 file
// format (a zlib-compressed protobuf movie: view box, fps, frame count, PNG images and, per sprite,
// each frame's alpha, layout and transform) and draws a frame of its bitmap sprites; vector shapes,
// masks and audio are not drawn or played.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class SVGAVideoEntity {
    float viewBoxWidth;
    float viewBoxHeight;
    int fps = 20;
    int frames;
    private final Map<String, Bitmap> images = new HashMap<>();
    private final List<Sprite> sprites = new ArrayList<>();

    private static class Sprite {
        String imageKey;
        final List<Frame> frames = new ArrayList<>();
    }

    private static class Frame {
        float alpha;
        final RectF layout = new RectF();
        Matrix transform;
    }

    SVGAVideoEntity(byte[] file) throws IOException {
        // Files that start with "PK" are SVGA 1.x zip archives. This stub rejects them with an
        // IOException, so decodeFromAssets() reports onError() for them. The real SVGAPlayer
        // parser unzips and reads that older format.
        if (file.length > 1 && file[0] == 'P' && file[1] == 'K') {
            throw new IOException("SVGA 1.x (zip) files are not supported");
        }
        Reader movie = new Reader(inflate(file));
        while (movie.hasMore()) {
            int tag = movie.tag();
            switch (tag >>> 3) {
                case 2:
                    readParams(movie.message());
                    break;
                case 3:
                    readImage(movie.message());
                    break;
                case 4:
                    sprites.add(readSprite(movie.message()));
                    break;
                default:
                    movie.skip(tag);
                    break;
            }
        }
        if (frames <= 0 || fps <= 0) {
            throw new IOException("Not an SVGA movie");
        }
    }

    private void readParams(Reader r) throws IOException {
        while (r.hasMore()) {
            int tag = r.tag();
            switch (tag >>> 3) {
                case 1: viewBoxWidth = r.float32(); break;
                case 2: viewBoxHeight = r.float32(); break;
                case 3: fps = (int) r.varint(); break;
                case 4: frames = (int) r.varint(); break;
                default: r.skip(tag); break;
            }
        }
    }

    private void readImage(Reader r) throws IOException {
        String key = null;
        byte[] data = null;
        while (r.hasMore()) {
            int tag = r.tag();
            switch (tag >>> 3) {
                case 1: key = new String(r.bytes(), "UTF-8"); break;
                case 2: data = r.bytes(); break;
                default: r.skip(tag); break;
            }
        }
        if (key != null && data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                images.put(key, bitmap);
            }
        }
    }

    private static Sprite readSprite(Reader r) throws IOException {
        Sprite sprite = new Sprite();
        while (r.hasMore()) {
            int tag = r.tag();
            switch (tag >>> 3) {
                case 1: sprite.imageKey = new String(r.bytes(), "UTF-8"); break;
                case 2: sprite.frames.add(readFrame(r.message())); break;
                default: r.skip(tag); break;
            }
        }
        return sprite;
    }

    private static Frame readFrame(Reader r) throws IOException {
        Frame frame = new Frame();
        while (r.hasMore()) {
            int tag = r.tag();
            switch (tag >>> 3) {
                case 1:
                    frame.alpha = r.float32();
                    break;
                case 2: {
                    Reader layout = r.message();
                    float x = 0, y = 0, w = 0, h = 0;
                    while (layout.hasMore()) {
                        int t = layout.tag();
                        switch (t >>> 3) {
                            case 1: x = layout.float32(); break;
                            case 2: y = layout.float32(); break;
                            case 3: w = layout.float32(); break;
                            case 4: h = layout.float32(); break;
                            default: layout.skip(t); break;
                        }
                    }
                    frame.layout.set(x, y, x + w, y + h);
                    break;
                }
                case 3: {
                    Reader transform = r.message();
                    float[] v = new float[6];
                    while (transform.hasMore()) {
                        int t = transform.tag();
                        int field = t >>> 3;
                        if (field >= 1 && field <= 6) {
                            v[field - 1] = transform.float32();
                        } else {
                            transform.skip(t);
                        }
                    }
                    frame.transform = new Matrix();
                    frame.transform.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
                    break;
                }
                default:
                    r.skip(tag);
                    break;
            }
        }
        return frame;
    }

    /** Draws frame `index` into `bounds`, the view box scaled to fit and centred. */
    void drawFrame(Canvas canvas, int index, Rect bounds, Paint paint) {
        if (viewBoxWidth <= 0 || viewBoxHeight <= 0 || bounds.isEmpty()) {
            return;
        }
        // This stub always scales the view box to fit inside the bounds and centres it, whatever
        // the ImageView's scale type is. The real SVGAPlayer drawer follows the scale type. For
        // example, a 100×50 view box in 300×300 bounds gets scale = min(3, 6) = 3 and a vertical
        // offset of (300 − 150) / 2 = 75.
        float scale = Math.min(bounds.width() / viewBoxWidth, bounds.height() / viewBoxHeight);
        int baseAlpha = paint.getAlpha();
        int saved = canvas.save();
        canvas.translate(bounds.left + (bounds.width() - viewBoxWidth * scale) / 2f,
                bounds.top + (bounds.height() - viewBoxHeight * scale) / 2f);
        canvas.scale(scale, scale);
        for (Sprite sprite : sprites) {
            Bitmap bitmap = sprite.imageKey == null ? null : images.get(sprite.imageKey);
            if (bitmap == null || index < 0 || index >= sprite.frames.size()) {
                continue;
            }
            Frame frame = sprite.frames.get(index);
            if (frame.alpha <= 0f || frame.layout.isEmpty()) {
                continue;
            }
            int spriteSaved = canvas.save();
            if (frame.transform != null) {
                canvas.concat(frame.transform);
            }
            paint.setAlpha(Math.round(baseAlpha * Math.min(1f, frame.alpha)));
            canvas.drawBitmap(bitmap, null, frame.layout, paint);
            canvas.restoreToCount(spriteSaved);
        }
        canvas.restoreToCount(saved);
        paint.setAlpha(baseAlpha);
    }

    private static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("Truncated SVGA data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("Not SVGA data", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** Reads protobuf wire format from a byte range. */
    private static class Reader {
        private final byte[] buf;
        private int pos;
        private final int end;

        Reader(byte[] buf) {
            this(buf, 0, buf.length);
        }

        Reader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        int tag() throws IOException {
            return (int) varint();
        }

        long varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("Truncated SVGA data");
                }
                byte b = buf[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("Bad SVGA data");
        }

        float float32() throws IOException {
            need(4);
            int bits = (buf[pos] & 0xFF) | (buf[pos + 1] & 0xFF) << 8 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 3] & 0xFF) << 24;
            pos += 4;
            return Float.intBitsToFloat(bits);
        }

        byte[] bytes() throws IOException {
            int length = (int) varint();
            need(length);
            byte[] out = new byte[length];
            System.arraycopy(buf, pos, out, 0, length);
            pos += length;
            return out;
        }

        Reader message() throws IOException {
            int length = (int) varint();
            need(length);
            Reader r = new Reader(buf, pos, pos + length);
            pos += length;
            return r;
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0: varint(); break;
                case 1: need(8); pos += 8; break;
                case 2: int length = (int) varint(); need(length); pos += length; break;
                case 5: need(4); pos += 4; break;
                default: throw new IOException("Bad SVGA data");
            }
        }

        private void need(int n) throws IOException {
            if (n < 0 || pos + n > end) {
                throw new IOException("Truncated SVGA data");
            }
        }
    }
}
