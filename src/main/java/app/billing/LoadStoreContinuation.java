package app.billing;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that refreshes product info from the captured store and returns the result.
 */
public final class LoadStoreContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BillingModule store;

    public LoadStoreContinuation(BillingModule billingModule, Continuation continuation) {
        super(2, continuation);
        this.store = billingModule;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance bound to the same store.
        return new LoadStoreContinuation(this.store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is cast but otherwise unused.
        return ((LoadStoreContinuation) create((CoroutineScope) obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return store.updateProductInfo();
    }
}
