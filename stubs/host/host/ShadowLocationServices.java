/*
 * Stand-in for Google Play services' location: the settings check succeeds, and the fused
 * location client passes the device's locations (Robolectric's LocationManager, GPS provider)
 * to the app's LocationCallback until its updates are removed.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    public static SettingsClient getSettingsClient(Activity activity) {
        return MapRenderer.proxy(SettingsClient.class, (name, args) -> name.equals("checkLocationSettings")
                ? Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                : null);
    }

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        return MapRenderer.proxy(FusedLocationProviderClient.class, (name, args) -> {
            switch (name) {
                case "requestLocationUpdates":
                    LocationCallback callback = (LocationCallback) args[1];
                    LocationListener listener = location -> callback.onLocationResult(
                            LocationResult.create(Collections.singletonList(location)));
                    // A callback asked again replaces its earlier request, as the real client does.
                    LocationListener earlier = listeners.put(callback, listener);
                    if (earlier != null) locationManager.removeUpdates(earlier);
                    // The LocationRequest in args[0] is ignored here: updates come only from the
                    // GPS provider with no minimum time or distance, while Play services' fused
                    // client follows the request's interval and priority.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, (Looper) args[2]);
                    return Tasks.forResult(null);
                case "removeLocationUpdates":
                    LocationListener removed = listeners.remove(args[0]);
                    if (removed != null) locationManager.removeUpdates(removed);
                    return Tasks.forResult(null);
                case "getLastLocation":
                    return Tasks.<Location>forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                // Other methods handled here get null, where Play services' client returns a Task.
                default:
                    return null;
            }
        });
    }
}
