/*
 * Turns each connectivity broadcast into a call on every listener in a static list: onNetworkLost
 * when the system reports no active network, otherwise onNetworkAvailable.
 */
package app.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectivityReceiver extends BroadcastReceiver {
    public static final String TAG = ConnectivityReceiver.class.getSimpleName();

    /**
     * Static, so every receiver instance notifies the same listeners; copy-on-write keeps a loop
     * unaffected by registrations made during it.
     */
    private static List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(PurchaseListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline; any other broadcast, even one where nothing
        // changed for the app, sends every listener onNetworkAvailable again.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            for (PurchaseListener listener : listeners) {
                listener.onNetworkLost();
            }
        } else {
            for (PurchaseListener listener : listeners) {
                listener.onNetworkAvailable();
            }
        }
    }
}
