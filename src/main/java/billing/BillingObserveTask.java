package billing;

import kotlin.coroutines.Continuation;

/**
 * Billing job: keeps the client's connection.
 */
public final class BillingObserveTask extends BillingTask {

    public BillingObserveTask(BillingManager client, Continuation<?> completion) {
        super(client::observe);
    }
}
