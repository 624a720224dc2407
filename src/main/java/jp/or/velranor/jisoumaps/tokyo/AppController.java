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
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f_2;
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

import t0.d_2;
import t0.e_2;
import t0.g_2;
import t0.h_2;

import u0.m_2;
import u0.o_2;
import u0.s_2;
import u0.t_2;
import u0.u_2;

import v0.i_2;
import v0.l_2;

public class AppController extends l0.b_2 {
    private static AppController instance;
    private o_2 requestQueue;
    private Handler mainHandler;

    private static List<ControllerListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private static List<ControllerListener> pendingListeners = new CopyOnWriteArrayList<>();

    private ArrayList<String> skuIds;
    private ArrayList<String> subscriptionSkus;
    private ArrayList<String> otherSkus;
    private ArrayList<com.android.billingclient.api.g_2> skuDetails;
    private String baseUrl;
    private String secondaryUrl;
    private String secretKey;
    public ArrayList<MapGroup> maps;
    public ArrayList<NamedStrings> sections;
    public ArrayList<JSONObject> mapJsonObjects;
    public ArrayList<String> mapNames;
    public ArrayAdapter<String> adapter;

    private static final String TAG = AppController.class.getSimpleName();

    private Context appContext = this;
    private boolean connected;
    private c_2 billingClient;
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

