// Stand-in for Google Play's billing client library (see BillingClient): a subscription's details
// as the billing service reports them, with its offers (base plan and offer id).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {

    private final String productId;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    public ProductDetails(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        productId = data.optString("productId");
        JSONArray list = data.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject offer = list.getJSONObject(i);
            // optString gives an empty string when offerId is absent, whereas the real getOfferId
            // returns null for a base plan with no offer.
            offers.add(new SubscriptionOfferDetails(offer.optString("basePlanId"), offer.optString("offerId")));
        }
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static class SubscriptionOfferDetails {

        private final String basePlanId;
        private final String offerId;

        SubscriptionOfferDetails(String basePlanId, String offerId) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferId() {
            return offerId;
        }
    }
}
