/*
 * Relays network changes from ConnectivityManager callbacks to listeners kept in one static list
 * shared by every instance: onAvailable calls each listener's onNetworkAvailable, and onLost calls
 * its onNetworkLost.
 */
package app.map;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public static final String TAG = ConnectivityCallback.class.getSimpleName();

    /**
     * The copy-on-write list lets listeners be added or removed while a dispatch loop runs; each
     * loop walks a snapshot of the list.
     */
    private static List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(PurchaseListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        for (PurchaseListener listener : listeners) {
            listener.onNetworkAvailable();
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        for (PurchaseListener listener : listeners) {
            listener.onNetworkLost();
        }
    }
}
