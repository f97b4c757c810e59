/*
 * Wraps one owned purchase's JSON from the store; the constructor reads productId into sku and
 * also reads orderId, missing keys give empty strings, and malformed JSON throws JSONException.
 */
package app.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String itemType;
    private final String json;
    public String sku;
    public String orderId;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        orderId = o.optString("orderId");
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + json;
    }
}
