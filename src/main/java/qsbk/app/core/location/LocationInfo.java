package qsbk.app.core.location;

import java.io.Serializable;

/** A location fix: coordinates, the place names, and the locator's result code. */
public class LocationInfo implements Serializable {
    /** Coordinate value meaning "no location". */
    public static final double NON_LOCATION = Double.MIN_VALUE;

    public double latitude = NON_LOCATION;
    public double longitude = NON_LOCATION;
    public String province;
    public String city;
    public String district;
    /** The locator's result code for this fix. */
    public int code;

    /** Whether this holds real coordinates. */
    public boolean isValid() {
        return latitude != NON_LOCATION && longitude != NON_LOCATION
                && !(latitude == 0 && longitude == 0)
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }
}
