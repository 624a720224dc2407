package app.map;

/**
 * The controller's events plus the network events of ConnectivityCallback and ConnectivityReceiver.
 */
public interface PurchaseListener extends app.ControllerListener {
    void onNetworkAvailable();

    void onNetworkLost();
}
