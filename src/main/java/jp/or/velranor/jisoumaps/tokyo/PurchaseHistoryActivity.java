/*
 * Builds a text list of AppController's subscription purchase history in InfoActivity's list
 * layout, with one row per record. A null or empty history shows a single not-found line instead.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the subscription purchase history: each record's product and purchase date.
 */
public class PurchaseHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup list = InfoActivity.showList(this, R.string.show_purchase_history);

        List<PurchaseHistoryRecord> history = AppController.getInstance().getPurchaseHistory();
        if (history == null || history.isEmpty()) {
            InfoActivity.addText(list, getString(R.string.purchase_data_not_found), R.style.TextAppearance_AppCompat_Body1);
            return;
        }
        // The same date form as BillingActivity's purchase date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        for (PurchaseHistoryRecord record : history) {
            // Only the first product of each record is shown; the purchase time is epoch
            // milliseconds, formatted in the device's default time zone.
            InfoActivity.addText(list, record.getProducts().get(0) + "  " + format.format(new Date(record.getPurchaseTime())),
                    R.style.TextAppearance_AppCompat_Body1);
        }
    }
}
