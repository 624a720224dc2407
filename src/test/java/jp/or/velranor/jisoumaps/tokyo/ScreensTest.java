/*
 * Checks the purchase history and info screens that the main activity starts. openedList() pops
 * the Intent the activity last started and builds that activity class from it. It then collects
 * the toolbar title followed by the text of each child of R.id.list, and tears the screen down so
 * the next call starts fresh.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.map.NamedStrings;

/** The purchase history and info screens. */
public class ScreensTest extends AppHarness {

    /** Opens the activity the app asked for, as the system would, and reads its list. */
    static List<String> openedList(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // The class name comes from the intent's component. A missing class becomes an
            // AssertionError, so the test fails with the cause attached.
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        ViewGroup list = screen.get().findViewById(R.id.list);
        List<String> lines = new ArrayList<>();
        lines.add(String.valueOf(((Toolbar) screen.get().findViewById(R.id.toolbar)).getTitle()));
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Pausing, stopping and destroying the screen ends its lifecycle before another screen is
        // built.
        screen.pause().stop().destroy();
        return lines;
    }

    /**
     * The info button lives in the drawer's first header view.
     */
    void clickInfoButton() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navHeaderInfoButton).performClick();
    }

    @Test
    public void purchaseHistoryShowsTheRecords() {
        awaitStart();
        // With no purchase records, the history lists only the not-found line under its title.
        tap(activity.getString(R.string.show_purchase_history));
        assertEquals(Arrays.asList(activity.getString(R.string.show_purchase_history),
                activity.getString(R.string.purchase_data_not_found)), openedList(activity));
    }

    @Test
    public void infoScreenShowsTheConfigSections() {
        awaitStart();
        clickInfoButton();
        assertEquals(Arrays.asList(activity.getString(R.string.info), "About", "Old and themed maps of Tokyo",
                "Tiles by the stand-in backend", "Version 1.0", "Sources", "Survey maps 1880-1945"), openedList(activity));
    }

    @Test
    public void infoScreenSkipsWhatASectionLacks() {
        awaitStart();
        // Four sections each hold one part, or none. The list shows every part that is present, in
        // section order, and the empty section adds no line.
        NamedStrings rowsOnly = new NamedStrings();
        rowsOnly.rows = new ArrayList<>(Arrays.asList("row"));
        NamedStrings headerOnly = new NamedStrings();
        headerOnly.header = "header";
        NamedStrings footerOnly = new NamedStrings();
        footerOnly.footer = "footer";
        app().sections = new ArrayList<>(Arrays.asList(rowsOnly, headerOnly, footerOnly, new NamedStrings()));
        clickInfoButton();
        assertEquals(Arrays.asList(activity.getString(R.string.info), "row", "header", "footer"), openedList(activity));

        // With sections null, the screen still opens and shows only its title.
        app().sections = null;
        clickInfoButton();
        assertEquals(Arrays.asList(activity.getString(R.string.info)), openedList(activity));
    }
}
