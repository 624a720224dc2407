/*
 * Drives the floating location button and checks how the map camera and the button icon respond.
 * Helpers click the button, read the icon colour from a rendered frame, push a GPS fix through the
 * shadow LocationManager and drag the gesture frame. Each helper then runs frames through
 * Idle.frames, so the activity handles the event before the test asserts. Location permissions are
 * granted after fetchMaps and before the first click.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Shadows;

import host.Idle;

/** The location button follows the device, with and without heading. */
public class LocationTest extends AppHarness {

    void clickLocationButton() {
        activity.findViewById(R.id.floatingActionButton).performClick();
        Idle.frames(activity, 700);
    }

    /** The colour at the button's centre: its icon. */
    int iconColor() {
        // getLocationInWindow gives the button's top-left corner in window coordinates. Adding
        // half its width and height picks the centre pixel of the frame bitmap, which is where the
        // icon is drawn.
        View button = activity.findViewById(R.id.floatingActionButton);
        Bitmap frame = Idle.frames(activity, 50);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        return frame.getPixel(at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2);
    }

    void moveDevice(double latitude, double longitude) {
        // Accuracy, wall time and elapsed realtime are all set so the fix is complete in the sense
        // of Location.isComplete before simulateLocation hands it to listeners.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Idle.frames(activity, 700);
    }

    void drag() {
        View frame = activity.findViewById(R.id.gesture_frame);
        long now = SystemClock.uptimeMillis();
        // The three events share one downTime, so they form a single gesture: down at (100, 200),
        // a move 80 px right and 60 px down after 50 ms, then up at that point at 100 ms.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 180, 260, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 180, 260, 0));
        Idle.frames(activity, 700);
    }

    @Test
    public void buttonCyclesModesAndFollowsTheDevice() {
        fetchMaps();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);

        clickLocationButton();
        assertEquals(MainActivity.LocationMode.Follow, activity.locationMode);
        assertEquals(accent, iconColor());
        moveDevice(35.70, 139.70);
        assertEquals(new LatLng(35.70, 139.70), map().camera.target);

        // A second click turns on heading and a third returns to Follow. The icon keeps the accent
        // colour in both following modes.
        clickLocationButton();
        assertEquals(MainActivity.LocationMode.FollowWithHeading, activity.locationMode);
        assertEquals(accent, iconColor());
        clickLocationButton();
        assertEquals(MainActivity.LocationMode.Follow, activity.locationMode);
        moveDevice(35.71, 139.71);
        assertEquals(new LatLng(35.71, 139.71), map().camera.target);

        // a drag on the map turns following off: the device no longer moves the camera
        drag();
        assertEquals(MainActivity.LocationMode.None, activity.locationMode);
        assertEquals(ContextCompat.getColor(activity, R.color.darkGray), iconColor());
        // The camera stays on the last followed fix, 35.71, 139.71, when the device moves on to
        // 35.72.
        moveDevice(35.72, 139.72);
        assertEquals(new LatLng(35.71, 139.71), map().camera.target);
    }

    @Test
    public void outOfRegionWarningIsGivenOnce() {
        fetchMaps();
        selectMap(SelectMapTest.TOKYO, "Tokyo survey");
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        clickLocationButton();
        moveDevice(35.70, 139.70);
        assertNull(snackbar());

        moveDevice(35.30, 139.50);
        assertEquals(activity.getString(R.string.out_of_region), snackbar());
        // Six seconds of frames let the snackbar time out. The next distant fix, at 35.31, 139.51,
        // brings no new snackbar, so the warning is given once rather than on each fix.
        Idle.frames(activity, 6000);
        assertNull(snackbar());
        moveDevice(35.31, 139.51);
        assertNull(snackbar());
    }
}
