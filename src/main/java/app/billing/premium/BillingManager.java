/*
 * Fetches details of the monthly and yearly premium subscriptions and caches them in default
 * shared preferences. init() reads both SKUs and the key from resources, builds an IabHelper and
 * starts its asynchronous setup. When setup succeeds, the callback queries inventory for both
 * SKUs, and inventoryListener passes each SKU to saveProductInfo with the prefix "PMS" or "PYS".
 * dispose() releases the helper and clears the field, and the setup callback checks that field
 * before it queries.
 */
package app.billing.premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.iab.IabHelper;
import app.iab.IabResult;
import app.iab.Inventory;
import app.iab.Purchase;

import com.torrolin.videospeedchanger.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    public IabHelper iabHelper;
    public SharedPreferences prefs;
    /**
     * A failed query writes nothing, so values cached by an earlier successful run stay in place.
     */
    public IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isSuccess()) {
                saveProductInfo(inv, monthlySku, "PMS");
                saveProductInfo(inv, yearlySku, "PYS");
            }
        }
    };
    public String publicKey = "";
    public String monthlySku = "";
    public String yearlySku = "";

    /**
     * Writes six keys built from the prefix: "PMS" gives PMS_price, PMS_introprice,
     * PMS_currencycode, PMS_title, PMS_description and PMS_microprice. A SKU missing from the
     * inventory is skipped and its old keys are left as they were.
     */
    public void saveProductInfo(Inventory inv, String sku, String prefKey) {
        if (inv.skuMap.containsKey(sku)) {
            Log.e(prefKey + " type", "" + inv.skuMap.get(sku).itemType);
            Log.e(prefKey + " price", "" + inv.skuMap.get(sku).price);
            Log.e(prefKey + " CurrencyCode", "" + inv.skuMap.get(sku).priceCurrencyCode);
            Log.e(prefKey + " Micros", "" + inv.skuMap.get(sku).priceAmountMicros);
            Log.e(prefKey + " title", "" + inv.skuMap.get(sku).title);
            Log.e(prefKey + " description", "" + inv.skuMap.get(sku).description);

            // The default survives only if the SKU's JSON fails to parse; otherwise optString's
            // result replaces it, even when the key is absent.
            String introPrice = "$4.99";
            try {
                JSONObject jsonObject = new JSONObject(inv.skuMap.get(sku).json);
                introPrice = jsonObject.optString("introductoryPrice");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(prefKey + " introPrice", introPrice);
            Log.e(prefKey + " Detail", inv.skuMap.get(sku).toString());


            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey + "_price", inv.skuMap.get(sku).price);
            editor.putString(prefKey + "_introprice", introPrice);
            editor.putString(prefKey + "_currencycode", inv.skuMap.get(sku).priceCurrencyCode);
            editor.putString(prefKey + "_title", inv.skuMap.get(sku).title);
            editor.putString(prefKey + "_description", inv.skuMap.get(sku).description);
            // Micros are millionths of the price unit, so a price of 4.99 is stored as 4990000.
            editor.putLong(prefKey + "_microprice", inv.skuMap.get(sku).priceAmountMicros);
            editor.commit();
        }
    }

    public void init(Context c) {
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        monthlySku = c.getResources().getString(R.string.sku_premium_monthly_subs);
        yearlySku = c.getResources().getString(R.string.sku_premium_yearly_subs);
        publicKey = c.getResources().getString(R.string.base64encodedKey);
        // The setup callback reads monthlySku and yearlySku, so they must be loaded before setup
        // starts.
        iabHelper = new IabHelper(c, publicKey);
        iabHelper.checkNotDisposed();
        iabHelper.debugLog = false;

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    return;
                } else if (iabHelper == null) return;
                try {
                    // Asks for details of both subscription SKUs, so the inventory's skuMap holds
                    // the prices that saveProductInfo reads.
                    iabHelper.queryInventoryAsync(true, null,
                      Arrays.asList(new String[]{monthlySku, yearlySku}),
                      inventoryListener);
                } catch (IabHelper.AsyncOperationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isValidPurchase(Purchase result) {
        boolean ret = true;
        String orderId = result.orderId;
        return ret;
    }


    public void dispose() {
        try {
            if (iabHelper != null) try {
                iabHelper.dispose();
            } catch (IabHelper.AsyncOperationException e) {
                e.printStackTrace();
            }
            // The field is cleared even when dispose throws, because the inner catch handles that
            // exception.
            iabHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