    private final g_2 purchasesUpdatedListener = new g_2() {
        @Override
        public void a(f_2 billingResult, List<Purchase> list) {
            purchases = list;
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    verifyPurchase(purchase);
                }

                notifyUpdated();
            };
        }
    };

    private Purchase currentPurchase;

    private final List<Purchase> purchaseList = new ArrayList<>();
    private List<Purchase> purchases;
    private List<PurchaseHistoryRecord> purchaseHistory;
    private int lastErrorCode = -1;
    private String errorMessage;

    ConnectivityReceiver networkReceiver;
    ConnectivityCallback networkCallback;

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchConfig();
        }
    };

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
        notifyError();
    }

    private static byte[] xorWithKey(byte[] a, String key) {
        return xorBytes(a, key);
    }

    // Base64 decodes the value and XORs it with the package name.
    private String decodeSecret(String base64) {
        byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        String key = new String(bytes);
        bytes = xorWithKey(key.getBytes(), getPackageName());
        return new String(bytes);
    }

    private static byte[] xorBytes(byte[] data, String key) {
        byte[] keyBuffer = new byte[0];

        byte[] decryptedBytes = new byte[data.length];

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

    public interface PurchaseListener {
        public void onPurchasesChanged(List<Purchase> purchases);
        public void onDisconnected();
    }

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

    private void connectBilling() {
        if (billingClient == null) {
            billingClient = c_2.d(this)
                    .c(billingListener)
                    .b()
                    .a();
        }
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener != null) {
                    purchaseListener.onDisconnected();
                }
                querySubscriptions();
                queryPurchaseHistory();
                querySkuDetails();
            }
        });
    }

    private h_2 billingListener = new h_2() {
        @Override
        public void a(f_2 billingResult, List<Purchase> purchases) {
            if (purchaseListener != null) {
                purchaseListener.onPurchasesChanged(purchases);
            }
            int responseCode = billingResult.b();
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

    private void querySubscriptions() {
        if (billingClient == null) {
            errorMessage = getString(R.string.billing_client_null);
            notifyError();
            return;
        }

        t0.j_2 params = t0.j_2.a().b("subs").a();
        billingClient.g(params, purchasesUpdatedListener);

    }

    private void querySkuDetails() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
            if (billingClient.b("subscriptions").b() != 0) {
                errorMessage = getString(R.string.subscription_not_supported);
                notifyError();
                return;
            }

            if (skuIds == null || skuIds.size() == 0) {
                errorMessage = getString(R.string.subscription_items_not_found);
                notifyError();
                return;
            }

            ArrayList<com.android.billingclient.api.h_2.b_2> productList = new ArrayList<>();

            for (int ix = 0; ix < skuIds.size(); ++ix) {
                String sku = skuIds.get(ix);

                com.android.billingclient.api.h_2.b_2 item = com.android.billingclient.api.h_2.b_2
                    .a()
                    .b(sku)
                    .c("subs")
                    .a();
                productList.add(item);
            }

            com.android.billingclient.api.h_2 queryRequest = com.android.billingclient.api.h_2
                .a()
                .b(productList)
                .a();
            billingClient.e(queryRequest, new e_2() {

                @Override
                public void a(f_2 billingResult, List<com.android.billingclient.api.g_2> list) {
                    int responseCode = billingResult.b();
                    if (responseCode == 0) {
                        skuDetails = new ArrayList<>();
                        for (int itemIx = 0; itemIx < skuIds.size(); ++itemIx) {
                            String sku = skuIds.get(itemIx);
                            for (int ix = 0; ix < list.size(); ++ix) {
                                com.android.billingclient.api.g_2 skuDetail = list.get(ix);
                                String detailSku = skuDetail.c();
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

    public static void removeListener(ControllerListener listener) {
        purchaseListeners.remove(listener);
    }

    public static void addListener(ControllerListener listener) {
        purchaseListeners.add(listener);
    }

    public <T> void addToRequestQueue(i_2 req, String tag) {
        req.O(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    public ArrayList<com.android.billingclient.api.g_2> getSkuDetails() {
        return skuDetails;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Size findMapPosition(String mapName) {
        if (maps != null) {
            int section = 0;
            for (MapGroup mg : maps) {
                if (mg.maps != null) {
                    int index = 0;
                    for (MapInfo mi : mg.maps) {
                        if (mi.copyright.equals(mapName)) {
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

    public ArrayList<com.android.billingclient.api.g_2> getAllSkuDetails() {
        return skuDetails;
    }

    public ArrayList<com.android.billingclient.api.g_2> getSelectedSkuDetails() {
        ArrayList<com.android.billingclient.api.g_2> skus = new ArrayList<>();
        if (subscriptionSkus != null && subscriptionSkus.size() > 0)
        {
            for (int ix = 0; ix < subscriptionSkus.size(); ++ix) {
                String sku = subscriptionSkus.get(ix);
                if (skuDetails != null && skuDetails.size() > 0) {
                    for (int ix2 = 0; ix2 < skuDetails.size(); ++ix2) {
                        com.android.billingclient.api.g_2 skuDetail = skuDetails.get(ix2);
                        String detailSku = skuDetail.c();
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

    public o_2 getRequestQueue() {
        if (requestQueue == null) {
            if (android.os.Build.VERSION.SDK_INT<=19){
                try {
                    ProviderInstaller.a(this.getApplicationContext());
                } catch (GooglePlayServicesRepairableException e) {

                    // Prompt the user to install/update/enable Google Play services.
                    GoogleApiAvailability.r().t(
                            this.getApplicationContext(),
                            e.a());

                } catch (GooglePlayServicesNotAvailableException e) {
                }

                v0.h_2 stack = null;
                try {
                    stack = new v0.h_2(null, new TLSSocketFactoryForVolley());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    stack = new v0.h_2();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    stack = new v0.h_2();
                }
                requestQueue = l_2.c(getApplicationContext(), stack);
            }else{
                requestQueue = l_2.a(getApplicationContext());
            }

        }
        return requestQueue;
    }

    public void launchPurchaseFlow(Activity activity, int index) {
        ArrayList<com.android.billingclient.api.g_2> skus = new ArrayList<>();
        ArrayList<com.android.billingclient.api.g_2> selectedSkus = getSelectedSkuDetails();
        for (int i = 0; i < selectedSkus.size(); ++i) {
            com.android.billingclient.api.g_2 sku = selectedSkus.get(i);
            if (currentPurchase != null && currentPurchase.e().size() > 0) {
                String purchased = currentPurchase.e().get(0);
                if (purchased.equals(sku.c()))
                    continue;
            }
            skus.add(sku);
        }
        String skuName = skus.get(index).c();
        com.android.billingclient.api.g_2 skuDetail = skus.get(index);
        final String sku = skuName;
        runWhenConnected(new Runnable() {
            Activity activity;
            String sku;
            private com.android.billingclient.api.g_2 detail;
            private Runnable configure(Activity act, String sku, com.android.billingclient.api.g_2 skuDetail) {
                this.activity = act;
                this.sku = sku;
                this.detail = skuDetail;
                return this;
            }
            @Override
            public void run() {
                if (billingClient.b("subscriptions").b() != 0) {
                    errorMessage = getString(R.string.subscription_not_supported);
                    notifyError();
                    return;
                }

                String offerToken = detail.e().get(0).a();
                g2.c_2 params = g2.c_2
                    .r(com.android.billingclient.api.e_2.b_2
                        .a()
                        .c(detail)
                        .b(offerToken)
                        .a());

                com.android.billingclient.api.e_2.a_2 billingFlowParamsBuilder = com.android.billingclient.api.e_2
                    .a()
                    .b(params);

                if (currentPurchase != null) {
                    com.android.billingclient.api.e_2.c_2 oldToken = com.android.billingclient.api.e_2.c_2
                        .a()
                        .b(currentPurchase.h())
                        .e(3)
                        .a();
                    billingFlowParamsBuilder.c(oldToken);
                }
                com.android.billingclient.api.e_2 flowParams = billingFlowParamsBuilder.a();
                billingClient.c(activity, flowParams);
            }
        }.configure(activity, sku, skuDetail));
    }

    enum PurchaseStatus {
        NP, // not purchased
        P, // purchased
        U, // unknown
    }

    public PurchaseStatus getSubscriptionStatus() {
        if (skuIds == null)
            return PurchaseStatus.U;
        if (skuIds.size() == 0)
            return PurchaseStatus.U;
        for (int ix = 0; ix < skuIds.size(); ++ix) {
            String sku = skuIds.get(ix);
            if (currentPurchase != null && sku.equals(currentPurchase.e().get(0)))
                return PurchaseStatus.P;
        }
        return PurchaseStatus.NP;
    }

    public void queryPurchaseHistory() {
        t0.i_2 params = t0.i_2
            .a()
            .b("subs")
            .a();
        billingClient.f(params, new t0.f_2() {
            @Override
            public void a(f_2 billingResult, List<PurchaseHistoryRecord> list) {
                int responseCode = billingResult.b();
                if (responseCode == 0) {
                    purchaseHistory = list;
                    if (purchaseHistory != null) {
                        for (PurchaseHistoryRecord purchase : purchaseHistory) {
                            long tm = purchase.c();
                            String token = purchase.d();;
                            String sig = purchase.e();
                            String sku = purchase.b().get(0);
                            String json = purchase.a();

                        }
                        notifyUpdated();
                    }
                } else {
                    handleBillingError(responseCode);
                }
            }
        });
    }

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
            orderId = currentPurchase.b();
            packageName = currentPurchase.d();
            sku = currentPurchase.e().get(0);
            purchaseTime = String.valueOf(currentPurchase.g());
            purchaseToken = currentPurchase.h();
            signature = currentPurchase.i();
            isAutoRenewing = String.valueOf(currentPurchase.k());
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
        i_2 jsObjRequest = new i_2(
            0,
            url,
            null,
            new u0.p_2.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    try {
                        JSONArray maps = response.getJSONArray("maps");
                        AppController.this.maps = new ArrayList<>();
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
                                    adapter.notifyDataSetChanged();
                                }
                                ZoomRange zoom = new ZoomRange();
                                if (theMap.isNull("resolution") == false) {
                                    JSONObject res = theMap.getJSONObject("resolution");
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
                                    mapInfo.copyright = theMap.getString("maptypename");
                                if (theMap.isNull("legends") == false) {
                                    HashMap<String,String> hm = new HashMap<String,String>();
                                    JSONObject legends = theMap.getJSONObject("legends");
                                    for (Iterator<String> iter = legends.keys(); iter.hasNext();) {
                                        String lkey = iter.next();
                                        JSONObject legend = legends.getJSONObject(lkey);
                                        String legendURL = legend.getString("url");
                                        hm.put(lkey, legendURL);
                                    }
                                    mapInfo.extras = hm;
                                }
                                _maps.add(mapInfo);
                            }
                            mapGroup.maps = _maps;
                            AppController.this.maps.add(mapGroup);
                        }

                        notifyMapsLoaded();

                    } catch (JSONException e) {
                        // a malformed response is ignored
                    }

                }
            },
            new u0.p_2.a_2() {
                @Override
                public void a(u_2 error) {
                    if (error instanceof u0.j_2) {

                    } else if (error instanceof s_2) {

                    } else if (error instanceof u0.a_2) {

                    } else if (error instanceof m_2) {

                    } else if (error instanceof u0.l_2) {

                    } else if (error instanceof t_2) {

                    }
                }
            });

        String tag = getString(R.string.tag_json_obj);
        addToRequestQueue(jsObjRequest, tag);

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
            i_2 jsObjRequest2 = new i_2(
                    0,
                    url2,
                    null,
                    new u0.p_2.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {

                        }
                    },
                    new u0.p_2.a_2() {
                        @Override
                        public void a(u_2 error) {
                            if (error instanceof u0.j_2) {

                            } else if (error instanceof s_2) {

                            } else if (error instanceof u0.a_2) {

                            } else if (error instanceof m_2) {

                            } else if (error instanceof u0.l_2) {

                            } else if (error instanceof t_2) {

                            }
                        }
                    });
            addToRequestQueue(jsObjRequest2, tag);
        }

    }

    public void fetchConfig() {
        String url = getString(R.string.keys_url);
        i_2 jsObjRequest = new i_2(
                0,
                url,
                null,
                new u0.p_2.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        try {
                            String encodedKey = response.getString("k");
                            String key = AppController.this.decodeSecret(encodedKey);
                            AppController.this.secretKey = key;
                            JSONArray sub = response.getJSONArray("s");
                            skuIds.clear();
                            subscriptionSkus.clear();
                            for (int ix = 0; ix < sub.length(); ++ix) {
                                String val = sub.getString(ix);
                                skuIds.add(val);
                                subscriptionSkus.add(val);
                            }
                            otherSkus.clear();
                            sub = response.getJSONArray("o");
                            for (int ix = 0; ix < sub.length(); ++ix) {
                                String val = sub.getString(ix);
                                skuIds.add(val);
                            }
                            String baseUrl = response.getString("a");
                            baseUrl = AppController.this.decodeSecret(baseUrl);
                            AppController.this.baseUrl = baseUrl;
                            AppController.this.secondaryUrl = response.getString("l");
                            connectBilling();
                            JSONObject imgjson  = response.getJSONObject("i");
                            JSONArray imagesList = imgjson.getJSONArray("sections");
                            AppController.this.sections = new ArrayList<NamedStrings>();
                            for (int ix = 0; ix < imagesList.length(); ++ix) {
                                NamedStrings section = new NamedStrings();
                                JSONObject selection = imagesList.getJSONObject(ix);
                                if (selection.isNull("header") == false) {
                                    String name = selection.getString("header");
                                    section.name = name;
                                }
                                if (selection.isNull("footer") == false) {
                                    String caption = selection.getString("footer");
                                    section.label = caption;
                                }
                                if (selection.isNull("rows") == false) {
                                    JSONArray rows = selection.getJSONArray("rows");
                                    ArrayList<String> values = new ArrayList<String>();
                                    for (int ix2 = 0; ix2 < rows.length(); ++ix2) {
                                        values.add(rows.getString(ix2));
                                    }
                                    section.values = values;
                                }
                                AppController.this.sections.add(section);
                            }
                        } catch (JSONException e) {
                            // a malformed response is ignored
                        }

                    }
                },
                new u0.p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                        if (error instanceof u0.j_2) {

                        } else if (error instanceof s_2) {

                        } else if (error instanceof u0.a_2) {

                        } else if (error instanceof m_2) {

                        } else if (error instanceof u0.l_2) {

                        } else if (error instanceof t_2) {

                        }
                    }
                });

        String tag = getString(R.string.tag_json_obj);
        addToRequestQueue(jsObjRequest, tag);
    }

    public void connectAndRun(Runnable onDone) {
        billingClient.h(new d_2() {
            @Override
            public void a(f_2 billingResult) {
                int responseCode = billingResult.b();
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
            public void b() {
                connected = false;
            }
        });
    }

    boolean verifyPurchase(Purchase purchase) {
        // purchase state 1: purchased
        if (purchase.f() == 1) {
            if (!purchase.j()) {
                t0.a_2 params = t0.a_2
                    .b()
                    .b(purchase.h())
                    .a();
                billingClient.a(params, new t0.b_2() {
                    @Override
                    public void a(f_2 billingResult) {
                        int responseCode = billingResult.b();
                        if (responseCode != 0) {
                            handleBillingError(responseCode);
                        }
                    }
                });
            }
            String orderId = purchase.b();
            String packageName = purchase.d();
            long purchaseTime = purchase.g();
            boolean isAck = purchase.j();
            com.android.billingclient.api.a_2 ai = purchase.a();
            ai.a();
            ai.b();
            String purchaseToken = purchase.h();
            String signature = purchase.i();

            for (int ix = 0; ix < skuIds.size(); ++ix) {
                if (skuIds.get(ix).equals(purchase.e().get(0)))
                    currentPurchase = purchase;
            }

            for (int ix = 0; ix < otherSkus.size(); ++ix) {
                if (otherSkus.get(ix).equals(purchase.e().get(0)))
                    currentPurchase = purchase;
            }

            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        o2.a_2.a(this);


        skuIds = new ArrayList<>();
        subscriptionSkus = new ArrayList<>();
        otherSkus = new ArrayList<>();
        skuDetails = new ArrayList<>();
        mapJsonObjects = new ArrayList<>();
        mapNames = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, R.layout.list_item, mapNames);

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
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, intentFilter);

        fetchConfig();
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
