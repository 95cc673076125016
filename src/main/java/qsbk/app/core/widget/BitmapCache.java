/*
 * Process-wide singleton cache of bitmaps keyed by path, using an LRU budget of one eighth of the
 * maximum heap, measured by each bitmap's byte count. Each entry holds its bitmap by soft
 * reference, so the collector can reclaim the pixels while the recorded size still counts against
 * the budget until the entry is evicted. Lookups return null for a missing path or a collected
 * bitmap.
 */
package qsbk.app.core.widget;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import java.lang.ref.SoftReference;

/**
 * 缓存bitmap的软引用，如果内存不够会被回收，避免OOM。
 */
public class BitmapCache {

	/**
	 * Example: a 256 MB max heap gives a 33554432-byte budget, and the per-picture limit below is
	 * 671088 bytes.
	 */
	private static int mCacheSize = (int)(Runtime.getRuntime().maxMemory() / 8);
	private static int mPicUpLimit = mCacheSize / 50;

	private static BitmapCache mInstance = null;

	private LruBitmapCache mFrameAnimationCache;

	private BitmapCache ()
	{
		mFrameAnimationCache = new LruBitmapCache();
	}

	/**
	 * holds the bitmap by soft reference, so it can be collected
	 * when memory is low.
	 */
	private class CacheEntry {
		private SoftReference<Bitmap> mBitmap;
		private int mSize;

		private CacheEntry(SoftReference<Bitmap> bitmap, int size) {
			mBitmap = bitmap;
			mSize = size;
		}

		private int getSize() {
			return mSize;
		}

		private SoftReference<Bitmap> getBitmap() {
			return mBitmap;
		}

	}

	/**
	 * LRU cache measured by the byte count of its entries.
	 */
	private class LruBitmapCache extends LruCache<String, CacheEntry> {

		private LruBitmapCache (int size)
		{
			super(size);
		}

		private LruBitmapCache ()
		{
			super(mCacheSize);
		}

		@Override
		protected int sizeOf(@NonNull String key, @NonNull CacheEntry value) {
			return value.getSize();
		}
	}
	
	public static int getPicUpLimitSize(){
		return mPicUpLimit;
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized BitmapCache instance() {
		if (mInstance == null)
			mInstance = new BitmapCache();
		return mInstance;
	}

	public void addBitmapToCache(String path, Bitmap bitmap) {
		// The size is fixed at insert time; putting the same path again replaces the old entry,
		// and a null bitmap throws here.
		mFrameAnimationCache.put(path,
				new CacheEntry(new SoftReference<>(bitmap), bitmap.getByteCount()));
	}
	
	public Bitmap getBitmapFromCache(String path) {
		CacheEntry entry = mFrameAnimationCache.get(path);
		if (entry == null || entry.getBitmap() == null)
			return null;
		// A cleared soft reference yields null here while its entry stays in the LRU and keeps
		// using budget.
		return entry.getBitmap().get();
	}
}
