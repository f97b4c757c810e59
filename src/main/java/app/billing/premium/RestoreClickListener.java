/*
 * A tap on the bound view asks PremiumActivity to restore purchases, passing in the activity's own
 * purchases field.
 */
package app.billing.premium;

import android.view.View;

import com.torrolin.videospeedchanger.billing.PremiumActivity;

public class RestoreClickListener implements View.OnClickListener {

  public final PremiumActivity activity;

  public RestoreClickListener(PremiumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.restorePurchases(activity.purchases);
  }
}
