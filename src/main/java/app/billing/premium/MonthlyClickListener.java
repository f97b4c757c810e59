/*
 * Starts the monthly subscription purchase: a tap takes the activity's monthly PurchaseFlow and
 * posts a PurchaseRunnable for it to that flow's UI thread.
 */
package app.billing.premium;

import android.view.View;

import androidx.annotation.NonNull;

import com.torrolin.videospeedchanger.billing.PremiumActivity;

public class MonthlyClickListener implements View.OnClickListener {

    @NonNull
    public final PremiumActivity activity;

    public MonthlyClickListener(@NonNull PremiumActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        PurchaseFlow flow = activity.monthlyPurchaseChecker;
        flow.activity.runOnUiThread(new PurchaseRunnable(flow));
    }

}
