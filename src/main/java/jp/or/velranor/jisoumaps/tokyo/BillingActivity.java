/*
 * Shows the current subscription purchase and its product details, reading both from the
 * AppController singleton. The screen registers billingListener with the controller in onStart and
 * removes it in onStop. The onPurchased and onBillingError callbacks become Runnables that are
 * posted to the activity's Handler, or are queued in pendingActions while the activity is paused
 * and run in order by onResume. refreshPurchaseInfo fills the views and binds the button
 * listeners, and is called from onCreate, from the refresh menu item and from each purchase
 * callback. The buttons open the store page or the purchase history screen, show a purchase
 * dialog, or copy the shown text to the clipboard.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.map.PurchaseDialogFragment;
import app.map.PurchaseListener;

public class BillingActivity extends AppCompatActivity {

    /**
     * Set in onPause and cleared in onResume; while it is true, listener callbacks are queued
     * instead of posted.
     */
    private boolean paused = false;
    /**
     * Actions held back while paused. onResume drains them front to back, so they run in the order
     * they arrived. Actions queued before onStop stay in the list until the next onResume.
     */
    private ArrayList<Runnable> pendingActions = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so posted actions run on the looper of the thread
     * that built the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Registered with AppController in onStart and removed in onStop. Only onPurchased and
     * onBillingError do any work; the other four callbacks are empty.
     */
    private PurchaseListener billingListener = new PurchaseListener() {

        // Runs the action now, or queues it until the activity is resumed.
        private void dispatch(Runnable action) {
            if (paused) {
                pendingActions.add(action);
            } else {
                handler.post(action);
            }
        }

        @Override
        public void onPurchasesUpdated() {

        }

        @Override
        public void onNetworkAvailable() {

        }

        @Override
        public void onPurchased() {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the purchase so the views reflect it once the purchase completes.
                    refreshPurchaseInfo();
                }
            });
        }

        @Override
        public void onMapsLoaded() {

        }

        @Override
        public void onBillingError() {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    // Shows MainActivity's message dialog through this activity's fragment
                    // manager; going through dispatch holds it back until the activity is resumed.
                    MainActivity.MessageDialogFragment messageDialog = new MainActivity.MessageDialogFragment();
                    messageDialog.show(getSupportFragmentManager(), MainActivity.MessageDialogFragment.class.getSimpleName());
                }
            });
        }

        @Override
        public void onNetworkLost() {

        }
    };

    /**
     * Re-reads the purchase and the detail list and rebinds every view and click listener, so
     * repeated calls from onCreate, onPurchased and the refresh menu are fine.
     */
    private void refreshPurchaseInfo() {
        // This is null when no purchase is held; every purchase-dependent branch below checks for
        // that.
        final Purchase purchase = AppController.getInstance().getCurrentPurchase();
        // The empty defaults remain whenever no detail entry matches the purchase.
        String purchasedItemName = "", purchasedItemDescription = "", purchasedItemPrice = "", purchasedItemPeriod = "";

        final ArrayList<ProductDetails> skuDetailsList = AppController.getInstance().getSkuDetails();

        // A null or empty detail list leaves all four strings empty, but the purchase fields are
        // still filled below when a purchase exists.
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (int i = 0; i < skuDetailsList.size(); i++) {
                ProductDetails skuDetails = skuDetailsList.get(i);

                // Every entry is compared with the purchase's first getProducts() value. If several entries
                // match, the last match's values are shown.
                if (purchase != null && purchase.getProducts().size() > 0 && purchase.getProducts().get(0).equals(skuDetails.getProductId())) {
                    purchasedItemName = skuDetails.getTitle();
                    purchasedItemDescription = skuDetails.getDescription();
                    // Only the first offer and its first pricing phase are read, so later phases
                    // of the offer are not shown.
                    ProductDetails.SubscriptionOfferDetails offer = skuDetails.getSubscriptionOfferDetails().get(0);
                    ProductDetails.PricingPhase period = offer.getPricingPhases().getPricingPhaseList().get(0);
                    purchasedItemPrice = period.getFormattedPrice();
                    // getBillingPeriod gives an ISO 8601 period string such as P1M, which is shown
                    // as is.
                    purchasedItemPeriod = period.getBillingPeriod();
                }
            }
        }

        TextView textViewOrderId = findViewById(R.id.textViewOrderId);
        TextView textViewSku = findViewById(R.id.textViewSku);
        TextView textViewSkuDetailsTitle = findViewById(R.id.textViewSkuDetailsTitle);
        TextView textViewSkuDetailsDescription = findViewById(R.id.textViewSkuDetailsDescription);
        TextView textViewSkuDetailsPrice = findViewById(R.id.textViewSkuDetailsPrice);
        TextView textViewSkuDetailsPeriod = findViewById(R.id.textViewSkuDetailsPeriod);
        TextView textViewPurchasedData = findViewById(R.id.textViewPurchasedDate);
        TextView textViewIsAutoRenewing = findViewById(R.id.textViewIsAutoRenewing);

        ViewGroup layout = findViewById(R.id.LinearLayout);
        // Children 3 to 15 inclusive (13 views) show only with a purchase, so a purchase that
        // arrives while the screen is open shows them again; children 0 to 2 stay visible. This
        // depends on the child order in activity_billing.
        for (int i = 3; i <= 15; i++) {
            layout.getChildAt(i).setVisibility(purchase == null ? View.GONE : View.VISIBLE);
        }
        // Without a purchase only the title view is set; the other text views keep whatever text
        // they held before.
        if (purchase == null) {
            textViewSkuDetailsTitle.setText(getString(R.string.no_purchased_item));
        } else {
            textViewOrderId.setText(purchase.getOrderId());
            // Shows the first product id, the same one used for matching above.
            textViewSku.setText(purchase.getProducts().get(0));
            textViewSkuDetailsTitle.setText(purchasedItemName);
            textViewSkuDetailsDescription.setText(purchasedItemDescription);
            textViewSkuDetailsPrice.setText(purchasedItemPrice);
            textViewSkuDetailsPeriod.setText(purchasedItemPeriod);
            // getPurchaseTime() is passed to Date as milliseconds and formatted as year.month.day in the default
            // locale.
            textViewPurchasedData.setText((new SimpleDateFormat("yyyy.MM.dd")).format(new Date(purchase.getPurchaseTime())));
            textViewIsAutoRenewing.setText(getString(purchase.isAutoRenewing() ? R.string.auto_renewing_true : R.string.auto_renewing_false));
        }

        Button buttonLaunchPlayStore = findViewById(R.id.buttonLaunchPlayStore);
        buttonLaunchPlayStore.setAllCaps(false);
        buttonLaunchPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BillingActivity.this, getString(R.string.play_store_is_not_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button buttonLaunchPurchaseHistoryActivity = findViewById(R.id.buttonLaunchPurchaseHistoryActivity);
        buttonLaunchPurchaseHistoryActivity.setAllCaps(false);
        buttonLaunchPurchaseHistoryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the history screen from the application context with no extras.
                Intent intent = new Intent(getApplicationContext(), PurchaseHistoryActivity.class);
                startActivity(intent);
            }
        });

        Button buttonCopy = findViewById(R.id.buttonCopy);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the controller again at click time rather than using the purchase read
                // during the refresh, so a purchase that is gone since then produces the toast.
                if (AppController.getInstance().getCurrentPurchase() == null) {
                    Toast.makeText(BillingActivity.this, getString(R.string.purchase_data_not_found), Toast.LENGTH_LONG).show();
                }
                else {
                    ViewGroup layout = findViewById(R.id.LinearLayout);
                    String str = "";
                    // Joins the text of children 1 to 13 of the same layout, one per line; each of
                    // them must be a TextView or the cast throws ClassCastException. With 13
                    // children this gives 13 lines, each ending in a newline.
                    for (int i = 1; i <= 13; i++) {
                        TextView textView = (TextView) layout.getChildAt(i);
                        str += textView.getText().toString() + "\n";
                    }

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // "Copied Text" is only the clip's label; the copied content is str.
                    ClipData clip = ClipData.newPlainText("Copied Text", str);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(BillingActivity.this, getString(R.string.copied), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button buttonPurchase = findViewById(R.id.buttonPurchase);
        buttonPurchase.setAllCaps(false);
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseDialogFragment dialog = new PurchaseDialogFragment();
                dialog.show(getSupportFragmentManager(), PurchaseDialogFragment.class.getSimpleName());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before refreshPurchaseInfo runs, because that method looks up
        // its views.
        setContentView(R.layout.activity_billing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, hence the check. The up arrow enabled here is
        // handled in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subscription_info);
        }

        // Uses whatever the controller holds now; onPurchased fills the views again later.
        refreshPurchaseInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.billing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow behaves like the back button instead of navigating to a parent screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            // A manual refresh re-reads the controller's current purchase and product details.
            case R.id.menu_refresh:
                refreshPurchaseInfo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, dispatched actions are queued instead of posted.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is cleared before the queue is drained, so anything dispatched while draining is
        // posted rather than queued. Queued actions run synchronously here instead of going
        // through the handler.
        paused = false;
        while(pendingActions.size() > 0) {
            Runnable action = pendingActions.remove(0);
            action.run();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onStop so that the controller stops calling back into a
        // stopped activity.
        AppController.getInstance().addListener(billingListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.getInstance().removeListener(billingListener);
    }
}
