/*
 * Keeps app-wide state for a map-viewing app: remote configuration, Play Billing subscriptions,
 * and the downloaded map catalogue. On startup, onCreate queues fetchConfig. Its response fills
 * the SKU id lists, decodes a key and a base URL, and calls connectBilling. Once the billing
 * client connects, it queries active subscriptions, purchase history and product details. Verified
 * purchases set currentPurchase, and fetchMapData sends that purchase's fields as query parameters
 * when it downloads the map list. Results and errors are broadcast through the static
 * ControllerListener list, and listeners read the data back through the getters and
 * getErrorMessage.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ArrayAdapter;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.map.ConnectivityCallback;
import app.map.ConnectivityReceiver;
import app.ControllerListener;
import app.map.MapGroup;
import app.map.MapInfo;
import app.map.NamedStrings;
import app.map.Region;
import app.map.Size;
import app.map.ZoomRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import androidx.multidex.MultiDexApplication;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.google.common.collect.ImmutableList;
import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Only one instance exists per process. It is stored in the static field during onCreate, so
 * getInstance returns null until the framework has created this Application.
 */
public class AppController extends MultiDexApplication {
    /**
     * Assigned in onCreate before any network or billing work is queued.
     */
    private static AppController instance;
    private RequestQueue requestQueue;
    /**
     * Posts billing work to the main looper. It is created at the end of onCreate and used only by
     * runWhenConnected and connectAndRun, which run after that point.
     */
    private Handler mainHandler;

    /**
     * A copy-on-write list, so a listener can add or remove itself inside a notify callback
     * without a ConcurrentModificationException. Each notify loop walks a snapshot of the list.
     */
    private static List<ControllerListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private static List<ControllerListener> pendingListeners = new CopyOnWriteArrayList<>();

    /**
     * Every product id from the config: the "s" ids followed by the "o" ids. It drives the
     * product-details query, verifyPurchase matching and getSubscriptionStatus.
     */
    private ArrayList<String> skuIds;
    /**
     * Only the "s" ids from the config. getSelectedSkuDetails filters and orders skuDetails by
     * this list.
     */
    private ArrayList<String> subscriptionSkus;
    private ArrayList<String> otherSkus;
    /**
     * Product details kept in skuIds order. It is replaced by a new list on each successful
     * querySkuDetails response.
     */
    private ArrayList<ProductDetails> skuDetails;
    /**
     * Decoded with decodeSecret from the config field "a". fetchMapData appends purchase
     * parameters to it.
     */
    private String baseUrl;
    /**
     * Taken as-is from the config field "l". When a purchase exists, it gets a second,
     * fire-and-forget request with the same parameters.
     */
    private String secondaryUrl;
    private String secretKey;
    /**
     * Rebuilt as a new list on each successful fetchMapData response. Its group and item positions
     * are the coordinates that findMapPosition returns.
     */
    public ArrayList<MapGroup> maps;
    public ArrayList<NamedStrings> sections;
    /**
     * Cleared in place and refilled on each map response, holding one JSON object per map across
     * all groups.
     */
    public ArrayList<JSONObject> mapJsonObjects;
    /**
     * Backs the adapter. It is cleared and refilled in place rather than replaced, so the adapter
     * keeps seeing the same list object.
     */
    public ArrayList<String> mapNames;
    public ArrayAdapter<String> adapter;

    private static final String TAG = AppController.class.getSimpleName();

    private Context appContext = this;
    /**
     * Set true only after a successful billing setup and false when the service disconnects.
     * runWhenConnected uses it to choose between posting directly and reconnecting first.
     */
    private boolean connected;
    private BillingClient billingClient;
    /**
     * Any purchase change reported to billingListener re-queries purchase history. The disconnect
     * hook is called from connectBilling but does nothing.
     */
    private final PurchaseListener purchaseListener = new PurchaseListener() {

        @Override
        public void onPurchasesChanged(List<Purchase> ignored) {
            queryPurchaseHistory();
        }

        @Override
        public void onDisconnected() {
            // nothing to do.
        }
    };

