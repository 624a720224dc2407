/*
 * Runs the app with the config endpoint failing, then restores the endpoint for later classes.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.Backend;
import host.Idle;

/** Without a config the drawer shows "cannot connect", and "reload" fetches the config again. */
public class NoConfigTest extends AppHarness {

    private static int asked;

    @BeforeClass
    public static void configUnavailable() {
        // Backend's request counter is static and carries over across test classes, so the count
        // before this class is kept as a baseline.
        asked = Backend.configRequests.get();
        Backend.configAvailable = false;
    }

    @AfterClass
    public static void configAvailable() {
        Backend.configAvailable = true;
    }

    @Test
    public void reloadFetchesTheConfigAgain() {
        // Waiting for a request past the baseline makes sure the app has tried, and failed, to
        // fetch the config before the drawer is checked.
        await(() -> Backend.configRequests.get() > asked);
        Idle.frames(activity, 1000);
        assertNull(app().sections);
        assertEquals(AppController.PurchaseStatus.U, app().getSubscriptionStatus());
        assertEquals(Arrays.asList(activity.getString(R.string.cannot_connect),
                activity.getString(R.string.could_not_load_maps), activity.getString(R.string.reload)), drawerTitles());

        // The config is made available before the tap, so the reload succeeds and awaitStart can
        // finish.
        Backend.configAvailable = true;
        tap(activity.getString(R.string.reload));
        awaitStart();
    }
}
