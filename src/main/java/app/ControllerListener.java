package app;

/**
 * Billing and map-list events that AppController sends to its listeners.
 */
public interface ControllerListener {
    void onPurchasesUpdated();

    void onPurchased();

    void onMapsLoaded();

    void onBillingError();
}
