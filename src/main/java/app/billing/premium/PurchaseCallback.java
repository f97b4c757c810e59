/*
 * PurchaseFlow notifies this when a purchase of its SKU completes.
 */
package app.billing.premium;

public interface PurchaseCallback {
    public void onPurchaseComplete(String premiumKey);
}
