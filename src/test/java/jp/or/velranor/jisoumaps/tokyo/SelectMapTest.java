/*
 * Picks maps in the drawer and checks the map type, tile overlays, texts, legend and camera that
 * follow. Drawer titles for dated maps carry the age text from MapListTest.yearsAgo. TOKYO and
 * YOKOHAMA are built the same way so they match the drawer.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

import app.map.ZoomedTileProvider;
import host.Backend;
import host.Idle;

/** A map picked in the drawer is shown with its title, texts and legend. */
public class SelectMapTest extends AppHarness {

    static final String TOKYO = "Tokyo survey " + MapListTest.yearsAgo(1883);
    static final String YOKOHAMA = "Yokohama aerial " + MapListTest.yearsAgo(1946);

    @Test
    public void tileMapShownWithItsTextsAndKeptOverRecreation() {
        fetchMaps();
        selectMap(TOKYO, "Tokyo survey");
        // A tile map turns the base map off with MAP_TYPE_NONE and adds two overlays, the second
        // served by a ZoomedTileProvider.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map().mapType);
        assertEquals(2, map().tileOverlays.size());
        assertTrue(map().tileOverlays.get(1).getTileProvider() instanceof ZoomedTileProvider);
        String description = "Survey map of Tokyo, 1883 (stand-in tiles)";
        assertEquals(description, ((TextView) activity.findViewById(R.id.textViewInfo)).getText().toString());
        assertEquals("Licence: stand-in survey tiles", ((TextView) activity.findViewById(R.id.permissionText)).getText().toString());
        String legend = Backend.BASE + "/legend/tokyo1883.png";
        assertEquals(legend, activity.legendUrl);
        assertTrue(drawerItem(TOKYO).isChecked());

        // recreate() replaces the activity instance, so the field is reassigned. The legend URL
        // and info text survive, and the title is awaited rather than read at once.
        controller.recreate();
        activity = controller.get();
        assertEquals(legend, activity.legendUrl);
        assertEquals(description, activity.infoText);
        await(() -> "Tokyo survey".contentEquals(activity.getTitle()));
        assertTrue(drawerItem(TOKYO).isChecked());
    }

    @Test
    public void builtInTypeReplacesTheOverlays() {
        fetchMaps();
        selectMap(TOKYO, "Tokyo survey");
        selectMap("Satellite", "Satellite");
        // A built-in type removes every overlay and leaves the legend URL empty.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().mapType);
        assertEquals(0, map().tileOverlays.size());
        assertEquals("", activity.legendUrl);
        assertTrue(drawerItem("Satellite").isChecked());
    }

    @Test
    public void legendFollowsTheZoomLevel() {
        fetchMaps();
        selectMap(YOKOHAMA, "Yokohama aerial");
        // legends for levels 14 and 16; the level is the zoom plus one
        LatLng inside = new LatLng(35.45, 139.63);
        float[] zooms = {12.5f, 13.2f, 14.7f, 15.1f};
        String[] legends = {"aerial14", "aerial14", "aerial16", "aerial16"};
        // Tracing the loop: zooms 12.5 and 13.2 give levels 13.5 and 14.2 and legend aerial14.
        // Zooms 14.7 and 15.1 give levels 15.7 and 16.1 and legend aerial16.
        for (int i = 0; i < zooms.length; i++) {
            map().dragMap(inside, zooms[i]);
            Idle.frames(activity, 100);
            assertEquals(Backend.BASE + "/legend/" + legends[i] + ".png", activity.legendUrl);
        }
    }

    @Test
    public void cameraSnapsToTheNearestRegionEdge() {
        fetchMaps();
        // Tokyo's centre lies outside both regions of the Yokohama map; Kawasaki's is nearest.
        selectMap(YOKOHAMA, "Yokohama aerial");
        LatLngBounds kawasaki = new LatLngBounds(new LatLng(35.52, 139.65), new LatLng(35.60, 139.75));
        // The target's text is the failure message, so a miss shows where the camera landed.
        assertTrue(map().camera.target.toString(), kawasaki.contains(map().camera.target));

        // A drag south-west to 35.30, 139.50 at zoom 13 is pulled back into the Yokohama region's
        // bounds.
        map().dragMap(new LatLng(35.30, 139.50), 13);
        Idle.frames(activity, 600);
        LatLngBounds yokohama = new LatLngBounds(new LatLng(35.40, 139.58), new LatLng(35.50, 139.70));
        assertTrue(map().camera.target.toString(), yokohama.contains(map().camera.target));
    }
}
