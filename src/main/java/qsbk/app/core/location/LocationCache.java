/*
 * Keeps one shared last location with its store time, and returns it only while it is no older
 * than the caller's allowed age.
 */
package qsbk.app.core.location;

public class LocationCache {
	private LocationInfo mLastCacheLocation;
	private long mLastTime;

	private LocationCache() {
	}

	private static LocationCache mInstance;

	public final static synchronized LocationCache getInstance() {
		if (mInstance == null) {
			mInstance = new LocationCache();
		}
		return mInstance;
	}

	public LocationInfo getLocation(long validTime) {
		// Example: stored at 1000 ms and read at 6000 ms with validTime 5000 gives 5000 <= 5000,
		// so the cached value is returned.
		if (System.currentTimeMillis() - mLastTime <= validTime) {
			return mLastCacheLocation;
		}
		return null;
	}

	public void setLocation(LocationInfo location) {
		this.mLastCacheLocation = location;
		mLastTime = System.currentTimeMillis();
	}
}
