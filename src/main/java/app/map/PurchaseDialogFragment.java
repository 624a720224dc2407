/*
 * Builds the subscription picker from the product list and the current purchase held by
 * AppController: each product except the one already bought becomes a row with its title, price
 * per billing period and any free trial. Tapping a row passes its position to
 * AppController.launchPurchaseFlow and dismisses the dialog. The title depends on whether a
 * purchase exists or a trial is offered; a null or empty product list shows a message instead, and
 * a Cancel button is always added.
 */
package app.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.or.velranor.jisoumaps.tokyo.AppController;
import jp.or.velranor.jisoumaps.tokyo.R;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormat;

public class PurchaseDialogFragment extends DialogFragment {

    public final static String TAG = PurchaseDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ArrayList<ProductDetails> skuDetails = AppController.getInstance().getSelectedSkuDetails();
        final Activity activity = getActivity();
        // Without an attached activity the builder has no context, so no dialog is returned.
        if (activity == null) {
            return null;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                activity,
                R.style.PurchaseDialogStyle);
        if (skuDetails != null && skuDetails.size() != 0) {

            Purchase purchase = AppController.getInstance().getCurrentPurchase();

            boolean trial = false;
            // Sized for every product, one row shorter when a purchase exists, since the loop
            // leaves out the purchased product; index counts only the rows actually written.
            CharSequence[] charArray = new CharSequence[
                    (purchase != null) ? skuDetails.size() - 1 : skuDetails.size()];

            // Prints Joda periods in words, so an ISO-8601 billing period such as P1M, parsed by
            // Period.parse below, reads as "1 month".
            PeriodFormatter formatter = PeriodFormat.wordBased();

            for (int i = 0, index = 0; i < skuDetails.size(); i++) {
                ProductDetails skuDetail = skuDetails.get(i);

                // Skip the item that is already purchased
                if (purchase != null && purchase.getProducts().size() > 0 &&
                        purchase.getProducts().get(0).equals(skuDetail.getProductId())) {
                    // Only the purchase's first product ID is compared with each product.
                    continue;
                }
                String item = "" + skuDetail.getTitle() + " ";
                // Uses only the first subscription offer of each product; its first pricing phase
                // decides between a trial row and a plain price row.
                List<ProductDetails.PricingPhase> phases =
                        skuDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                ProductDetails.PricingPhase phase = phases.get(0);
                // A multi-phase offer whose first phase has getPriceAmountMicros() equal to 0 is shown as a trial:
                // the second phase's price and period, then the first phase's period.
                if (phases.size() > 1 && phase.getPriceAmountMicros() == 0) {
                    // Set once any row offers a trial; when there is no purchase, this switches
                    // the title to the custom layout.
                    trial = true;
                    ProductDetails.PricingPhase nextPhase = phases.get(1);
                    Period period = Period.parse(nextPhase.getBillingPeriod());
                    String periodText = formatter.print(period);
                    String format = getString(R.string.amount_per_period);
                    item += String.format(Locale.US, format, nextPhase.getFormattedPrice(), periodText);
                    Period trialPeriod = Period.parse(phase.getBillingPeriod());
                    periodText = formatter.print(trialPeriod);
                    item += " (" + getString(R.string.free_trial) + ": " + periodText +")";
                } else {
                    Period period = Period.parse(phase.getBillingPeriod());
                    String periodText = formatter.print(period);
                    String format = getString(R.string.amount_per_period);
                    item += String.format(Locale.US, format, phase.getFormattedPrice(), periodText);
                }
                charArray[index++] = item;
            }
            // In the click handler, which is the tapped row's position in charArray, and that
            // position is what launchPurchaseFlow receives.
            builder.setItems(charArray,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read again at click time, since the fragment can be detached after
                            // the dialog is built; nothing is launched then.
                            FragmentActivity dialogActivity = getActivity();
                            if (dialogActivity == null) {
                                return;
                            }
                            AppController.getInstance().launchPurchaseFlow(dialogActivity, which);
                            dismiss();
                        }
                    });
            // An existing purchase takes precedence, so a trial offer changes the title only for a
            // first-time purchase.
            if (purchase != null) {
                builder.setTitle(getString(R.string.change_purchase_item));
            } else if (trial) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View titleView = inflater.inflate(R.layout.purchase_dialog_title, null);
                builder.setCustomTitle(titleView);
            } else {
                builder.setTitle(getString(R.string.select_purchase_item));
            }
        } else {
            // Null or empty product list: the dialog has only this message and the Cancel button.
            builder.setMessage(getString(R.string.subscription_items_not_found));
        }
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // getListView gives null when no items were set, as in the message-only case, so the
        // one-pixel dark gray divider is applied only to the product list.
        final ListView listView = dialog.getListView();
        if (listView != null) {
            listView.setDivider(new ColorDrawable(Color.DKGRAY));
            listView.setDividerHeight(1);
        }
        return dialog;
    }
}
