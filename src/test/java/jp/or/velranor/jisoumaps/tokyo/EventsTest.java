/*
 * Fires AppController's static notifications and the network callback directly, then checks what
 * MainActivity shows: the error or subscription-updated dialog, a rebuilt drawer menu, and a
 * snackbar for a lost network that goes away once the network returns. While the activity is
 * paused an event shows nothing until resume.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static host.AppStart.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Network;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import host.Idle;

/** Billing and network events reach the screen, and wait while it is paused. */
public class EventsTest extends AppHarness {

    /**
     * Closes any dialog that is up and checks none remains, so a following assertion can only see
     * a dialog that the next event opened.
     */
    void dismissDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
        Idle.frames(activity, 100);
        assertNull(dialogMessage());
    }

    @Test
    public void billingEventsShowDialogsAndRefreshTheDrawer() {
        awaitStart();
        dismissDialog();
        // Static notifications reach MainActivity through the listener it registered, not through
        // this test's references.
        AppController.notifyError();
        Idle.frames(activity, 100);
        assertEquals(app().getErrorMessage(), dialogMessage());

        dismissDialog();
        AppController.notifyPurchased();
        Idle.frames(activity, 100);
        assertEquals(activity.getString(R.string.subscription_updated), dialogMessage());

        // With the menu cleared, the not-purchased header can only come back through the update
        // notification.
        drawerMenu().clear();
        AppController.notifyUpdated();
        Idle.frames(activity, 100);
        assertEquals(activity.getString(R.string.not_purchased), drawerTitles().get(0));
    }

    @Test
    public void networkLostShowsSnackbarAndAvailableDismissesIt() {
        awaitStart();
        // Robolectric makes a network handle with id 1, and the callback is called directly rather
        // than through the connectivity manager.
        Network network = ShadowNetwork.newInstance(1);
        app().networkCallback.onLost(network);
        Idle.frames(activity, 500);
        assertEquals(activity.getString(R.string.cannot_display_maps), snackbar());

        app().networkCallback.onAvailable(network);
        Idle.frames(activity, 1000);
        assertNull(snackbar());
    }

    @Test
    public void eventsWhilePausedRunOnResume() {
        awaitStart();
        dismissDialog();
        controller.pause();
        AppController.notifyPurchased();
        Idle.frames(activity, 100);
        // Frames run while paused, yet no dialog appears; the resume below shows that the event
        // was held, not dropped.
        assertNull(dialogMessage());

        controller.resume();
        Idle.frames(activity, 100);
        assertTrue(activity.getString(R.string.subscription_updated).equals(dialogMessage()));
    }
}
