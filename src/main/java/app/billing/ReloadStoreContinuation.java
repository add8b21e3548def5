package app.billing;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Same body as the load coroutine: runs updateProductInfo on the captured store and returns its
 * result.
 */
public final class ReloadStoreContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BillingModule store;

    public ReloadStoreContinuation(BillingModule billingModule, Continuation continuation) {
        super(2, continuation);
        this.store = billingModule;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a new instance that keeps the same store.
        return new ReloadStoreContinuation(this.store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReloadStoreContinuation) create((CoroutineScope) obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return store.updateProductInfo();
    }
}
