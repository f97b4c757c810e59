/*
 * Holds one product's store details, read from its JSON by key: productId, price,
 * price_currency_code, price_amount_micros, title and description. Missing text keys give empty
 * strings and a missing amount gives 0; the amount is in millionths of the currency unit, so
 * 1990000 means 1.99.
 */
package app.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public String itemType;
    public String json;
    public String sku;
    public String price;
    public String priceCurrencyCode;
    public long priceAmountMicros;
    public String title;
    public String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        priceCurrencyCode = o.optString("price_currency_code");
        priceAmountMicros = o.optLong("price_amount_micros");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
