/*
 * Filled by IabHelper's queries: SkuDetails and verified purchases, both keyed by product id.
 */
package app.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    public Map<String, SkuDetails> skuMap = new HashMap<>();
    public Map<String, Purchase> purchaseMap = new HashMap<>();
}
