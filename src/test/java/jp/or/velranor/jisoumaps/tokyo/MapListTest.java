/*
 * Checks the drawer built from the fetched map list, a repeated fetch, and a list the app rejects.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

import host.Backend;
import host.Idle;

/** The map list, fetched behind the purchase check. */
public class MapListTest extends AppHarness {

    /**
     * Rounds the age down to a multiple of five by integer division: an age of 143 years gives 143
     * / 5 * 5 = 140 and the text "140 years ago".
     */
    static String yearsAgo(int year) {
        return (Calendar.getInstance().get(Calendar.YEAR) - year) / 5 * 5 + " years ago";
    }

    @Test
    public void drawerRebuiltFromTheMapList() {
        fetchMaps();
        assertEquals(Arrays.asList("Today", "Standard", "Satellite", "Hybrid",
                "Old maps", "Tokyo survey " + yearsAgo(1883), "Yokohama aerial " + yearsAgo(1946),
                "Themes", "Flood hazard " + yearsAgo(2011),
                activity.getString(R.string.subscription_info), activity.getString(R.string.show)), drawerTitles());
        // the saved map type, standard by default, is the checked entry
        assertTrue(drawerItem("Standard").isChecked());
        assertEquals("Map data: Google", activity.infoText);

        // fetched again, as after a purchase: each map is listed once
        Object first = app().maps;
        app().fetchMapData();
        await(() -> app().maps != first);
        assertEquals(6, app().mapNames.size());
        assertEquals(6, app().mapJsonObjects.size());
    }

    @Test
    public void malformedMapListIsIgnored() {
        awaitStart();
        Backend.mapList = "{\"groups\": []}";
        app().fetchMapData();
        Idle.frames(activity, 500);
        // A list with an empty groups array leaves maps null and keeps the drawer on its
        // not_purchased entry.
        assertNull(app().maps);
        assertEquals(activity.getString(R.string.not_purchased), drawerTitles().get(0));
    }
}
