/*
 * Ends PremiumActivity on a tap of the bound view; the handler only calls finish() on the stored
 * activity.
 */
package app.billing.premium;

import android.view.View;

import com.torrolin.videospeedchanger.billing.PremiumActivity;

public class CancelClickListener implements View.OnClickListener {

  public final PremiumActivity activity;

  public CancelClickListener(PremiumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
