/*
 * Adapts a Runnable to the function shape of a coroutine block: invoking it runs the billing call
 * at once, ignores the scope and continuation, and returns Unit.
 */
package billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * A billing job run by TaskLauncher in the client's scope.
 */
public abstract class BillingTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final Runnable job;

    BillingTask(Runnable job) {
        this.job = job;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        job.run();
        return Unit.INSTANCE;
    }
}