    /**
     * Receives the active-subscription query started by querySubscriptions. Each purchase is
     * verified, which may acknowledge it and set currentPurchase, before listeners are told the
     * purchases changed.
     */
    private final PurchasesResponseListener purchasesUpdatedListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            // The stored list is replaced even when it is null or empty. In that case no
            // notification is sent.
            purchases = list;
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    verifyPurchase(purchase);
                }

                notifyUpdated();
            };
        }
    };

    /**
     * The last purchase in state "purchased" whose first product id is in skuIds or otherSkus. It
     * is null until verifyPurchase finds one.
     */
    private Purchase currentPurchase;

    private final List<Purchase> purchaseList = new ArrayList<>();
    private List<Purchase> purchases;
    private List<PurchaseHistoryRecord> purchaseHistory;
    /**
     * The response code of the most recent billing setup attempt, including 0 on success.
     */
    private int lastErrorCode = -1;
    private String errorMessage;

    ConnectivityReceiver networkReceiver;
    ConnectivityCallback networkCallback;

    /**
     * A locale change re-runs fetchConfig. That rebuilds the SKU lists and sections and calls
     * connectBilling again on the existing client.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchConfig();
        }
    };

    /**
     * Like the other notify methods, runs each listener callback on the caller's thread. Callers
     * set errorMessage first so listeners can read it through getErrorMessage.
     */
    public static void notifyError() {
        for (ControllerListener pl : purchaseListeners) {
            pl.onBillingError();
        }
    }

    public static void notifyPurchased() {
        for (ControllerListener pl : purchaseListeners) {
            pl.onPurchased();
        }
    }

    public static void notifyUpdated() {
        for (ControllerListener pl : purchaseListeners) {
            pl.onPurchasesUpdated();
        }
    }

    public static void notifyMapsLoaded() {
        for (ControllerListener pl : purchaseListeners) {
            pl.onMapsLoaded();
        }
    }

    // Maps a billing response code to a message for the user.
    private void handleBillingError(int errorCode) {
        // The cases are integer BillingResult response codes. Any code not listed falls to the
        // default: for example, 12 produces the billing_error text followed by a space and "12".
        switch (errorCode) {
        case 1:
            errorMessage = getString(R.string.billing_canceled);
            break;
        case 3:
            errorMessage = getString(R.string.billing_unavailable);
            break;
        case 2:
            errorMessage = getString(R.string.billing_service_unavailable);
            break;
        case 5:
            errorMessage = getString(R.string.billing_developer_error);
            break;
        case 7:
            errorMessage = getString(R.string.billing_item_already_owned);
            break;
        case -3:
            errorMessage = getString(R.string.billing_item_not_owned);
            break;
        case 4:
        case 8:
            errorMessage = getString(R.string.billing_item_unavailable);
            break;
        case -1:
            errorMessage = getString(R.string.billing_service_disconnected);
            break;
        case -2:
            errorMessage = getString(R.string.subscription_not_supported);
            break;
        case 6:
            errorMessage = getString(R.string.billing_error);
            break;
        default:
            errorMessage = getString(R.string.billing_error) + ' ' + errorCode;
        }
        // Sent for every code, including user cancellation (code 1), so listeners see a cancel as
        // an error.
        notifyError();
    }

    /**
     * A thin wrapper that keeps the XOR step behind one name for decodeSecret.
     */
    private static byte[] xorWithKey(byte[] a, String key) {
        return xorBytes(a, key);
    }

    // Base64 decodes the value and XORs it with the package name.
    private String decodeSecret(String base64) {
        // First Base64-decodes the input. The decoded bytes go through a String and back to bytes
        // using the platform default charset before they are XORed with the package name.
        byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        String key = new String(bytes);
        bytes = xorWithKey(key.getBytes(), getPackageName());
        return new String(bytes);
    }

    /**
     * XORs each data byte with the key repeated end to end. The result has the same length as the
     * data, and empty data gives an empty array.
     */
    private static byte[] xorBytes(byte[] data, String key) {
        byte[] keyBuffer = new byte[0];

        byte[] decryptedBytes = new byte[data.length];

        // Appends the whole key until the buffer is at least as long as the data. For example, 5
        // data bytes with key "ab" grow the buffer to "ababab", and only its first 5 bytes are
        // used. The key must be non-empty, or the buffer never grows and this loop does not end.
        while (keyBuffer.length < data.length) {
            StringBuilder sb = new StringBuilder(new String(keyBuffer));
            sb.append(key);
            keyBuffer = sb.toString().getBytes();
        }

        for (int nIndex = 0; nIndex < data.length; nIndex++){
            decryptedBytes[nIndex] = (byte) (data[nIndex] ^ keyBuffer[nIndex]);
        }
        return decryptedBytes;
    }

    /**
     * A callback for purchase changes and disconnects. The only implementation is the
     * purchaseListener field.
     */
    public interface PurchaseListener {
        public void onPurchasesChanged(List<Purchase> purchases);
        public void onDisconnected();
    }

    /**
     * Runs the work asynchronously in both branches. If already connected, it posts to the main
     * handler. Otherwise it starts a billing connection, and connectAndRun posts the work only if
     * setup succeeds; on failure the runnable is dropped and an error is broadcast.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            mainHandler.post(runnable);
        }
        else {
            connectAndRun(runnable);
        }
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Called for each purchase from the purchase-flow callback. A purchase that passes
     * verifyPurchase may have become currentPurchase, so the map list is fetched again with its
     * parameters before listeners hear of the purchase.
     */
    private void handlePurchase(final Purchase purchase) {
        if (!verifyPurchase(purchase)) {
            // Invalid purchase
            // show error to user
            errorMessage = getString(R.string.failed_verify_payload);
            notifyError();
            return;
        }
        fetchMapData();
        notifyPurchased();
    }

    /**
     * Builds the billing client once and reuses it on later calls, such as after a locale change.
     * Each call queues one more round of the three queries on a connected client.
     */
    private void connectBilling() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(billingListener)
                    .enablePendingPurchases()
                    .build();
        }
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener != null) {
                    purchaseListener.onDisconnected();
                }
                // The three queries are asynchronous, so their callbacks may arrive in any order.
                // Each one notifies listeners on its own.
                querySubscriptions();
                queryPurchaseHistory();
                querySkuDetails();
            }
        });
    }

    /**
     * Called by the billing library with results of launchBillingFlow and other purchase updates.
     * History is re-queried before the response code is checked, so it runs even for errors.
     */
    private PurchasesUpdatedListener billingListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (purchaseListener != null) {
                purchaseListener.onPurchasesChanged(purchases);
            }
            int responseCode = billingResult.getResponseCode();
            // A response of 0 with a null purchase list is still treated as an error.
            // handleBillingError(0) hits the default case and shows billing_error followed by "
            // 0".
            if (responseCode != 0
                || purchases == null) {
                handleBillingError(responseCode);
                return;
            }

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    };

    /**
     * Guards against connectBilling not having built the client yet. purchasesUpdatedListener
     * handles the result.
     */
    private void querySubscriptions() {
        if (billingClient == null) {
            errorMessage = getString(R.string.billing_client_null);
            notifyError();
            return;
        }

        // "subs" is the library's product-type string for subscriptions, so only subscription
        // purchases are returned.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(params, purchasesUpdatedListener);

    }

    /**
     * Wrapped in runWhenConnected, so when called from connectBilling it is posted once more to
     * the main handler rather than run inline.
     */
    private void querySkuDetails() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
            // "subscriptions" is the library's feature-type string. A non-zero code means the
            // device's store cannot sell subscriptions.
            if (billingClient.isFeatureSupported("subscriptions").getResponseCode() != 0) {
                errorMessage = getString(R.string.subscription_not_supported);
                notifyError();
                return;
            }

            // Empty until a config response has filled skuIds, so an early call reports that no
            // items were found.
            if (skuIds == null || skuIds.size() == 0) {
                errorMessage = getString(R.string.subscription_items_not_found);
                notifyError();
                return;
            }

            // Every id, including the "o" ids, is requested as a subscription product.
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            for (int ix = 0; ix < skuIds.size(); ++ix) {
                String sku = skuIds.get(ix);

                QueryProductDetailsParams.Product item = QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(sku)
                    .setProductType("subs")
                    .build();
                productList.add(item);
            }

            QueryProductDetailsParams queryRequest = QueryProductDetailsParams
                .newBuilder()
                .setProductList(productList)
                .build();
            billingClient.queryProductDetailsAsync(queryRequest, new ProductDetailsResponseListener() {

                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == 0) {
                        // Reorders the response to match skuIds. Ids the store did not return are
                        // skipped, and an id listed twice in skuIds is added twice. For example,
                        // skuIds [A, B] with a response of [B, A] gives [A, B].
                        skuDetails = new ArrayList<>();
                        for (int itemIx = 0; itemIx < skuIds.size(); ++itemIx) {
                            String sku = skuIds.get(itemIx);
                            for (int ix = 0; ix < list.size(); ++ix) {
                                ProductDetails skuDetail = list.get(ix);
                                String detailSku = skuDetail.getProductId();
                                if (detailSku.equals(sku))
                                    skuDetails.add(skuDetail);
                            }
                        }
                    } else {
                        handleBillingError(responseCode);
                    }
                }
            });
        }});
    }

    /**
     * Listeners are static and outlive any activity, so a registered listener stays referenced
     * until it is removed here.
     */
    public static void removeListener(ControllerListener listener) {
        purchaseListeners.remove(listener);
    }

    public static void addListener(ControllerListener listener) {
        purchaseListeners.add(listener);
    }

    /**
     * An empty or null tag falls back to the class name, so every request carries a tag.
     */
    public <T> void addToRequestQueue(JsonObjectRequest req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Returns the live list, not a copy. It is the same object getAllSkuDetails returns.
     */
    public ArrayList<ProductDetails> getSkuDetails() {
        return skuDetails;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns (group index, index within group) for the first map whose mapTypeName equals the
     * given name. For example, with groups [[x, y], [z]], searching for z gives (1, 0). A missing
     * name, or a catalogue that has not loaded, also gives (0, 0), the same as the first map.
     */
    public Size findMapPosition(String mapName) {
        if (maps != null) {
            int section = 0;
            for (MapGroup mg : maps) {
                if (mg.maps != null) {
                    int index = 0;
                    for (MapInfo mi : mg.maps) {
                        if (mi.mapTypeName.equals(mapName)) {
                            return new Size(section, index);
                        }
                        ++index;
                    }
                }
                ++section;
            }
        }
        return new Size(0, 0);
    }

    public ArrayList<ProductDetails> getAllSkuDetails() {
        return skuDetails;
    }

    /**
     * Keeps only the details whose id appears in subscriptionSkus, in subscriptionSkus order. It
     * returns an empty list when either list is empty or null.
     */
    public ArrayList<ProductDetails> getSelectedSkuDetails() {
        ArrayList<ProductDetails> skus = new ArrayList<>();
        if (subscriptionSkus != null && subscriptionSkus.size() > 0)
        {
            for (int ix = 0; ix < subscriptionSkus.size(); ++ix) {
                String sku = subscriptionSkus.get(ix);
                if (skuDetails != null && skuDetails.size() > 0) {
                    for (int ix2 = 0; ix2 < skuDetails.size(); ++ix2) {
                        ProductDetails skuDetail = skuDetails.get(ix2);
                        String detailSku = skuDetail.getProductId();
                        if (detailSku.equals(sku))
                            skus.add(skuDetail);
                    }
                }
            }
        }
        return skus;
    }

    public Purchase getCurrentPurchase() {
        return currentPurchase;
    }

    public List<PurchaseHistoryRecord> getPurchaseHistory() {
        return purchaseHistory;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * Creates the Volley queue lazily on first use. On API 19 and below, it first tries to update
     * the security provider through Play services, then builds the queue on an HTTP stack with a
     * custom TLS socket factory.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
                try {
                    // If Play services can be repaired, the user gets a notification. If Play
                    // services are not available at all, that exception is ignored and the queue
                    // is still created.
                    ProviderInstaller.installIfNeeded(this.getApplicationContext());
                } catch (GooglePlayServicesRepairableException e) {

                    // Prompt the user to install/update/enable Google Play services.
                    GoogleApiAvailability.getInstance().showErrorNotification(
                            this.getApplicationContext(),
                            e.getConnectionStatusCode());

                } catch (GooglePlayServicesNotAvailableException e) {
                }

                HurlStack stack = null;
                try {
                    stack = new HurlStack(null, new TLSSocketFactoryForVolley());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    // If the custom socket factory cannot be created, a default HurlStack is used
                    // so that a queue is always built.
                    stack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    stack = new HurlStack();
                }
                requestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
            }else{
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

        }
        return requestQueue;
    }

    /**
     * The index refers to the selected subscriptions with the currently owned product removed. For
     * example, if the selected list is [A, B, C] and the current purchase is A, index 0 launches
     * B. An index outside that filtered list throws before any billing call is made.
     */
    public void launchPurchaseFlow(Activity activity, int index) {
        ArrayList<ProductDetails> skus = new ArrayList<>();
        ArrayList<ProductDetails> selectedSkus = getSelectedSkuDetails();
        for (int i = 0; i < selectedSkus.size(); ++i) {
            ProductDetails sku = selectedSkus.get(i);
            if (currentPurchase != null && currentPurchase.getProducts().size() > 0) {
                String purchased = currentPurchase.getProducts().get(0);
                if (purchased.equals(sku.getProductId()))
                    continue;
            }
            skus.add(sku);
        }
        String skuName = skus.get(index).getProductId();
        ProductDetails skuDetail = skus.get(index);
        runWhenConnected(new Runnable() {
            Activity activity;
            String sku;
            private ProductDetails detail;
            // Copies the arguments into the runnable's own fields so run() uses the values
            // captured at launch time.
            private Runnable configure(Activity act, String sku, ProductDetails skuDetail) {
                this.activity = act;
                this.sku = sku;
                this.detail = skuDetail;
                return this;
            }
            @Override
            public void run() {
                if (billingClient.isFeatureSupported("subscriptions").getResponseCode() != 0) {
                    errorMessage = getString(R.string.subscription_not_supported);
                    notifyError();
                    return;
                }

                // Uses the first offer of the product. A product with no subscription offers would
                // fail here.
                String offerToken = detail.getSubscriptionOfferDetails().get(0).getOfferToken();
                ImmutableList<BillingFlowParams.ProductDetailsParams> params = ImmutableList
                    .of(BillingFlowParams.ProductDetailsParams
                        .newBuilder()
                        .setProductDetails(detail)
                        .setOfferToken(offerToken)
                        .build());

                BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(params);

                // When a purchase already exists, its token is passed so that the new product
                // replaces the old subscription rather than adding a second one.
                if (currentPurchase != null) {
                    BillingFlowParams.SubscriptionUpdateParams oldToken = BillingFlowParams.SubscriptionUpdateParams
                        .newBuilder()
                        .setOldPurchaseToken(currentPurchase.getPurchaseToken())
                        .setSubscriptionReplacementMode(3)
                        .build();
                    billingFlowParamsBuilder.setSubscriptionUpdateParams(oldToken);
                }
                BillingFlowParams flowParams = billingFlowParamsBuilder.build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        }.configure(activity, skuName, skuDetail));
    }

    /**
     * The result type of getSubscriptionStatus.
     */
    enum PurchaseStatus {
        NP, // not purchased
        P, // purchased
        U, // unknown
    }

    /**
     * Returns U while skuIds is null or empty, for example before the config has loaded. It
     * returns P when currentPurchase's first product id is in skuIds, and NP otherwise.
     */
    public PurchaseStatus getSubscriptionStatus() {
        if (skuIds == null)
            return PurchaseStatus.U;
        if (skuIds.size() == 0)
            return PurchaseStatus.U;
        for (int ix = 0; ix < skuIds.size(); ++ix) {
            String sku = skuIds.get(ix);
            if (currentPurchase != null && sku.equals(currentPurchase.getProducts().get(0)))
                return PurchaseStatus.P;
        }
        return PurchaseStatus.NP;
    }

    /**
     * Needs a built billingClient. It is called from connectBilling's runnable and from
     * purchaseListener, both of which run after the client exists. A successful non-null result
     * replaces purchaseHistory and notifies listeners, and a failure goes through
     * handleBillingError.
     */
    public void queryPurchaseHistory() {
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams
            .newBuilder()
            .setProductType("subs")
            .build();
        billingClient.queryPurchaseHistoryAsync(params, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    purchaseHistory = list;
                    if (purchaseHistory != null) {
                        for (PurchaseHistoryRecord purchase : purchaseHistory) {
                            long tm = purchase.getPurchaseTime();
                            String token = purchase.getPurchaseToken();;
                            String sig = purchase.getSignature();
                            String sku = purchase.getProducts().get(0);
                            String json = purchase.getOriginalJson();

                        }
                        notifyUpdated();
                    }
                } else {
                    handleBillingError(responseCode);
                }
            }
        });
    }

    /**
     * Without a current purchase, it requests baseUrl with no parameters. With one, it appends the
     * purchase's order id, package, first product id, time, token, signature and auto-renew flag
     * as query parameters.
     */
    public void fetchMapData() {
        String url = baseUrl;
        String orderId = "";
        String packageName = "";
        String sku = "";
        String purchaseTime = "";
        String purchaseToken = "";
        String signature = "";
        String isAutoRenewing = "";
        if (currentPurchase != null) {
            orderId = currentPurchase.getOrderId();
            packageName = currentPurchase.getPackageName();
            sku = currentPurchase.getProducts().get(0);
            purchaseTime = String.valueOf(currentPurchase.getPurchaseTime());
            purchaseToken = currentPurchase.getPurchaseToken();
            signature = currentPurchase.getSignature();
            isAutoRenewing = String.valueOf(currentPurchase.isAutoRenewing());
            url = baseUrl
                + "?orderId=" + orderId
                + "&packageName=" + packageName
                + "&sku=" + sku
                + "&purchaseTime=" + purchaseTime
                + "&token=" + purchaseToken
                + "&signature=" + signature
                + "&isAutoRenewing=" + isAutoRenewing
                ;
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray maps = response.getJSONArray("maps");
                        // A new group list replaces the old one, while the JSON and name lists are
                        // cleared in place so the adapter's backing list stays the same object.
                        AppController.this.maps = new ArrayList<>();
                        mapJsonObjects.clear();
                        mapNames.clear();
                        for (int ix = 0; ix < maps.length(); ++ix) {
                            JSONObject item = maps.getJSONObject(ix);
                            String name = item.getString("name");
                            JSONArray mapList = item.getJSONArray("maps");
                            MapGroup mapGroup = new MapGroup();
                            mapGroup.name = name;
                            ArrayList<MapInfo> _maps = new ArrayList<MapInfo>();
                            for (int ix2 = 0; ix2 < mapList.length(); ++ix2) {
                                JSONObject theMap = mapList.getJSONObject(ix2);
                                mapJsonObjects.add(theMap);
                                MapInfo mapInfo = new MapInfo(AppController.getInstance());
                                if (theMap.isNull("name") == false) {
                                    String mapName = theMap.getString("name");
                                    mapNames.add(mapName);
                                    mapInfo.name = mapName;
                                    // Volley delivers responses on the main thread, so the adapter
                                    // is refreshed there, once per named map.
                                    adapter.notifyDataSetChanged();
                                }
                                ZoomRange zoom = new ZoomRange();
                                if (theMap.isNull("resolution") == false) {
                                    JSONObject res = theMap.getJSONObject("resolution");
                                    // A zoom range is attached only when both bounds are present.
                                    // Otherwise mapInfo keeps its default.
                                    if (res.isNull("maximum") == false && res.isNull("minimum") == false) {
                                        zoom.maxZoom = res.getInt("maximum");
                                        zoom.minZoom = res.getInt("minimum");
                                        mapInfo.zoomRange = zoom;
                                    }
                                }
                                if (theMap.isNull("year") == false)
                                    mapInfo.year = theMap.getInt("year");
                                if (theMap.isNull("regions") == false) {
                                    JSONArray regs = theMap.getJSONArray("regions");
                                    ArrayList<Region> regions = new ArrayList<Region>();
                                    for (int ix3 = 0; ix3 < regs.length(); ++ix3) {
                                        JSONObject reg = regs.getJSONObject(ix3);
                                        Region region = new Region();
                                        if (reg.isNull("id") == false)
                                            region.name = reg.getString("id");
                                        if (reg.isNull("north") == false)
                                            region.north = reg.getDouble("north");
                                        if (reg.isNull("east") == false)
                                            region.east = reg.getDouble("east");
                                        if (reg.isNull("south") == false)
                                            region.south = reg.getDouble("south");
                                        if (reg.isNull("west") == false)
                                            region.west = reg.getDouble("west");
                                        regions.add(region);
                                    }
                                    mapInfo.regions = regions;
                                }
                                if (theMap.isNull("description") == false)
                                    mapInfo.attribution = theMap.getString("description");
                                if (theMap.isNull("URLTemplate") == false)
                                    mapInfo.urlTemplate = theMap.getString("URLTemplate");
                                if (theMap.isNull("permission") == false)
                                    mapInfo.license = theMap.getString("permission");
                                if (theMap.isNull("maptypename") == false)
                                    mapInfo.mapTypeName = theMap.getString("maptypename");
                                // Builds a map from legend key to URL. A legend without "url"
                                // throws JSONException and abandons the rest of the parse.
                                if (theMap.isNull("legends") == false) {
                                    HashMap<String,String> hm = new HashMap<String,String>();
                                    JSONObject legends = theMap.getJSONObject("legends");
                                    for (Iterator<String> iter = legends.keys(); iter.hasNext();) {
                                        String lkey = iter.next();
                                        JSONObject legend = legends.getJSONObject(lkey);
                                        String legendURL = legend.getString("url");
                                        hm.put(lkey, legendURL);
                                    }
                                    mapInfo.legends = hm;
                                }
                                _maps.add(mapInfo);
                            }
                            mapGroup.maps = _maps;
                            AppController.this.maps.add(mapGroup);
                        }

                        // Reached only when the whole response parsed. After a JSONException,
                        // maps, mapNames and mapJsonObjects may be partly rebuilt and listeners
                        // are not notified.
                        notifyMapsLoaded();

                    } catch (JSONException e) {
                        // a malformed response is ignored
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NetworkError) {

                    } else if (error instanceof ServerError) {

                    } else if (error instanceof AuthFailureError) {

                    } else if (error instanceof ParseError) {

                    } else if (error instanceof NoConnectionError) {

                    } else if (error instanceof TimeoutError) {

                    }
                }
            });

        String tag = getString(R.string.tag_json_obj);
        addToRequestQueue(jsObjRequest, tag);

        // Sent only when there is a purchase and the config supplied "l". It uses the same
        // parameters and tag as the main request, and its response is not read.
        if (currentPurchase != null && secondaryUrl!=null) {
            String url2 = secondaryUrl
                    + "?orderId=" + orderId
                    + "&packageName=" + packageName
                    + "&sku=" + sku
                    + "&purchaseTime=" + purchaseTime
                    + "&token=" + purchaseToken
                    + "&signature=" + signature
                    + "&isAutoRenewing=" + isAutoRenewing
                    ;
            JsonObjectRequest jsObjRequest2 = new JsonObjectRequest(
                    Request.Method.GET,
                    url2,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error instanceof NetworkError) {

                            } else if (error instanceof ServerError) {

                            } else if (error instanceof AuthFailureError) {

                            } else if (error instanceof ParseError) {

                            } else if (error instanceof NoConnectionError) {

                            } else if (error instanceof TimeoutError) {

                            }
                        }
                    });
            addToRequestQueue(jsObjRequest2, tag);
        }

    }

    /**
     * Downloads the config: "k" is the encoded key, "s" the subscription ids, "o" the other ids,
     * "a" the encoded base URL, "l" the secondary URL and "i" the sections. Fields are read in
     * order, so a missing field stops processing at that point. Everything set before it is kept,
     * and the later steps are skipped.
     */
    public void fetchConfig() {
        String url = getString(R.string.keys_url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String encodedKey = response.getString("k");
                            String key = AppController.this.decodeSecret(encodedKey);
                            AppController.this.secretKey = key;
                            JSONArray sub = response.getJSONArray("s");
                            // Cleared in place before refilling, so a second config response
                            // replaces the ids instead of adding duplicates.
                            skuIds.clear();
                            subscriptionSkus.clear();
                            for (int ix = 0; ix < sub.length(); ++ix) {
                                String val = sub.getString(ix);
                                skuIds.add(val);
                                subscriptionSkus.add(val);
                            }
                            // The "o" ids are added only to skuIds. They take part in queries and
                            // purchase matching but are left out of getSelectedSkuDetails.
                            otherSkus.clear();
                            sub = response.getJSONArray("o");
                            for (int ix = 0; ix < sub.length(); ++ix) {
                                String val = sub.getString(ix);
                                skuIds.add(val);
                            }
                            String baseUrl = response.getString("a");
                            baseUrl = AppController.this.decodeSecret(baseUrl);
                            AppController.this.baseUrl = baseUrl;
                            // getString throws if "l" is missing, so this field is required for
                            // connectBilling to run.
                            AppController.this.secondaryUrl = response.getString("l");
                            // Called after the SKU lists and URLs are set, because the billing
                            // queries and the map fetch read them. A failure while parsing the "i"
                            // sections after this point leaves billing connected but sections
                            // partly built.
                            connectBilling();
                            JSONObject imgjson  = response.getJSONObject("i");
                            JSONArray sectionList = imgjson.getJSONArray("sections");
                            AppController.this.sections = new ArrayList<NamedStrings>();
                            for (int ix = 0; ix < sectionList.length(); ++ix) {
                                NamedStrings section = new NamedStrings();
                                JSONObject sectionJson = sectionList.getJSONObject(ix);
                                if (sectionJson.isNull("header") == false) {
                                    String name = sectionJson.getString("header");
                                    section.header = name;
                                }
                                if (sectionJson.isNull("footer") == false) {
                                    String caption = sectionJson.getString("footer");
                                    section.footer = caption;
                                }
                                if (sectionJson.isNull("rows") == false) {
                                    JSONArray rows = sectionJson.getJSONArray("rows");
                                    ArrayList<String> values = new ArrayList<String>();
                                    for (int ix2 = 0; ix2 < rows.length(); ++ix2) {
                                        values.add(rows.getString(ix2));
                                    }
                                    section.rows = values;
                                }
                                AppController.this.sections.add(section);
                            }
                        } catch (JSONException e) {
                            // a malformed response is ignored
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {

                        } else if (error instanceof ServerError) {

                        } else if (error instanceof AuthFailureError) {

                        } else if (error instanceof ParseError) {

                        } else if (error instanceof NoConnectionError) {

                        } else if (error instanceof TimeoutError) {

                        }
                    }
                });

        String tag = getString(R.string.tag_json_obj);
        addToRequestQueue(jsObjRequest, tag);
    }

    /**
     * Requires billingClient to have been built by connectBilling. On success it marks the client
     * connected and posts onDone to the main thread. On failure it broadcasts the error and drops
     * onDone, and lastErrorCode records the code either way.
     */
    public void connectAndRun(Runnable onDone) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0 ) {
                    connected = true;
                    if (onDone != null) {
                        mainHandler.post(onDone);
                    }
                } else {
                    handleBillingError(responseCode);
                }
                lastErrorCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenConnected start a new connection instead
                // of posting to a dead client.
                connected = false;
            }
        });
    }

    /**
     * Returns true for any purchase in state 1 and false for pending or other states. It
     * acknowledges unacknowledged purchases asynchronously and reports only a failed
     * acknowledgement.
     */
    boolean verifyPurchase(Purchase purchase) {
        // purchase state 1: purchased
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != 0) {
                            handleBillingError(responseCode);
                        }
                    }
                });
            }
            String orderId = purchase.getOrderId();
            String packageName = purchase.getPackageName();
            long purchaseTime = purchase.getPurchaseTime();
            boolean isAck = purchase.isAcknowledged();
            AccountIdentifiers ai = purchase.getAccountIdentifiers();
            ai.getObfuscatedAccountId();
            ai.getObfuscatedProfileId();
            String purchaseToken = purchase.getPurchaseToken();
            String signature = purchase.getSignature();

            // Matching uses only the first product id. Across calls, the last matching purchase
            // processed becomes currentPurchase.
            for (int ix = 0; ix < skuIds.size(); ++ix) {
                if (skuIds.get(ix).equals(purchase.getProducts().get(0)))
                    currentPurchase = purchase;
            }

            for (int ix = 0; ix < otherSkus.size(); ++ix) {
                if (otherSkus.get(ix).equals(purchase.getProducts().get(0)))
                    currentPurchase = purchase;
            }

            return true;
        }
        return false;
    }

    /**
     * The order matters. instance is set first so getInstance works, and the lists and adapter are
     * created before fetchConfig, whose callbacks clear and fill them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        JodaTimeAndroid.init(this);


        skuIds = new ArrayList<>();
        subscriptionSkus = new ArrayList<>();
        otherSkus = new ArrayList<>();
        skuDetails = new ArrayList<>();
        mapJsonObjects = new ArrayList<>();
        mapNames = new ArrayList<>();
        // The adapter wraps mapNames directly, so fetchMapData only has to change that list and
        // call notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, R.layout.list_item, mapNames);

        // On API 24 and above, it watches the default network through a callback. Older versions
        // register for the connectivity broadcast instead.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityCallback();
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            networkReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            registerReceiver(networkReceiver, intentFilter);
        }
        // Registered for the lifetime of the process so that a locale change reloads the config.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, intentFilter);

        // The request is only queued here. Volley delivers its response on the main thread after
        // onCreate returns, so mainHandler, created on the next line, exists before connectBilling
        // can use it.
        fetchConfig();
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
