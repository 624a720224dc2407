/*
 * Looks up coordinates for an address string from the intent by forward geocoding, and reports
 * through the intent's ResultReceiver. When a LatLngBounds extra is present, the search is limited
 * to that rectangle; otherwise it is unrestricted. Success sends code 0 with the whole Address
 * parcelled under the result key. Every failure sends code 1 with a message string under that same
 * key, so the receiver must check the code before reading the value as a string or as an Address.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchLocationIntentService extends IntentService {

    /**
     * Assigned on every onHandleIntent call; both send helpers read it.
     */
    private ResultReceiver resultReceiver;

    public FetchLocationIntentService() {
        super ("FetchLocationIS");
    }

    private void sendMessage(int resultCode, String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("jp.or.velranor.jisoumaps.tokyo.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    private void sendAddress(int resultCode, Address address) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("jp.or.velranor.jisoumaps.tokyo.RESULT_DATA_KEY", address);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        resultReceiver = intent.getParcelableExtra("jp.or.velranor.jisoumaps.tokyo.RECEIVER");
        if (resultReceiver == null) {
            return;
        }

        final String strAddress = intent.getStringExtra("jp.or.velranor.jisoumaps.tokyo.ADDRESS_DATA_EXTRA");
        // Only a missing extra is rejected here; any string that is present, including an empty
        // one, goes on to the geocoder.
        if (strAddress == null) {
            final String errorMessage = getString(R.string.no_address_provided);
            sendMessage(1, errorMessage);
            return;
        }

        // Optional; a null value selects the unbounded lookup below.
        final LatLngBounds bounds = intent.getParcelableExtra("jp.or.velranor.jisoumaps.tokyo.BOUNDS_DATA_EXTRA");

        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        String errorMessage = "";

        // Addresses found using the Geocoder.
        List<Address> addresses = null;
        try {
            if (bounds != null) {
                // The bounds are passed as lower-left latitude and longitude, then upper-right
                // latitude and longitude, the order this getFromLocationName overload expects.
                addresses = geocoder.getFromLocationName(strAddress, 1, bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
            }
            else {
                addresses = geocoder.getFromLocationName(strAddress, 1);
            }
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
        } catch (IllegalArgumentException illegalArgumentException) {
            // IllegalArgumentException is reported with its own message, separate from the
            // no-result case.
            errorMessage = getString(R.string.invalid_address_used);
        }

        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_location_data_found);
            }
            sendMessage(1, errorMessage);
        }
        else {
            final Address address = addresses.get(0);
            // A match that lacks either coordinate cannot be used as a location, so it is reported
            // as a failure with the no-location-data message.
            if (address.hasLatitude() && address.hasLongitude()) {
                sendAddress(0, address);
            }
            else {
                if (errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.no_location_data_found);
                }
                sendMessage(1, errorMessage);
            }
        }
    }
}
