/*
 * Types into the search field and fires its IME search action, then runs 1.5 s of frames so the
 * lookup finishes. Decimal coordinate pairs become a marker directly, and other text goes to a
 * geocoder. Either way, a found place gets a marker with its info window open and the camera on
 * it.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Shadows;

import host.Idle;
import host.MapRenderer;

/** The search field's search action. */
public class SearchTest extends AppHarness {

    void search(String query) {
        TextView field = activity.findViewById(R.id.searchTextInputEditText);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Idle.frames(activity, 1500);
    }

    @Test
    public void coordinatesPutAMarkerThere() {
        fetchMaps();
        // "35.68, 139.76" is read as coordinates, so the marker sits exactly there.
        search("35.68, 139.76");
        MapRenderer.MarkerState marker = map().marker();
        assertEquals(new LatLng(35.68, 139.76), marker.position);
        assertEquals(marker.position, map().camera.target);
        assertTrue(marker.infoWindowShown);
    }

    @Test
    public void addressIsGeocodedToAMarker() {
        fetchMaps();
        search("tokyo station");
        MapRenderer.MarkerState marker = map().marker();
        assertEquals(new LatLng(35.681236, 139.767125), marker.position);
        // The geocoded result's address becomes the marker's snippet.
        assertEquals("1 Marunouchi, Chiyoda, Tokyo", marker.snippet);
        assertEquals(marker.position, map().camera.target);
        assertTrue(marker.infoWindowShown);
    }

    @Test
    public void failedLookupsShowTheirMessage() {
        fetchMaps();
        // a sign is no decimal pair: the text goes to the geocoder, which finds nothing
        search("-35.68, 139.76");
        assertNull(map().marker());
        assertEquals(activity.getString(R.string.no_location_data_found), snackbar());

        // a tile map limits the search to its regions
        selectMap(SelectMapTest.TOKYO, "Tokyo survey");
        // With the Tokyo survey selected, Yokohama Station yields no marker, while Asakusa is
        // found.
        search("Yokohama Station");
        assertNull(map().marker());
        search("Asakusa");
        assertEquals(new LatLng(35.714765, 139.796655), map().marker().position);
    }

    @Test
    public void emptyQueryDoesNothing() {
        fetchMaps();
        // An empty query leaves no marker, starts no service and shows no snackbar.
        search("");
        assertNull(map().marker());
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
        assertNull(snackbar());
    }
}
