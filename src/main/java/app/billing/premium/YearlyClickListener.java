/*
 * Starts the yearly subscription purchase: a tap takes the activity's yearly PurchaseFlow and
 * posts a PurchaseRunnable for it to that flow's UI thread.
 */
package app.billing.premium;

import android.view.View;

import com.torrolin.videospeedchanger.billing.PremiumActivity;

public class YearlyClickListener implements View.OnClickListener {

  public final PremiumActivity activity;

  public YearlyClickListener(PremiumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PurchaseFlow flow = activity.yearlyPurchaseChecker;
    flow.activity.runOnUiThread(new PurchaseRunnable(flow));
  }
}
