package billing;

import kotlin.coroutines.Continuation;

/**
 * Billing job: reads the owned purchases into the plan.
 */
public final class BillingRefreshTask extends BillingTask {

    public BillingRefreshTask(BillingManager client, Continuation<?> completion) {
        super(client::refreshPurchases);
    }
}
