package billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Billing job run by TaskLauncher in the client's scope: fetches the subscriptions' details.
 */
public final class BillingSyncTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final BillingManager client;

    public BillingSyncTask(BillingManager client, Continuation<?> completion) {
        this.client = client;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        client.syncProducts();
        return Unit.INSTANCE;
    }
}
