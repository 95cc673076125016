package qsbk.app.core.location;

/**
 * location manager
 * <p>
 * use {@link #getLocation(LocationCallback)} to get current location
 */
public interface LocationProvider {
	/**
	 * request a location update
	 * 
	 * @param callback
	 * @return the result of the location request
	 */
	public int getLocation(LocationCallback callback);

	/**
	 * reinit location client
	 */
	public void reinit();

	/**
	 * remove location callback
	 * 
	 * @param callback
	 * @return true if remove success
	 */
	public boolean remove(LocationCallback callback);

	/**
	 * stop using location
	 */
	public void stop();
}
