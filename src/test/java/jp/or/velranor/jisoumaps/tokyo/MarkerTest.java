/*
 * Long-presses a fixed place and checks the marker, its info window and the actions of the marker
 * sheet. longPress() waits until both the marker's snippet and its tag are set, since they arrive
 * after the press. sheetAction() opens the sheet from the info window, takes the latest dialog as
 * the sheet and clicks one action in it.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;
import host.Idle;
import host.MapRenderer;

/** A long press marks a place; its info window opens the marker sheet. */
public class MarkerTest extends AppHarness {

    static final LatLng PLACE = new LatLng(35.6813, 139.767);
    /**
     * Built from the backend's own elevation for PLACE plus an "m" suffix, so the expected text
     * follows whatever value the backend reports.
     */
    static final String ELEVATION = Backend.elevation(PLACE.latitude, PLACE.longitude) + "m";

    String infoWindowText(int id) {
        return ((TextView) map().infoWindow.findViewById(id)).getText().toString();
    }

    MapRenderer.MarkerState longPress() {
        fetchMaps();
        map().longClick(PLACE);
        await(() -> map().marker().snippet != null && map().marker().tag != null);
        return map().marker();
    }

    @Test
    public void longPressMarksThePlace() {
        MapRenderer.MarkerState marker = longPress();
        assertEquals(PLACE, marker.position);
        // The title prints both coordinates with six decimals on two lines. The search field gets
        // the same numbers as "lat, lng".
        assertEquals("N 35.681300\nE 139.767000", marker.title);
        assertEquals("1 Marunouchi, Chiyoda, Tokyo", marker.snippet);
        assertEquals("35.681300, 139.767000",
                ((TextView) activity.findViewById(R.id.searchTextInputEditText)).getText().toString());
        assertEquals(marker.title, infoWindowText(R.id.marker_infowindow_title));
        assertEquals("Address: 1 Marunouchi, Chiyoda, Tokyo", infoWindowText(R.id.marker_infowindow_snippet));
        assertEquals("Elevation: " + ELEVATION, infoWindowText(R.id.marker_infowindow_elevation));
    }

    void sheetAction(MapRenderer.MarkerState marker, int id) {
        map().clickInfoWindow(marker);
        Idle.frames(activity, 300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
        Idle.frames(activity, 300);
    }

    @Test
    public void markerSheetOpensCopiesAndClears() {
        MapRenderer.MarkerState marker = longPress();

        sheetAction(marker, R.id.action_bottom_sheet_open_in_google_maps);
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The query carries the coordinates in their shortest decimal form (35.6813, 139.767), not
        // the six-decimal display form.
        assertEquals("https://www.google.com/maps/search/?api=1&query=35.6813,139.767", view.getDataString());

        sheetAction(marker, R.id.action_bottom_sheet_copy_information);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins the coordinates, address and elevation lines under their labels.
        assertEquals("Coordinates: N 35.681300\nE 139.767000\nAddress: 1 Marunouchi, Chiyoda, Tokyo\nElevation: " + ELEVATION,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        sheetAction(marker, R.id.action_bottom_sheet_clear);
        assertEquals("", ((TextView) activity.findViewById(R.id.searchTextInputEditText)).getText().toString());
        assertNull(map().marker());
    }
}
