/*
 * Volley hands this the more-apps answer; it parses the text into the shared bannerData and, if a
 * show() call was waiting, clears the flag and calls show() again, which now finds data.
 */
package app.promo.apps;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONTokener;

/** Keeps the more-apps server's JSON answer as the promo's data. */
public class PromoResponseListener implements Response.Listener<String> {
    public AppPromoDialog promo;

    public PromoResponseListener(AppPromoDialog promo) {
        this.promo = promo;
    }

    @Override
    public void onResponse(String response) {
        try {
            // nextValue accepts any JSON value, so bannerData becomes the answer's first value of
            // whatever kind.
            AppPromoDialog.bannerData = new JSONTokener(response).nextValue();
        } catch (JSONException e) {
            Log.w("AppPromoDialog", "More apps: unreadable answer", e);
            promo.showWhenLoaded = false;
            return;
        }
        if (promo.showWhenLoaded) {
            promo.showWhenLoaded = false;
            promo.show();
        }
    }
}
