/*
 * Checks, through the running app, that the config fetched at start is parsed into info sections.
 * It also checks that billing's unavailable answer reaches both AppController's error message and
 * MainActivity's dialog, and that the network callback is registered. A locale-change broadcast
 * must reload the sections.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static host.AppStart.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Shadows;

/** The app's start fetches and parses the config, connects billing and registers its receivers. */
public class AppStartTest extends AppHarness {

    @Test
    public void configParsedAndBillingErrorReachesMainActivity() {
        awaitStart();
        // The first section has a header, a footer and two rows, while the second has no footer.
        assertEquals(2, app().sections.size());
        assertEquals("About", app().sections.get(0).header);
        assertEquals("Version 1.0", app().sections.get(0).footer);
        assertEquals(2, app().sections.get(0).rows.size());
        assertNull(app().sections.get(1).footer);
        // skus held, none purchased
        assertEquals(AppController.PurchaseStatus.NP, app().getSubscriptionStatus());
        // billing answers unavailable: the message dialog
        assertEquals(activity.getString(R.string.billing_unavailable), app().getErrorMessage());
        assertEquals(activity.getString(R.string.billing_unavailable), dialogMessage());
    }

    @Test
    public void networkCallbackAndLocaleReceiverRegistered() {
        awaitStart();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
        // Robolectric's shadow lists the registered callbacks, so finding the controller's own
        // field there proves it was registered.
        assertTrue(Shadows.shadowOf(cm).getNetworkCallbacks().contains(app().networkCallback));

        // Clearing the sections first means only a reload triggered by the broadcast can set them
        // again.
        app().sections = null;
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        await(() -> app().sections != null);
        assertNotNull(app().sections.get(0).rows);
    }
}
