/*
 * Turns a Location passed in the intent into address text by reverse geocoding, and reports back
 * through the ResultReceiver carried in the same intent. Each request runs on the IntentService
 * worker thread. onHandleIntent stores the receiver in a field that sendResult reads, so
 * sendResult may only run after that assignment. Code 0 carries the address lines joined by the
 * line separator; code 1 carries an error message.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Set at the start of each onHandleIntent call and null before the first one.
     */
    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super ("FetchAddressIS");
    }

    private void sendResult(int resultCode, String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("jp.or.velranor.jisoumaps.tokyo.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        resultReceiver = intent.getParcelableExtra("jp.or.velranor.jisoumaps.tokyo.RECEIVER");
        // Without a receiver there is nowhere to report, so the request is dropped with no result.
        if (resultReceiver == null) {
            return;
        }

        final Location location = intent.getParcelableExtra("jp.or.velranor.jisoumaps.tokyo.LOCATION_DATA_EXTRA");
        if (location == null) {
            final String errorMessage = getString(R.string.no_location_data_provided);
            sendResult(1, errorMessage);
            return;
        }

        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        String errorMessage = "";

        // Addresses found using the Geocoder.
        List<Address> addresses = null;
        try {
            // Asks for at most one result for the point.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
        }

        // An error text from a caught exception takes precedence; if the call simply returned
        // nothing, the no-address message is used instead.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
            }
            sendResult(1, errorMessage);
        }
        else {
            final Address address = addresses.get(0);

            final ArrayList<String> addressFragments = new ArrayList<String>();
            // getMaxAddressLineIndex returns the last index, so the loop bound is inclusive. It
            // returns -1 when there are no lines, which yields an empty string sent with code 0.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            sendResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }
}
