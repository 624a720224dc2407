/*
 * Shows a Google map in a child SupportMapFragment and drives it from a map description held in
 * mapData. applyMapSettings either picks a built-in map type or, for any other type name, adds
 * tile overlays; it then records the camera state, pulls the camera back toward the nearest data
 * region, and refreshes the licence text and legend in MainActivity. A long press or a drag places
 * one shared marker. Its title is set at once, while an address lookup and a Volley elevation
 * request fill its snippet and tag later through ResultReceivers and callbacks. Location fixes and
 * compass sensors re-centre and rotate the camera, with the rotating and cameraMoving flags
 * keeping sensor animations from overlapping other camera moves. Map type name, zoom and target
 * persist in SharedPreferences and in the instance-state bundle, and onCreateView builds the
 * clients, receivers and sensors that later calls rely on.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.map.MapInfo;
import app.map.Region;
import app.map.Size;
import app.map.ZoomedTileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cielyang.android.clearableedittext.ClearableTextInputEditText;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Public and assigned from outside; while it is null, most methods here return early and
     * applyMapSettings only clears the map.
     */
    public MapInfo mapData;
    /**
     * Last position reported by the location callback; null until the first fix and reset once
     * location updates are removed. Sensor rotation uses it as the camera target.
     */
    private LatLng lastLatLng;
    /**
     * Working camera state that each animation copies, changing only target or bearing, so zoom
     * and tilt carry over; it is refreshed when the camera goes idle or a move is cancelled.
     */
    private CameraPosition cameraPosition;
    public boolean mapReady = false;
    /**
     * These four values are what savePreferences and onSaveInstanceState store; saveMapState
     * refreshes them from the live camera.
     */
    private String mapTypeName = "standard";
    private float zoomLevel = 0.0f;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private GoogleMap googleMap;
    /**
     * Starts null so the first updateLegendUrl call always differs from it and reaches the
     * activity.
     */
    private String currentLegendUrl;
    /**
     * The single marker shared by both result receivers, the info window adapter, the elevation
     * callback and setMarkerAt; null when no pin is placed.
     */
    private Marker marker;
    private View fragmentView;
    /**
     * Overlays added for non-built-in map types, kept so their tile caches can be cleared before
     * new settings are applied.
     */
    private ArrayList<TileOverlay> tileOverlays = new ArrayList<>();
    private SupportMapFragment mapFragment;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    /**
     * Set true by startLocationUpdates and cleared when removal completes or the settings cannot
     * be changed; stopLocationUpdates does nothing while it is false.
     */
    private Boolean locationRequested = false;
    private AddressResultReceiver addressReceiver;
    private GeocodeResultReceiver geocodeReceiver;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Latest readings from each sensor; a rotation is computed only once both are non-null.
     */
    private float[] accelerometerValues;
    private float[] magnetometerValues;
    /**
     * True from camera move start until idle or cancel; while true, sensor events start no
     * rotation.
     */
    boolean cameraMoving = false;
    /**
     * Starts false and is not set anywhere in this class, so the boundary and edge-move polylines
     * it gates are not drawn.
     */
    private boolean showBoundaries = false;
    /**
     * True while a sensor-driven bearing animation runs, so later sensor events are skipped until
     * it finishes or is cancelled.
     */
    private boolean rotating = false;

    /**
     * Order matters: onLocationPermissionResult compares the returned permission array to this one
     * with Arrays.equals, which checks element order.
     */
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Keeps the out-of-region error to one showing; applyMapSettings resets it for built-in map
     * types, and startLocationUpdates resets it too.
     */
    private Boolean boundsWarned = false;

    private void drawBoundaries(MapInfo map) {
        // For each region, adds one polyline of five points built from the region's four values,
        // with the last point equal to the first so the outline closes.
        if (map == null) return;
        // draw boundaries
        for (Region region : map.regions) {
            googleMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(region.north, region.west), new LatLng(region.north, region.south), new LatLng(region.east, region.south), new LatLng(region.east, region.west), new LatLng(region.north, region.west))
                    .width(9999));
        }
    }

    private void onLocationPicked(final LatLng location) {
        // Starts two independent async lookups whose results both land on the shared marker: the
        // address through addressReceiver and the elevation through updateMarkerInfo, in whichever
        // order they arrive.
        startAddressService(location);
        fetchElevation(location);
    }

    private String formatCoordinates(LatLng location) {
        // String.format here uses the default locale, so the decimal separator follows it;
        // LatLng(35.6852951, 139.7537384) gives "35.685295, 139.753738".
        return String.format("%.6f", location.latitude) + ", " + String.format("%.6f", location.longitude);
    }

    private String formatLatLngLabel(LatLng location) {
        String latlabel = getString(R.string.lat_label_n);
        // The hemisphere label is chosen by sign and zero counts as north or east; the number
        // keeps its sign, so latitude -33.5 gives the south label followed by "-33.500000".
        if (location.latitude < 0.0)
            latlabel = getString(R.string.lat_label_s);
        String lnglabel = getString(R.string.lng_label_e);
        if (location.longitude < 0.0)
            lnglabel = getString(R.string.lng_label_w);

        String coordinateString = latlabel + String.format("%.6f", location.latitude) + "\n" + lnglabel + String.format("%.6f", location.longitude);

        return coordinateString;
    }

    /**
     * Receives the reverse-geocoding result for the intent built in startAddressService; the
     * Handler passed in onCreateView runs it on the thread that created it.
     */
    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The info window is hidden before its text changes and shown again at the end, so the
            // redrawn window picks up the new title and snippet.
            marker.hideInfoWindow();

            // Reads the position from the marker as it is when the result arrives, not from the
            // location that was sent.
            LatLng location = marker.getPosition();
            String locationLabel = formatLatLngLabel(location);
            String resultString = resultData.getString("jp.or.velranor.jisoumaps.tokyo.RESULT_DATA_KEY");

            marker.setTitle(locationLabel);
            marker.setSnippet(resultString);

            // A non-zero result code counts as failure, and the snippet set just above is replaced
            // by the fixed no-address text.
            if (resultCode != 0) {
                marker.setSnippet(getString(R.string.no_address_found));
            }

            String coordintes = formatCoordinates(location);
            // Casts to MainActivity, so the host activity must be that class; the coordinate text
            // is pushed into its search field.
            MainActivity activity = (MainActivity) getActivity();
            activity.setSearchText(coordintes);
            marker.showInfoWindow();
        }
    }

    /**
     * Receives the forward-geocoding result for a typed place name: code 0 carries an Address
     * parcelable, and any other code carries a message string.
     */
    private class GeocodeResultReceiver extends ResultReceiver {
        GeocodeResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Runs before the result code is checked, so a failed search also clears the previous
            // pin.
            if (marker != null) {
                removeMarker();
            }

            if (resultCode == 0) {
                MainActivity activity = (MainActivity) getActivity();
                activity.setLocationMode(MainActivity.LocationMode.None);
                Address address = resultData.getParcelable("jp.or.velranor.jisoumaps.tokyo.RESULT_DATA_KEY");
                ArrayList<String> addressFragments = new ArrayList<String>();
                // The loop is inclusive because getMaxAddressLineIndex returns the last valid
                // index; an address with no lines returns -1 and adds nothing.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                // Address lines are joined with the platform line separator, so a two-line address
                // becomes a two-line snippet.
                String resultString = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                Double lat = address.getLatitude();
                Double lon = address.getLongitude();
                LatLng location = new LatLng(lat, lon);
                String locationLabel = formatLatLngLabel(location);
                // The snippet comes from the geocoder here, so no address service is started; only
                // the elevation is fetched.
                marker = googleMap.addMarker(new MarkerOptions().position(location).title(locationLabel).draggable(true));
                marker.setSnippet(resultString);
                fetchElevation(location);
                cameraPosition = CameraPosition.builder(cameraPosition).target(location).build();
                // The info window opens only when the 1000 ms animation finishes; if the animation
                // is cancelled, for example by a gesture, the window stays closed.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        marker.showInfoWindow();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                MainActivity activity = (MainActivity) getActivity();
                // A failed search shows the returned message for 5000 ms and places no marker.
                activity.showSnackbar(resultData.getString("jp.or.velranor.jisoumaps.tokyo.RESULT_DATA_KEY"), 5000);
            }
        }
    }

    /**
     * One inflated view is reused for every marker. getInfoWindow returns null so the map keeps
     * its default frame and uses getInfoContents for the body.
     */
    private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View view;

        public MarkerInfoWindowAdapter(Activity activity) {
            this.view = activity.getLayoutInflater().inflate(R.layout.marker_info_window2, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // The width is half of the fragment's view width, so a 1080 px wide fragment gives 540
            // px of content.
            view.setLayoutParams(new LinearLayout.LayoutParams(fragmentView.getWidth() / 2, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView titleUi = view.findViewById(R.id.marker_infowindow_title);
            titleUi.setText(marker.getTitle());

            TextView snippetUi = view.findViewById(R.id.marker_infowindow_snippet);
            snippetUi.setText(getText(R.string.infowindow_address_title) + " " + marker.getSnippet());
            // The tag is the ElevationInfo set by updateMarkerInfo; it is null until the elevation
            // response arrives and is reset to null by setMarkerAt, in which case the label is
            // left empty.
            if (marker.getTag() != null) {
                // Double.toString output plus a unit suffix, so an elevation of 40.5 shows as
                // "40.5m".
                String elevationString = ((ElevationInfo) marker.getTag()).elevation.toString();
                elevationString += "m";
                TextView elevationUi = view.findViewById(R.id.marker_infowindow_elevation);
                elevationUi.setText(getText(R.string.infowindow_elevation_title) + " " + elevationString);
            } else {
                ((TextView) view.findViewById(R.id.marker_infowindow_elevation)).setText(getText(R.string.infowindow_elevation_title) + " ");
            }

            return view;
        }
    }

    /**
     * Builds a bottom sheet with three actions, shows it, and then attaches listeners; each action
     * that completes dismisses the sheet.
     */
    private void showMarkerSheet(final Marker marker) {
        final BottomSheetDialog dialog = new BottomSheetDialog(MapFragment.this.getActivity());
        final View modalbottomsheet = MapFragment.this.getActivity().getLayoutInflater().inflate(R.layout.action_bottomsheet_content, null);
        TextView toGoogleMaps = modalbottomsheet.findViewById(R.id.action_bottom_sheet_open_in_google_maps);
        TextView copy = modalbottomsheet.findViewById(R.id.action_bottom_sheet_copy_information);
        TextView clear = modalbottomsheet.findViewById(R.id.action_bottom_sheet_clear);
        dialog.setContentView(modalbottomsheet);
        dialog.show();

        toGoogleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query uses the raw double coordinates; the VIEW intent goes to whatever app
                // handles this URL.
                String mapurl = "https://www.google.com/maps/search/?api=1&query=" + marker.getPosition().latitude + "," + marker.getPosition().longitude;
                Uri gmmIntentUri = Uri.parse(mapurl);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                MapFragment.this.startActivity(mapIntent);
                dialog.dismiss();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // If there is no clipboard service, nothing is copied and the sheet stays open.
                if (clipboard == null) return;
                // Stays empty while the marker has no elevation tag, so the copied text ends with
                // the elevation heading and a space.
                String elevationString = "";
                if (marker.getTag() != null) {
                    elevationString += ((ElevationInfo) marker.getTag()).elevation.toString();
                    elevationString += "m";
                }
                ClipData clip = ClipData.newPlainText("infoWindowText",
                        getString(R.string.infowindow_coordinate_title) + " " + marker.getTitle() + "\n" +
                                getString(R.string.infowindow_address_title) + " " + marker.getSnippet() + "\n" +
                                getString(R.string.infowindow_elevation_title) + " " + elevationString);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
                dialog.dismiss();
                Snackbar.make(getActivity().findViewById(android.R.id.content), getText(R.string.copied), Snackbar.LENGTH_LONG)
                        .setAction(getText(R.string.ok), null).show();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the search text; the marker remains on the map.
                ClearableTextInputEditText searchTextInputEditText = getActivity().findViewById(R.id.searchTextInputEditText);
                searchTextInputEditText.setText("");
                dialog.dismiss();
            }
        });
    }

    /**
     * A negative side value means the view is not anchored to that side; a non-negative one
     * anchors it to that parent edge and becomes the margin there. For example, (-1, -1, 16, 48)
     * pins the view to the right and bottom with margins of 16 and 48.
     */
    private void moveView(View view, float left, float top, float right, float bottom, boolean centerHorizontal, boolean centerVertical) {
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (left >= 0) {
                // Start and left (and below, end and right) rules are both added, so the anchoring
                // holds in both right-to-left and left-to-right layouts.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if (top >= 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (right >= 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if (bottom >= 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            if (centerHorizontal)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            if (centerVertical)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
            view.setLayoutParams(layoutParams);

        } catch (Exception e) {
            // A layout failure is printed and the view keeps its old parameters instead of
            // crashing the fragment.
            e.printStackTrace();
        }
    }

    private void moveZoomControls() {
        // Returns quietly if the map's view does not exist yet, which is why onMapLoaded calls
        // this again.
        View mapview = mapFragment.getView();
        if (mapview == null) return;
        Resources r = getResources();
        float right = r.getDimension(R.dimen.zoom_control_right);
        float bottom = r.getDimension(R.dimen.zoom_control_bottom);
        float top = -1;

        MainActivity activity = (MainActivity) getActivity();
        int searchBarHeight = activity.getSearchBarHeight();
        int buttons_top = getActivity().findViewById(R.id.floatingActionButton).getTop();
        // This is the extra lift needed for the panel area: coordinator height minus the button's
        // top minus the search bar. For example, 2000 - 1700 - 150 = 150 px, added to the zoom
        // control's bottom margin. Negative results are clamped to 0.
        int dlg_top = getActivity().findViewById(R.id.coordinatorlayout).getHeight() - buttons_top - searchBarHeight;
        if (dlg_top < 0) dlg_top = 0;

        // The zoom controls are found by the view tag inside the map's own hierarchy; if no view
        // has that tag, nothing moves.
        View googleMapZoomInButton = mapview.findViewWithTag("GoogleMapZoomInButton");

        if (googleMapZoomInButton != null) {
            View googleMapZoomInButtonParent = (View) googleMapZoomInButton.getParent();
            if (googleMapZoomInButtonParent != null) {
                // Moves the container of the zoom buttons, not the button itself, anchoring it
                // only at the right and bottom.
                moveView(googleMapZoomInButtonParent, -1, -1, right, bottom + dlg_top, false, false);
            }
        }
    }

    /**
     * Projects p onto each of the four edges r2-r3, r1-r4, r1-r2 and r4-r3 and keeps the nearest
     * projection; on a tie the edge checked earlier wins. For the square (0,0), (10,0), (10,10),
     * (0,10) and p = (15,5), edge r2-r3 gives (10,5) at distance 5.
     */
    private Point findClosestPointOnQuad(Point p, Point r1, Point r2, Point r3, Point r4) {
        PointD ps = new PointD(p);
        PointD rs1 = new PointD(r1);
        PointD rs2 = new PointD(r2);
        PointD rs3 = new PointD(r3);
        PointD rs4 = new PointD(r4);

        // check right side of rect
        PointD min = projectOntoSegment(rs2, rs3, ps);
        // keep track of the smallest distance.
        double minDist = distance(min, ps);
        // check left side of rect
        PointD intersect = projectOntoSegment(rs1, rs4, ps);
        double dist = distance(intersect, ps);
        if (dist < minDist) {
            min = intersect;
            minDist = dist;
        }
        // check top of rect
        intersect = projectOntoSegment(rs1, rs2, ps);
        dist = distance(intersect, ps);
        if (dist < minDist) {
            min = intersect;
            minDist = dist;
        }
        // check bottom of rect
        intersect = projectOntoSegment(rs4, rs3, ps);
        dist = distance(intersect, ps);
        if (dist < minDist) {
            min = intersect;
            minDist = dist;
        }
        // Doubles are truncated to int pixels, so (10.7, 5.2) becomes (10, 5).
        Point ret = new Point((int) min.x, (int) min.y);
        return ret;
    }

    /**
     * Clamps the projection parameter b to the segment. For p1 (0,0), p2 (10,0) and p (4,3): c1 =
     * 40, c2 = 100, b = 0.4, giving (4,0). For p (-2,3), c1 = -20, so p1 is returned.
     */
    PointD projectOntoSegment(PointD p1, PointD p2, PointD p) {
        PointD v = new PointD();    // vector p2-p1
        PointD w = new PointD();    // vector p-p1
        v.x = p2.x - p1.x;
        v.y = p2.y - p1.y;
        w.x = p.x - p1.x;
        w.y = p.y - p1.y;
        // work out the dot product of v & w, where the dot product
        // is defined as:
        //     Ax * Bx + Ay * By
        // where:
        //     A = { Ax, Ay }
        //     B = { Bx, By }
        double c1 = (v.x * w.x) + (v.y * w.y);
        // work out the dot product of v with itself.
        double c2 = (v.x * v.x) + (v.y * v.y);
        // This is basically the projection of w onto v.
        double b = c1 / c2;
        // if b is <= zero then the answer is p1.
        if (b <= 0) {
            // The endpoint object itself is returned here, not a copy.
            return p1;
        }
        // if b >= 1.0 then the answer is p2.
        if (b >= 1.0) {
            return p2;
        }
        PointD ret = new PointD();
        // the point is within the line segment, so
        // the answer is p1 + (bv)
        ret.x = p1.x + (b * v.x);
        ret.y = p1.y + (b * v.y);
        return ret;
    }

    /**
     * Straight-line distance in screen pixels, used only to rank the edges by nearness.
     */
    double distance(PointD p1, PointD p2) {
        return Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    private void savePreferences() {
        // Returns without saving when the fragment is not attached to an activity.
        Context context = getActivity();
        if (context == null) return;
        // Store the last map type and position the user has used.
        SharedPreferences sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PREF_MAPTYPE_NAME", mapTypeName);
        editor.putFloat("PREF_ZOOM_LEVEL", zoomLevel);
        // Coordinates are narrowed to float, about seven significant digits, because
        // SharedPreferences has no double type.
        editor.putFloat("PREF_LATITUDE", (float) latitude);
        editor.putFloat("PREF_LONGITUDE", (float) longitude);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Picks the legend URL from mapData.legends: an "all" entry wins, then the entry for the
     * current level, which is the truncated zoom plus one (zoom 13.7 gives 14). Otherwise a level
     * below the smallest key takes that key's URL and any other level takes the largest key's, so
     * with keys 10 and 16, level 12 gets 16's URL.
     */
    private void updateLegendUrl() {
        String legendUrl = "";
        if (mapData != null && mapData.legends != null) {
            // Truncates the zoom before adding one, so zoom 13.0 and 13.9 both look up level 14.
            int intlevel = (int) googleMap.getCameraPosition().zoom + 1;
            if (mapData.legends.get("all") != null) {
                legendUrl = (String) mapData.legends.get("all");
            } else if (mapData.legends.get(String.valueOf(intlevel)) != null) {
                legendUrl = (String) mapData.legends.get(String.valueOf(intlevel));
            } else {
                // sort keys
                List<String> keys = new ArrayList<>(mapData.legends.size());
                Iterator iterator = mapData.legends.keySet().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    // Keys that are not Strings are left out of the sort.
                    if (obj.getClass() == String.class) keys.add((String) obj);
                }
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        // Every remaining key must be an integer string here, or parseInt throws
                        // NumberFormatException.
                        return Integer.parseInt(s1) - Integer.parseInt(s2);
                    }
                });

                // This needs at least one String key; with none, get(0) throws.
                int first = Integer.parseInt(keys.get(0));
                int last = Integer.parseInt(keys.get(keys.size() - 1));

                if (intlevel < first) {
                    legendUrl = (String) mapData.legends.get(String.valueOf(first));
                } else {
                    legendUrl = (String) mapData.legends.get(String.valueOf(last));
                }
            }
        }
        // currentLegendUrl starts null, so the first call always reaches the activity; after that
        // only a change of name is passed on.
        if (!legendUrl.equals(currentLegendUrl)) {
            currentLegendUrl = legendUrl;
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) return;
            activity.setLegendUrl(legendUrl);
        }
    }

    /**
     * Needs both mapData and an attached activity; it then passes the map's license text to the
     * activity and re-places the zoom buttons.
     */
    private void updateActivityState() {
        MainActivity activity = (MainActivity) getActivity();
        if (mapData == null || activity == null) return;
        activity.showPermissionMessage(mapData.license);
        moveZoomControls();
    }

    private void startAddressService(LatLng location) {
        // The service extra is a Location, so the LatLng is wrapped; the provider name only labels
        // the object.
        Location locationObj = new Location(LocationManager.GPS_PROVIDER);
        locationObj.setLatitude(location.latitude);
        locationObj.setLongitude(location.longitude);

        Intent addressIntent = new Intent(getActivity(), FetchAddressIntentService.class);
        // The result returns through addressReceiver, which writes into the current marker.
        addressIntent.putExtra("jp.or.velranor.jisoumaps.tokyo.RECEIVER", addressReceiver);
        addressIntent.putExtra("jp.or.velranor.jisoumaps.tokyo.LOCATION_DATA_EXTRA", locationObj);
        getActivity().startService(addressIntent);
    }

    private void startLocationService(String locationName) {
        // The intent is built before the null check, but nothing is sent until the map exists.
        Intent locationIntent = new Intent(getActivity(), FetchLocationIntentService.class);
        locationIntent.putExtra("jp.or.velranor.jisoumaps.tokyo.RECEIVER", geocodeReceiver);
        if (googleMap == null)
            return;
        // Bounds are attached when the map type is NONE or regions exist. getBoundsOfData narrows
        // them to the regions only when both hold, so a standard map that has regions sends world
        // bounds.
        if (mapData != null && (googleMap.getMapType() == GoogleMap.MAP_TYPE_NONE || mapData.regions != null)) {
            locationIntent.putExtra("jp.or.velranor.jisoumaps.tokyo.BOUNDS_DATA_EXTRA", getBoundsOfData());
        }
        locationIntent.putExtra("jp.or.velranor.jisoumaps.tokyo.ADDRESS_DATA_EXTRA", locationName);
        getActivity().startService(locationIntent);
    }

    /**
     * Requires googleMap to be set, since the camera is read directly from it.
     */
    private void saveMapState() {
        //
        // Keep track of the map position and state, so
        // we can store the application state when the
        // activity is destroyed for some reason.
        //
        if (mapData != null)
            mapTypeName = mapData.mapTypeName;
        zoomLevel = googleMap.getCameraPosition().zoom;
        latitude = googleMap.getCameraPosition().target.latitude;
        longitude = googleMap.getCameraPosition().target.longitude;
        savePreferences();
    }

    /**
     * Spans all longitudes and stops at 85 degrees north and south, near the limit of the map's
     * Mercator projection.
     */
    private LatLngBounds worldBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(85.0, -180.0));
        builder.include(new LatLng(-85.0, 180.0));
        return builder.build();
    }

    /**
     * Only tile maps (type NONE) with regions are checked, and the error appears once until
     * boundsWarned is reset.
     */
    private void checkBoundsAndNotify(LatLng location) {
        if (boundsWarned) return;
        if (mapData == null || googleMap == null) return;
        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NONE) return;
        if (mapData.regions == null) return;
        boolean isInBounds = false;
        for (Region region : mapData.regions) {
            // The code uses region.east and region.north as the latitude pair and region.west and
            // region.south as the longitude pair; LatLngBounds requires the first latitude not to
            // be greater than the second.
            LatLng southwest = new LatLng(region.east, region.west);
            LatLng northeast = new LatLng(region.north, region.south);
            LatLngBounds bounds = new LatLngBounds(southwest, northeast);
            boolean inside = bounds.contains(location);
            if (inside) isInBounds = true;
        }
        if (isInBounds == false) {
            boundsWarned = true;
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) return;
            activity.showOutOfRegionError();
        }
    }

    /**
     * Finds the point on the region's rectangle nearest to location by projecting all five points
     * to screen pixels and working there, then converts the result back to LatLng.
     */
    private LatLng getNearestEdgePoint(@NonNull LatLng location, @NonNull Region region) {
        double top = region.north;
        double bottom = region.east;
        double left = region.west;
        double right = region.south;

        // Two pixels' worth of degrees is taken off each side, so the returned point lies just
        // inside the region. The next idle check then finds the camera inside and stops moving it.
        // At zoom 14 the longitude inset is about 2 x 8.58e-5 = 1.72e-4 degrees.
        final double tolerance = 2.0f;
        LatLng tolerances = getTolerance();
        double lat_tolerance = tolerances.latitude;
        double lng_tolerance = tolerances.longitude;
        top -= lat_tolerance * tolerance;
        bottom += lat_tolerance * tolerance;
        left += lng_tolerance * tolerance;
        right -= lng_tolerance * tolerance;

        Projection proj = googleMap.getProjection();
        // The four screen points are passed in order around the rectangle, so consecutive pairs
        // are its edges.
        Point topLeft = proj.toScreenLocation(new LatLng(top, left));
        Point bottomLeft = proj.toScreenLocation(new LatLng(top, right));
        Point bottomRight = proj.toScreenLocation(new LatLng(bottom, right));
        Point topRight = proj.toScreenLocation(new LatLng(bottom, left));
        Point intersect = findClosestPointOnQuad(proj.toScreenLocation(location), topLeft, bottomLeft, bottomRight, topRight);
        LatLng latlng = null;
        if (intersect != null) {
            // The result comes from an integer pixel, so it can be up to a pixel off the exact
            // edge.
            latlng = proj.fromScreenLocation(intersect);
        }
        return latlng;
    }

    /**
     * When the camera target is outside every region, animates over 500 ms to the nearest inset
     * edge point among all regions. Nearness is measured by Location.distanceTo in metres.
     */
    private void moveToNearestEdge() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mapData == null || googleMap == null) return;
        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NONE) return;
        if (mapData.regions == null) return;
        // Camera moves are not corrected while the activity is in any location mode other than
        // None.
        if (activity.locationMode != MainActivity.LocationMode.None) return;
        CameraPosition camera = googleMap.getCameraPosition();
        if (camera == null) return;
        LatLng target = camera.target;

        Location sourcelocation = new Location(LocationManager.GPS_PROVIDER);
        sourcelocation.setLatitude(target.latitude);
        sourcelocation.setLongitude(target.longitude);
        float mindistance = Float.MAX_VALUE;
        LatLng params = null;
        for (Region region : mapData.regions) {
            LatLng southwest = new LatLng(region.north, region.south);
            LatLng northeast = new LatLng(region.east, region.west);
            LatLngBounds bounds = new LatLngBounds(northeast, southwest);
            boolean inside = bounds.contains(target);
            // Being inside any single region ends the method, and the camera stays where it is.
            if (inside) return;
            LatLng pos = getNearestEdgePoint(target, region);
            if (pos != null) {
                Location targetlocation = new Location(LocationManager.GPS_PROVIDER);
                targetlocation.setLatitude(pos.latitude);
                targetlocation.setLongitude(pos.longitude);
                float distance = sourcelocation.distanceTo(targetlocation);
                if (distance < mindistance) {
                    mindistance = distance;
                    params = pos;
                }
            }
        }
        if (params != null) {
            if (showBoundaries) {
                googleMap.addPolyline(new PolylineOptions()
                        .add(target, params).width(9999));
            }
            // Only the target changes; zoom and bearing come from the stored camera state.
            cameraPosition = CameraPosition.builder(cameraPosition).target(params).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
        }
    }

    private LatLngBounds getBoundsOfData() {
        //
        // Bounds of all regions of a tile map, else the whole world.
        //
        if (mapData == null || googleMap == null) return worldBounds();
        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NONE) return worldBounds();
        if (mapData.regions == null) return worldBounds();
        // Each region adds its two corner points, so the result is the smallest box covering every
        // region.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Region region : mapData.regions) {
            builder.include(new LatLng(region.north, region.south));
            builder.include(new LatLng(region.east, region.west));
        }
        return builder.build();
    }

    private LatLng getTolerance() {
        // Size of one screen pixel in degrees at the current zoom and latitude.
        float zoom = googleMap.getCameraPosition().zoom;
        // Cosine of the target latitude; at 35.685 degrees it is about 0.812.
        double lat = Math.cos(googleMap.getCameraPosition().target.latitude * Math.PI / 180);
        // 2^(zoom+8) is the world width in 256-pixel tiles at that zoom. At zoom 0 a pixel spans
        // 360/256, about 1.406 degrees; at zoom 14 about 8.58e-5 degrees.
        double lng_tolerance = (360 / (Math.pow(2, zoom + 8)));
        double lat_tolerance = ((360 / (Math.pow(2, zoom + 8))) * lat);
        // The LatLng only carries the pair: latitude holds the latitude tolerance and longitude
        // holds the longitude tolerance.
        return new LatLng(lat_tolerance, lng_tolerance);
    }

    /**
     * Tags whichever marker is current when the elevation response arrives; hiding and showing
     * again makes the adapter redraw with the new tag.
     */
    private void updateMarkerInfo(ElevationInfo info) {
        if (marker != null) {
            marker.hideInfoWindow();
            marker.setTag(info);
            marker.showInfoWindow();
        }
    }

    /**
     * Switches scroll and rotate gestures only; zoom gestures are left unchanged.
     */
    public void setGestureEnabled(Boolean enable) {
        googleMap.getUiSettings().setScrollGesturesEnabled(enable);
        googleMap.getUiSettings().setRotateGesturesEnabled(enable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Filled from the elevation response's "elevation" and "hsrc" fields.
     */
    private static class ElevationInfo {
        Double elevation;
        String elevationSource;
    }

    public void fetchElevation(LatLng location) {
        // Tag used to cancel the request
        String tag_json_obj = getString(R.string.tag_json_obj);
        // The request is a GET with lon, lat and outtype=JSON query parameters appended to the
        // configured endpoint.
        String url = getString(R.string.elevation_api_uri) + "?";
        url += "lon=" + location.longitude;
        url += "&lat=" + location.latitude;
        url += "&outtype=JSON";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If either field is missing or cannot be read, getDouble or getString throws
                    // JSONException, which is dropped, and the marker keeps its current tag.
                    Double elevation = response.getDouble("elevation");
                    String source = response.getString("hsrc");
                    ElevationInfo info = new ElevationInfo();
                    info.elevation = elevation;
                    info.elevationSource = source;
                    updateMarkerInfo(info);
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors are not handled per type
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
            }
        });

        // Queued on the app-wide Volley queue under the tag string, so requests can be cancelled
        // by that tag.
        AppController.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj);
    }

    public boolean isLocationEnabled() {
        // Returns true when either zoom or scroll gestures are on in the map's UI settings.
        return googleMap.getUiSettings().isZoomGesturesEnabled() || googleMap.getUiSettings().isScrollGesturesEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 matches the request made in enableMyLocation; other codes are ignored.
            case 1: {
                onLocationPermissionResult(permissions, grantResults);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the values last recorded by saveMapState, not a fresh read of the camera.
        // onCreateView reads these after the preferences, so they take priority.
        savedInstanceState.putString("STATE_MAPTYPE_NAME", mapTypeName);
        savedInstanceState.putFloat("STATE_ZOOM_LEVEL", zoomLevel);
        savedInstanceState.putDouble("STATE_LATITUDE", latitude);
        savedInstanceState.putDouble("STATE_LONGITUDE", longitude);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Succeeds only when the returned permissions equal LOCATION_PERMISSIONS in order and both are
     * granted. Results of {GRANTED, DENIED}, for example, go to the snackbar branch.
     */
    void onLocationPermissionResult(String permissions[], int[] expectedResults) {
        int[] results = new int[]{
                PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED
        };
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (Arrays.equals(permissions, LOCATION_PERMISSIONS) && Arrays.equals(expectedResults, results)) {
            enableMyLocation();
            // The location layer is enabled first, and then the activity is asked to refresh its
            // views.
            activity.updateViews();
        } else {
            Snackbar.make(activity.findViewById(android.R.id.content),
                    R.string.no_location_permissions,
                    Snackbar.LENGTH_LONG).setAction(getText(R.string.ok), null).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void applyMapSettings() {
        //
        // Update the map settings, missing data, etc.
        //
        if (googleMap == null)
            return;

        // Overlay caches are cleared and the list emptied before googleMap.clear removes all
        // markers, polylines and overlays from the map.
        clearTileOverlays();
        googleMap.clear();

        if (mapData == null)
            return;

        float zoom = googleMap.getCameraPosition().zoom;
        googleMap.setMinZoomPreference(mapData.zoomRange.minZoom);
        // The map allows two zoom levels beyond the data's maxZoom.
        googleMap.setMaxZoomPreference(mapData.zoomRange.maxZoom + 2);

        switch (mapData.mapTypeName) {
            case "satellite":
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                // Switching to a built-in type re-arms the out-of-region warning.
                boundsWarned = false;
                break;
            case "hybrid":
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                boundsWarned = false;
                break;
            case "standard":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                boundsWarned = false;
                break;
            default: {
                //
                // Any other map type is drawn from its own tile server.
                //
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                // Placeholders are filled one at a time: each is turned into %d and formatted with
                // its value. A template ".../{z}/{x}/{y}.png" with z=14, x=14552, y=6451 gives
                // ".../14/14552/6451.png". The template must hold no other % characters and each
                // placeholder only once, or String.format throws.
                TileProvider provider = new UrlTileProvider(256, 256) {
                    @Override
                    public synchronized URL getTileUrl(int x, int y, int z) {
                        String url = mapData.urlTemplate;
                        url = String.format(Locale.US, url.replace("{z}", "%d"), z);
                        url = String.format(Locale.US, url.replace("{x}", "%d"), x);
                        url = String.format(Locale.US, url.replace("{y}", "%d"), y);
                        try {
                            return new URL(url);
                        } catch (MalformedURLException e) {
                            // A template that does not form a valid URL ends in AssertionError,
                            // not a missing tile.
                            throw new AssertionError(e);
                        }
                    }
                };
                // This overlay is added hidden, and only the ZoomedTileProvider overlay added next
                // is visible; both are kept in tileOverlays so their caches are cleared together.
                TileOverlay overlay = googleMap.addTileOverlay(new TileOverlayOptions()
                        .visible(false)
                        .tileProvider(provider));
                tileOverlays.add(overlay);

                provider = new ZoomedTileProvider(
                        256, 256, mapData);
                overlay = googleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(provider));
                tileOverlays.add(overlay);
            }
            break;
        }

        // saveMapState runs first to record the new type and position, and moveToNearestEdge then
        // relies on the map type just set. Boundaries are drawn last, after the map was cleared,
        // so they remain.
        saveMapState();
        moveToNearestEdge();
        updateActivityState();
        updateLegendUrl();

        if (showBoundaries)
            drawBoundaries(mapData);
    }

    public void applyMapType() {
        // Looks up a Size for the current type name and passes its width and height to the
        // activity's selectRoute.
        Size position = AppController.getInstance().findMapPosition(mapTypeName);
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        activity.selectRoute(position.width, position.height);
    }

    public void onAddressChanged(String locationName) {
        startLocationService(locationName);
    }

    void enableMyLocation() {
        // Permission is requested only when neither permission is held; either one is enough to
        // enable the location layer. The answer comes back through onRequestPermissionsResult with
        // code 1.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(LOCATION_PERMISSIONS, 1);
        } else if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    public void updateMapPadding() {
        MainActivity activity = (MainActivity) getActivity();
        int searchBarHeight = activity.getSearchBarHeight();
        // Top padding equals the search bar height, so the map's controls and its centre sit below
        // the bar.
        googleMap.setPadding(0, searchBarHeight, 0, 0);
        moveZoomControls();
    }

    public void onVisibilityChanged(boolean isVisible) {
        // move position of zoom buttons when dialog position is changed.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            if (isVisible)
                moveZoomControls();
        }
    }

    /**
     * Each sensor event stores its latest value array. Once both sensors have reported, the event
     * turns them into a rotation matrix and its azimuth into a camera bearing around lastLatLng.
     */
    public void registerSensors() {
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                    accelerometerValues = sensorEvent.values;
                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                    magnetometerValues = sensorEvent.values;
                if (accelerometerValues != null && magnetometerValues != null) {
                    float Rotation[] = new float[9];
                    float gravityRotationMatrix[] = new float[9];
                    boolean gotRotation = SensorManager.getRotationMatrix(Rotation, gravityRotationMatrix, accelerometerValues, magnetometerValues);
                    if (gotRotation && !rotating && !cameraMoving) {
                        float valuesOrientation[] = new float[3];
                        SensorManager.getOrientation(Rotation, valuesOrientation);
                        // valuesOrientation[0] is the azimuth in radians; for example 1.5708
                        // becomes a bearing of 90 degrees.
                        float rotateDegree = (float) Math.toDegrees(valuesOrientation[0]);
                        // Set before the animation starts, and cleared in both finish and cancel,
                        // so the flag cannot stay stuck on.
                        rotating = true;
                        cameraPosition = CameraPosition.builder(cameraPosition).target(lastLatLng).bearing(rotateDegree).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                rotating = false;
                            }

                            @Override
                            public void onCancel() {
                                rotating = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
        // Listeners are registered only when both sensors exist, so a device without a
        // magnetometer gets no rotation.
        if (accelerometer != null && magnetometer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, the extra argument is the maximum report latency in
                // microseconds, passed here as 2.
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, 2);
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL, 2);
            } else {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void startLocationUpdates() {

        boundsWarned = false;
        // Checks the device's location settings before asking for updates; both outcomes arrive
        // asynchronously.
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @SuppressWarnings("MissingPermission")
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                FragmentActivity activity = getActivity();
                // Returns without requesting updates when the activity is present and neither
                // location permission is held.
                if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Fixes are delivered to locationCallback on the current thread's looper.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException to read its status code.
                int statusCode = ((ApiException) e).getStatusCode();
                Activity activity = getActivity();
                if (activity == null) return;
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system dialog for changing the settings; its result goes
                            // to the activity with request code 1.
                            resolvable.startResolutionForResult(activity, 1);
                        } catch (IntentSender.SendIntentException sie) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                R.string.inadequate_location_settings,
                                Snackbar.LENGTH_LONG).setAction(getText(R.string.ok), null).show();
                        // Clears the flag set at the end of this method, since no updates will
                        // run.
                        locationRequested = false;
                }
            }
        });
        // Set synchronously, before either listener can run, so the failure path above can still
        // reset it afterwards.
        locationRequested = true;
    }

    public void unregisterSensors() {
        // Stops both sensor streams, then animates the bearing back to 0 over 500 ms when a camera
        // state exists.
        if (sensorListener != null) sensorManager.unregisterListener(sensorListener);
        if (cameraPosition == null) return;
        cameraPosition = CameraPosition.builder(cameraPosition).bearing(0.0f).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
    }

    public void stopLocationUpdates() {
        // Returns unless startLocationUpdates ran and the flag has not been cleared since.
        if (!locationRequested) return;
        Activity activity = getActivity();
        if (activity == null) return;
        if (fusedLocationClient == null) return;
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The flag and the last position are cleared only when removal completes,
                        // in a listener tied to the activity's lifecycle.
                        locationRequested = false;
                        lastLatLng = null;
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // googleMap is assigned first because enableMyLocation, setGestureEnabled and
        // updateMapPadding all use it.
        googleMap = map;

        this.mapReady = true;
        UiSettings settings;
        googleMap.setIndoorEnabled(false);
        enableMyLocation();

        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        setGestureEnabled(true);

        updateMapPadding();
        System.gc();

        clearTileOverlays();

        settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setMapToolbarEnabled(false);
        settings.setCompassEnabled(true);

        // The adapter reads fragmentView, which onCreateView has already stored.
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(getActivity()));

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Re-places the zoom buttons once the map has loaded, since its views may not
                // exist when onMapReady runs.
                moveZoomControls();
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) return;
                activity.toggleSearchPanel();
            }
        });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // Places or moves the pin without moving the camera or opening the info window.
                setMarkerAt(latLng, false);
            }
        });

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                marker.hideInfoWindow();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A dragged pin runs both lookups again for its new position.
                onLocationPicked(marker.getPosition());
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                showMarkerSheet(marker);
            }
        });

        // Set the initial camera position
        LatLng target;
        float zoom;
        // All three being zero means nothing usable was restored, so the default view is used.
        if (zoomLevel == 0.0f && latitude == 0.0 && longitude == 0.0) {
            // default position in central Tokyo
            target = new LatLng(35.68529510498047, 139.7537384033203);
            zoom = 14.0f;
        } else {
            target = new LatLng(latitude, longitude);
            zoom = zoomLevel;
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        // Seeds the camera state that later builder(cameraPosition) calls copy from.
        cameraPosition = googleMap.getCameraPosition();

        Size position = AppController.getInstance().findMapPosition(mapTypeName);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.selectRoute(position.width, position.height);
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                cameraMoving = true;
            }
        });
        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                cameraMoving = false;
                cameraPosition = googleMap.getCameraPosition();
            }
        });
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraMoving = false;
                cameraPosition = googleMap.getCameraPosition();
                if (mapData != null) {
                    // zoomLevel still holds the previous value here because saveMapState runs
                    // afterwards, so a change in zoom since the last idle is detected.
                    if (mapTypeName.equals(mapData.mapTypeName) || zoomLevel != googleMap.getCameraPosition().zoom)
                        updateLegendUrl();
                }
                saveMapState();
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) return;
                // After the user pans, the camera is pulled back to the nearest region edge,
                // unless a location mode is active.
                if (activity.locationMode == MainActivity.LocationMode.None)
                    moveToNearestEdge();
            }

        });
        // On devices without a touchscreen, zoom gestures are switched on explicitly.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            settings.setZoomGesturesEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup c, Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.fragment_map, c,
                false);
        // Now create a new map, and add it dynamically at runtime.
        mapFragment = new SupportMapFragment();

        // The map fragment is placed inside R.id.map_frame; getMapAsync then calls onMapReady once
        // the map is ready.
        getChildFragmentManager().
                beginTransaction().
                replace(R.id.map_frame, mapFragment).commit();

        mapFragment.getMapAsync(MapFragment.this);

        Context context = getActivity();
        if (context != null) {
            // Restore the last map type and position the user has used.
            SharedPreferences sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // Stored preferences are read first and saved instance state overrides them, so a
            // re-created view returns to its last in-session position.
            mapTypeName = sharedPref.getString("PREF_MAPTYPE_NAME", "standard");
            zoomLevel = sharedPref.getFloat("PREF_ZOOM_LEVEL", 14.0f);
            latitude = sharedPref.getFloat("PREF_LATITUDE", 35.685295f);
            longitude = sharedPref.getFloat("PREF_LONGITUDE", 139.75374f);
        }
        if (savedInstanceState != null) {
            // Restore the previous map type and position when re-creating the view.
            mapTypeName = savedInstanceState.getString("STATE_MAPTYPE_NAME");
            zoomLevel = savedInstanceState.getFloat("STATE_ZOOM_LEVEL");
            latitude = savedInstanceState.getDouble("STATE_LATITUDE");
            longitude = savedInstanceState.getDouble("STATE_LONGITUDE");
        }

        FragmentActivity activity = getActivity();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        settingsClient = LocationServices.getSettingsClient(activity);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location currentLocation = locationResult.getLastLocation();
                // Reacts only when the fix differs exactly from the last one, so repeated
                // identical fixes do not re-animate the camera.
                if (lastLatLng == null ||
                        (currentLocation.getLatitude() != lastLatLng.latitude ||
                                currentLocation.getLongitude() != lastLatLng.longitude)) {
                    LatLng location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    // The bounds check runs before lastLatLng is updated, and the camera follows
                    // only once the map exists.
                    checkBoundsAndNotify(location);
                    lastLatLng = location;
                    if (googleMap == null)
                        return;
                    cameraPosition = CameraPosition.builder(cameraPosition).target(location).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
                }
            }
        };

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High-accuracy updates are requested every 60 s, but fixes are accepted as often as every
        // 1 s.
        locationRequest.setInterval(1000 * 60);
        locationRequest.setFastestInterval(1000 * 1);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();

        // Both Handlers bind to the looper of the thread running onCreateView, so the receivers
        // update the marker on that thread.
        addressReceiver = new AddressResultReceiver(new Handler());
        geocodeReceiver = new GeocodeResultReceiver(new Handler());

        fragmentView = v;

        return v;
    }

    public void setMarkerAt(LatLng location, boolean startInfoWindow) {
        String locationLabel = formatLatLngLabel(location);

        // Add a pin
        if (marker instanceof Marker) {
            marker.hideInfoWindow();
            marker.setTitle(locationLabel);
            marker.setPosition(location);
            // Clears the previous point's elevation so the info window does not show it for the
            // new point.
            marker.setTag(null);
        } else {
            marker = googleMap.addMarker(new MarkerOptions().position(location).title(locationLabel).draggable(true));
        }
        onLocationPicked(location);
        // When true, the camera centres on the pin over 1000 ms and opens the info window when the
        // animation finishes.
        if (startInfoWindow) {
            cameraPosition = CameraPosition.builder(cameraPosition).target(location).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    marker.showInfoWindow();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        // Shows a fixed, untranslated text after the garbage-collection request.
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                "LowMemory",
                Snackbar.LENGTH_LONG)
                .setAction(getText(R.string.ok), null).show();
    }

    public void removeMarker() {
        // Removes the marker from the map and drops the reference, so the next setMarkerAt adds a
        // fresh marker.
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public void clearTileOverlays() {
        // Only empties the caches and the list; the overlays stay on the map until googleMap.clear
        // runs.
        for (TileOverlay overlay : tileOverlays) {
            overlay.clearTileCache();
        }
        tileOverlays.clear();
    }

    /**
     * Double-valued point, so the projection arithmetic is not truncated to whole pixels until
     * findClosestPointOnQuad returns.
     */
    private static class PointD {
        double x, y;

        public PointD() {
        }

        public PointD(Point p) {
            this.x = p.x;
            this.y = p.y;
        }
    }
}
