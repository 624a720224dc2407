/*
 * Stand-in for the device's geocoding service, which Robolectric's device lacks (its Geocoder
 * shadow answers from a list set on each instance, and the app's services make their own): a
 * small gazetteer of places around Tokyo. Forward lookups match a place's name, within the given
 * box if any; reverse lookups give the nearest place within 2 km.
 */
package host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGazetteerGeocoder {
    /** The places: name, latitude, longitude, address line. */
    public static final List<Object[]> PLACES = new ArrayList<>();

    static {
        PLACES.add(new Object[]{"Tokyo Station", 35.681236, 139.767125, "1 Marunouchi, Chiyoda, Tokyo"});
        PLACES.add(new Object[]{"Imperial Palace", 35.685175, 139.752799, "1-1 Chiyoda, Chiyoda, Tokyo"});
        PLACES.add(new Object[]{"Shinjuku Station", 35.690921, 139.700258, "3 Shinjuku, Shinjuku, Tokyo"});
        PLACES.add(new Object[]{"Asakusa Temple", 35.714765, 139.796655, "2-3-1 Asakusa, Taito, Tokyo"});
        PLACES.add(new Object[]{"Yokohama Station", 35.465798, 139.622314, "2 Takashima, Nishi, Yokohama"});
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return getFromLocationName(name, maxResults, -90, -180, 90, 180);
    }

    /**
     * Bounds outside -90..90 and -180..180 are not rejected here, whereas Geocoder throws
     * IllegalArgumentException for them.
     */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            double lat = (Double) place[1];
            double lng = (Double) place[2];
            if (found.size() < maxResults && !name.isEmpty()
                    && ((String) place[0]).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
                    && lat >= lowerLeftLatitude && lat <= upperRightLatitude
                    && lng >= lowerLeftLongitude && lng <= upperRightLongitude) {
                found.add(address(place));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("latitude or longitude out of range");
        }
        Object[] nearest = null;
        float best = 2000;
        float[] distance = new float[1];
        for (Object[] place : PLACES) {
            Location.distanceBetween(latitude, longitude, (Double) place[1], (Double) place[2], distance);
            if (distance[0] <= best) {
                best = distance[0];
                nearest = place;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) found.add(address(nearest));
        return found;
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName((String) place[0]);
        address.setLatitude((Double) place[1]);
        address.setLongitude((Double) place[2]);
        address.setAddressLine(0, (String) place[3]);
        return address;
    }
}
