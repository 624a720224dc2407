package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.AppStart;
import host.Backend;
import host.Idle;
import host.MapRenderer;

/** The app as its user starts it: backend stand-in up, then the Application and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void launch() {
        Backend.mapList = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    static AppController app() {
        return AppController.getInstance();
    }

    static void await(java.util.function.BooleanSupplier condition) {
        assertTrue(Idle.until(condition));
    }

    /** Waits for the config and billing's answer: the unpaid purchase menu. */
    void awaitStart() {
        await(() -> drawerTitles().contains(activity.getString(R.string.purchase_subscription)));
    }

    /** Behind the purchase check: the map list is fetched as a paid start would, the map ready. */
    void fetchMaps() {
        awaitStart();
        app().fetchMapData();
        await(() -> drawerTitles().contains("Old maps") && "Standard".contentEquals(activity.getTitle()));
    }

    /** Picks a map from the drawer. */
    void selectMap(String item, String title) {
        tap(item);
        await(() -> title.contentEquals(activity.getTitle()));
        Idle.frames(activity, 600);
    }

    static MapRenderer map() {
        return MapRenderer.last;
    }

    Menu drawerMenu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Every title in the drawer, sections followed by their items. */
    List<String> drawerTitles() {
        List<String> titles = new ArrayList<>();
        Menu menu = drawerMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem section = menu.getItem(i);
            titles.add(String.valueOf(section.getTitle()));
            for (int j = 0; section.hasSubMenu() && j < section.getSubMenu().size(); j++) {
                titles.add(String.valueOf(section.getSubMenu().getItem(j).getTitle()));
            }
        }
        return titles;
    }

    MenuItem drawerItem(String title) {
        Menu menu = drawerMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu sub = menu.getItem(i).getSubMenu();
            for (int j = 0; j < sub.size(); j++) {
                if (title.equals(String.valueOf(sub.getItem(j).getTitle()))) return sub.getItem(j);
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** A user's tap on a drawer item. */
    void tap(String title) {
        ((MenuBuilder) drawerMenu()).performItemAction(drawerItem(title), 0);
    }

    /** The snackbar's text, or null without one. */
    String snackbar() {
        TextView text = AppStart.findSnackbarText(activity.getWindow().getDecorView());
        return text == null ? null : text.getText().toString();
    }
}
