/*
 * Closes PremiumActivity when the bound view is tapped, by calling finish() on the activity given
 * to the constructor.
 */
package app.billing.premium;

import android.view.View;

import com.torrolin.videospeedchanger.billing.PremiumActivity;

public class BackClickListener implements View.OnClickListener {

  public final PremiumActivity activity;

  public BackClickListener(PremiumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
