/*
 * Maps image path strings to Uris and answers whether an image is held in Fresco's bitmap memory
 * cache or main disk cache; it also scales bitmaps down to fit a box. String lookups go through
 * get, which stores parseUri results in a bounded static map. The exception is
 * getDiskCacheFile(String), which parses the string directly. The Uri overloads skip that map and
 * query the pipeline with the Uri as given.
 */
package qsbk.app.feed.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.core.util.AppHelper;

public class ImageCache {

	private static final String FILE_SCHEMA = "file://";
	private static final int MAX_CACHE_SIZE = 100;

	/**
	 * Insertion-ordered because accessOrder is left false, so when a 101st path is stored the
	 * earliest inserted one is dropped, however recently it was read.
	 */
	private static final Map<String, Uri> sCacheUris = new LinkedHashMap<String, Uri>(MAX_CACHE_SIZE + 1) {
		@Override
		public boolean removeEldestEntry(Map.Entry entry) {
			return size() > MAX_CACHE_SIZE;
		}
	};

	public static Uri get(String path) {
		Uri uri = sCacheUris.get(path);
		if (uri == null) {
			uri = parseUri(path);
			sCacheUris.put(path, uri);
		}
		return uri;
	}

	public static File getDiskCacheFile(String path) {
		try {
			return getDiskCacheFile(Uri.parse(path));
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isInMemoryCache(String path) {
		try {
			Uri uri = get(path);
			return Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
		} catch (Throwable e) {
			return false;
		}
	}

	public static Uri parseUri(String path) {
		if (TextUtils.isEmpty(path)) {
			return Uri.EMPTY;
		}

		if (path.startsWith(FILE_SCHEMA)) {
			Uri uri = Uri.parse(path);
			File file = new File(uri.getPath());
			if (!file.exists()) {
				file = new File(uri.getEncodedPath());
			}

			return UriUtil.getUriForFile(file);
		} else {
			return Uri.parse(path);
		}
	}

	/**
	 * 将图片等比缩小到指定宽高以内
	 *
	 * @param src           源图片
	 * @param width         要缩放到的宽
	 * @param height        要缩放到的高
	 * @param recycle       是否回收原图
	 * @return 缩放后的图片，无需缩放或内存不足时返回原图
	 */
	public static Bitmap scaleBitmapIfNecessary(Bitmap src, int width, int height, boolean recycle) {
		int bitmapWidth = src.getWidth();
		int bitmapHeight = src.getHeight();
		if (bitmapWidth <= width && bitmapHeight <= height) {
			return src;
		}

		// One factor for both axes keeps the aspect ratio: a 2000x1000 source fitted into
		// 1000x1000 gives min(0.5, 1.0) = 0.5, so the result is 1000x500.
		float scale = Math.min((float) width / bitmapWidth,
				(float) height / bitmapHeight);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap dest = src;
		try {
			dest = Bitmap.createBitmap(src, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			return dest;
		} catch (OutOfMemoryError e) {
			return src;
		} finally {
			// Recycles the source only when a distinct bitmap was produced; after an
			// OutOfMemoryError dest is still src, so the source that is returned stays usable.
			if (recycle && dest != null && src != dest && !src.isRecycled()) {
				src.recycle();
			}
		}
	}

	public static File getDiskCacheFile(Uri uri) {
		if (uri == null) {
			return null;
		}

		ImageRequest imageRequest = ImageRequest.fromUri(uri);
		// The key is built by DefaultCacheKeyFactory for the request's Uri; if the main disk cache
		// has no resource for it, or the resource is not file-backed, the result is null.
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest,
				AppHelper.getInstance().getAppContext());
		BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
		return resource != null && resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
	}

	public static boolean isInMemoryCache(Uri uri) {
		try {
			return Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
		} catch (Throwable e) {
			return false;
		}
	}
}
