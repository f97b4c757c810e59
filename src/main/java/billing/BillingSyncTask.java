package billing;

import kotlin.coroutines.Continuation;

/**
 * Billing job: fetches the subscriptions' details.
 */
public final class BillingSyncTask extends BillingTask {

    public BillingSyncTask(BillingManager client, Continuation<?> completion) {
        super(client::syncProducts);
    }
}
