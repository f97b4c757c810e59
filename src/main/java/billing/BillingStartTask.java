package billing;

import kotlin.coroutines.Continuation;

/**
 * Billing job: connects the client to the store.
 */
public final class BillingStartTask extends BillingTask {

    public BillingStartTask(BillingManager client, Continuation<?> completion) {
        super(client::start);
    }
}
