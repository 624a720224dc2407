/*
 * Drives the purchase dialog and the subscription info screen by feeding store data straight into
 * AppController. Product details are built from JSON, purchases come from DrawerTest's helper, and
 * response codes are sent to the billing listener read by reflection. Each test first awaits the
 * start, so the config has loaded and billing has answered unavailable before anything is added.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static host.AppStart.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.Idle;

/** The purchase dialog and the subscription info screen; billing's answers. */
public class BillingTest extends AppHarness {

    /** Product details as the store would answer them; handed over by the test's own call. */
    static ProductDetails product(String id, String title, String phases) {
        // The JSON has one subscription offer whose pricing phases are the caller's comma-joined
        // phase strings; ProductDetails is built from it through its String constructor, called
        // reflectively.
        String json = "{\"productId\": \"" + id + "\", \"type\": \"subs\", \"title\": \"" + title + "\","
                + " \"name\": \"" + title + "\", \"description\": \"All maps, " + title + "\","
                + " \"subscriptionOfferDetails\": [{\"basePlanId\": \"base\", \"offerIdToken\": \"offer-" + id + "\","
                + " \"offerTags\": [], \"pricingPhases\": [" + phases + "]}]}";
        return ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class, json));
    }

    /**
     * Prices are in micros, millionths of the currency unit: 300_000_000 is 300, matching the ¥300
     * label. billingPeriod is an ISO 8601 duration, so P1W is one week.
     */
    static String phase(long micros, String price, String period) {
        return "{\"priceAmountMicros\": " + micros + ", \"priceCurrencyCode\": \"JPY\", \"formattedPrice\": \"" + price
                + "\", \"billingPeriod\": \"" + period + "\", \"recurrenceMode\": 1, \"billingCycleCount\": 0}";
    }

    void addProducts() {
        // The monthly product has two phases, a free week and then ¥300 a month, while the yearly
        // product has one; the dialog assertions expect them in this order.
        app().getSkuDetails().add(product("tokyo_maps_monthly", "Monthly", phase(0, "Free", "P1W") + "," + phase(300_000_000, "¥300", "P1M")));
        app().getSkuDetails().add(product("tokyo_maps_yearly", "Yearly", phase(3_000_000_000L, "¥3,000", "P1Y")));
    }

    /**
     * Taps the drawer's purchase entry and runs frames so the dialog exists before the latest one
     * is read.
     */
    AlertDialog purchaseDialog() {
        tap(activity.getString(R.string.purchase_subscription));
        Idle.frames(activity, 300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void purchaseDialogListsItemsAndAPickAsksBilling() {
        awaitStart();
        Idle.frames(activity, 1000);
        // Before any product is added the product list is empty, so the dialog shows the not-found
        // message instead of items.
        assertEquals(activity.getString(R.string.subscription_items_not_found), purchaseDialogMessage());

        addProducts();
        AlertDialog dialog = purchaseDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // A two-phase product reads as the second phase's price and period followed by the first
        // phase as a trial, with P1M shown as 1 month and P1W as 1 week; the one-phase yearly row
        // has no trial note.
        assertEquals("Monthly ¥300 / 1 month (Free trial: 1 week)", items.getItem(0).toString());
        assertEquals("Yearly ¥3,000 / 1 year", items.getItem(1).toString());
        Shadows.shadowOf(dialog).clickOnItem(1);
        // billing is unavailable here: its error
        await(() -> activity.getString(R.string.billing_unavailable).equals(dialogMessage()));
    }

    /**
     * Opens the dialog, reads its message and dismisses it, so a later check cannot see this
     * dialog.
     */
    String purchaseDialogMessage() {
        purchaseDialog();
        String message = dialogMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void billingResponsesAndPurchasesReachTheUser() throws Exception {
        awaitStart();
        // The listener the store would call is a private field, read by reflection so that
        // responses can be injected without a store.
        PurchasesUpdatedListener store = ReflectionHelpers.getField(app(), "billingListener");
        // Codes and messages pair by index, and each call must set the error message at once, with
        // no frames run in between.
        int[] codes = {1, 2, 3, 4, 5, 6, 7, 8, -1, -2, -3, 12};
        int[] messages = {R.string.billing_canceled, R.string.billing_service_unavailable, R.string.billing_unavailable,
                R.string.billing_item_unavailable, R.string.billing_developer_error, R.string.billing_error,
                R.string.billing_item_already_owned, R.string.billing_item_unavailable, R.string.billing_service_disconnected,
                R.string.subscription_not_supported, R.string.billing_item_not_owned, R.string.billing_error};
        for (int i = 0; i < codes.length; i++) {
            store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(codes[i]).build(), null);
            // Only code 12 gets its number appended: its expected text is the generic error
            // message, a space and 12.
            String expected = activity.getString(messages[i]) + (codes[i] == 12 ? " 12" : "");
            assertEquals(expected, app().getErrorMessage());
        }
        // After the loop, the dialog that is showing carries the last error, the one for code 12.
        Idle.frames(activity, 200);
        assertEquals(activity.getString(R.string.billing_error) + " 12", dialogMessage());

        // a pending purchase is refused
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // verifyPurchase rejects a pending purchase on its own; sent through the listener, the
        // same purchase sets the verify-failed message and leaves the status NP.
        assertFalse(app().verifyPurchase(DrawerTest.purchase("tokyo_maps_monthly", 4)));
        store.onPurchasesUpdated(ok, Collections.singletonList(DrawerTest.purchase("tokyo_maps_monthly", 4)));
        assertEquals(activity.getString(R.string.failed_verify_payload), app().getErrorMessage());
        assertEquals(AppController.PurchaseStatus.NP, app().getSubscriptionStatus());

        // a purchased one is taken: "subscription updated", and the map list follows
        store.onPurchasesUpdated(ok, Collections.singletonList(DrawerTest.purchase("tokyo_maps_monthly", 0)));
        // The status changes to P at once, while the dialog and the fetched map list arrive later,
        // so they are awaited together.
        assertEquals(AppController.PurchaseStatus.P, app().getSubscriptionStatus());
        await(() -> activity.getString(R.string.subscription_updated).equals(dialogMessage()) && app().maps != null);
    }

    String text(BillingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void subscriptionInfoScreenShowsThePurchase() throws Exception {
        awaitStart();
        // The screen is built only after the start has finished, so it reads the controller's
        // loaded state.
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class).setup();
        BillingActivity screen = controller.get();
        assertEquals(activity.getString(R.string.subscription_info), screen.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.no_purchased_item), text(screen, R.id.textViewSkuDetailsTitle));
        ViewGroup rows = screen.findViewById(R.id.LinearLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // With nothing purchased, the children at indexes 3 to 15 are GONE and all the others
            // stay VISIBLE.
            assertEquals("child " + i, i >= 3 && i <= 15 ? View.GONE : View.VISIBLE, rows.getChildAt(i).getVisibility());
        }

        // a purchase and the store's details arrive; refresh shows them
        app().verifyPurchase(DrawerTest.purchase("tokyo_maps_monthly", 0));
        addProducts();
        // The refresh action is fired by its menu id, as a toolbar tap would, so that the screen
        // rereads the purchase and details set above.
        Idle.frames(screen, 100);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals("child " + i, View.VISIBLE, rows.getChildAt(i).getVisibility());
        }
        assertEquals("GPA.0001", text(screen, R.id.textViewOrderId));
        assertEquals("tokyo_maps_monthly", text(screen, R.id.textViewSku));
        // The purchase time from DrawerTest's JSON appears in the year.month.day form.
        assertEquals("2026.01.01", text(screen, R.id.textViewPurchasedDate));
        assertEquals(activity.getString(R.string.auto_renewing_true), text(screen, R.id.textViewIsAutoRenewing));
        assertEquals("Monthly", text(screen, R.id.textViewSkuDetailsTitle));
        // the first pricing phase: the trial
        assertEquals("Free", text(screen, R.id.textViewSkuDetailsPrice));
        // Unlike the purchase dialog, this screen shows the raw ISO period code.
        assertEquals("P1W", text(screen, R.id.textViewSkuDetailsPeriod));

        // The store button starts an intent for the store's details page of the app's own package.
        screen.findViewById(R.id.buttonLaunchPlayStore).performClick();
        assertEquals("market://details?id=jp.or.velranor.jisoumaps.tokyo", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.buttonLaunchPurchaseHistoryActivity).performClick();
        Intent history = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseHistoryActivity.class.getName(), history.getComponent().getClassName());
        screen.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // the newlines, 13 here.
        assertEquals(13, copied.split("\n", -1).length - 1);
        assertTrue(copied.contains("\nGPA.0001\n"));
        // the purchase button offers the items other than the one owned
        screen.findViewById(R.id.buttonPurchase).performClick();
        Idle.frames(screen, 200);
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two products minus the owned monthly one leaves a single item.
        assertEquals(1, change.getListView().getAdapter().getCount());
        // The harness finishes only MainActivity, so this second activity is torn down here.
        controller.pause().stop().destroy();
    }
}
