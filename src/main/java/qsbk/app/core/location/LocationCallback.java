/*
 * Receives one location result; a failure arrives as locationType -1, zero coordinates and null
 * place names.
 */
package qsbk.app.core.location;

/**
 * callback from {@link LocationProvider#getLocation(LocationCallback)}
 * 
 * 
 */
public interface LocationCallback {
	public void onLocation(int locationType, double lat, double lon,
			 String province, String district, String city);
}
