/*
 * Checks that the drawer menu follows AppController's subscription state. An unpaid start lists
 * the purchase and help entries and leaves the drawer open. After a purchase is verified, closing
 * the drawer with back leads to the map list being fetched and shown. Also supplies the purchase
 * builder that BillingTest uses.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import org.junit.Test;
import host.Idle;

/** The drawer follows the subscription state. */
public class DrawerTest extends AppHarness {

    /**
     * Builds a purchase with a fixed order id, token and purchase time, acknowledged and
     * auto-renewing; state is the JSON purchaseState, with 0 read as purchased and 4 as pending.
     */
    static Purchase purchase(String product, int state) throws Exception {
        return new Purchase("{\"orderId\": \"GPA.0001\", \"packageName\": \"jp.or.velranor.jisoumaps.tokyo\","
                + " \"productId\": \"" + product + "\", \"purchaseTime\": 1767268800000, \"purchaseState\": " + state + ","
                + " \"purchaseToken\": \"token-1\", \"acknowledged\": true, \"autoRenewing\": true}", "signature");
    }

    @Test
    public void unpaidShowsPurchaseMenuAndOpensDrawer() {
        awaitStart();
        Idle.frames(activity, 1000);
        // The full list in order, each section followed by its items, so an entry that is added,
        // dropped or moved fails the test.
        assertEquals(Arrays.asList(
                activity.getString(R.string.not_purchased), activity.getString(R.string.purchase_subscription),
                activity.getString(R.string.subscription_problem), activity.getString(R.string.check_google_play),
                activity.getString(R.string.show_purchase_history)), drawerTitles());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The unpaid start opens the drawer by itself, with no tap needed.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // back closes it, and the refreshed purchase menu leaves it closed
        activity.onBackPressed();
        // Frames run after back so that a purchase-menu refresh that reopened the drawer would
        // show up here.
        Idle.frames(activity, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void paidFetchesTheMapListWhenBackClosesTheDrawer() throws Exception {
        awaitStart();
        Idle.frames(activity, 1000);
        assertEquals(AppController.PurchaseStatus.NP, app().getSubscriptionStatus());
        // The purchase the store would hand over; purchaseState 0 in its JSON is PURCHASED.
        assertTrue(app().verifyPurchase(purchase("tokyo_maps_monthly", 0)));
        assertEquals(AppController.PurchaseStatus.P, app().getSubscriptionStatus());

        // With the drawer open and the status now P, back closes the drawer, and that is what
        // starts the map list fetch awaited below.
        activity.onBackPressed();
        await(() -> drawerTitles().contains("Old maps"));
    }
}
