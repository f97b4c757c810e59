/*
 * Volley calls this when the more-apps request fails; it logs the error and clears showWhenLoaded,
 * so bannerData stays as it was and no dialog opens.
 */
package app.promo.apps;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The more-apps request failed: nothing is promoted. */
public class PromoErrorListener implements Response.ErrorListener {
    public AppPromoDialog promo;

    public PromoErrorListener(AppPromoDialog promo) {
        this.promo = promo;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w("AppPromoDialog", "More apps: request failed", error);
        promo.showWhenLoaded = false;
    }
}
