/*
 * Launches the billing purchase screen for a PurchaseFlow's SKU, request code and payload, and
 * sends the outcome to that flow's purchaseFinishedListener.
 */
package app.billing.premium;

import androidx.annotation.NonNull;

public class PurchaseRunnable implements Runnable {
    @NonNull
    public final PurchaseFlow flow;

    public PurchaseRunnable(@NonNull PurchaseFlow flow) {
        this.flow = flow;
    }

    public void run() {
        try {
            // Requires setup() to have created flow.iabHelper beforehand.
            flow.iabHelper.launchPurchaseFlow(flow.activity, flow.productSku, flow.requestCode, flow.purchaseFinishedListener, flow.payload);
        } catch (Exception e) {
        }
    }
}
