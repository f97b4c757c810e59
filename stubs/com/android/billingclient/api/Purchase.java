// Stand-in for Google Play's billing client library (see BillingClient): one purchase as the
// billing service reports it, its JSON data and the store's signature of that data.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.data = new JSONObject(originalJson);
    }

    public String getProductId() {
        return data.optString("productId");
    }

    /** purchaseState 0 is a completed purchase. */
    public boolean isPurchased() {
        return data.optInt("purchaseState", -1) == 0;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
