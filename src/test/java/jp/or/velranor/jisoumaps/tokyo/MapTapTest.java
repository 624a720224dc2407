/*
 * Taps the map and uses the toolbar's options menu, checking the bars and two bottom sheets.
 * choose() triggers a menu item by id and runs a second of frames so sheet animations settle
 * before sheetState reads the BottomSheetBehavior of a sheet view. The legend item's visibility
 * depends on the selected map.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

import host.Idle;

/** A map tap hides and shows the bars; the options menu opens the legend and info sheets. */
public class MapTapTest extends AppHarness {

    Menu options() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    int sheetState(int id) {
        return BottomSheetBehavior.from(activity.findViewById(id)).getState();
    }

    void choose(int item) {
        options().performIdentifierAction(item, 0);
        Idle.frames(activity, 1000);
    }

    @Test
    public void tapTogglesBarsAndMenuOpensSheets() {
        fetchMaps();
        selectMap(SelectMapTest.TOKYO, "Tokyo survey");

        // The first tap hides the action bar and slides the search container up, giving it a
        // negative translationY. A second tap at the same point restores both.
        map().click(new LatLng(35.69, 139.75));
        Idle.frames(activity, 500);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.searchTextAndAppNameTextContainerLayout).getTranslationY() < 0);
        map().click(new LatLng(35.69, 139.75));
        Idle.frames(activity, 500);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(0, activity.findViewById(R.id.searchTextAndAppNameTextContainerLayout).getTranslationY(), 0);

        assertTrue(options().findItem(R.id.menu_legend).isVisible());
        choose(R.id.menu_legend);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(R.id.bottom_sheet_legend));
        // The legend image loads asynchronously, so the test waits for the ImageView to receive a
        // drawable.
        await(() -> ((ImageView) activity.findViewById(R.id.imageViewLegend)).getDrawable() != null);

        choose(R.id.menu_info);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(R.id.bottom_sheet_info));
        // Opening the info sheet collapses the legend sheet, and choosing the info item again
        // collapses the info sheet itself.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sheet_legend));
        choose(R.id.menu_info);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sheet_info));

        // a map without a legend hides the legend item
        selectMap("Standard", "Standard");
        // Standard has no legend but still has info text, so only the info item stays visible.
        assertFalse(options().findItem(R.id.menu_legend).isVisible());
        assertNotNull(activity.infoText);
        assertTrue(options().findItem(R.id.menu_info).isVisible());
    }
}
