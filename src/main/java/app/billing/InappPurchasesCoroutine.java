/*
 * A coroutine body that returns the purchases of the billing module owned by a WebBridge. create
 * copies it with the same bridge, and invoke runs a fresh copy with Unit. invokeSuspend does the
 * work in one step with no suspension point.
 */
package app.billing;

import kotlin.ResultKt;

import core.LazyValue;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class InappPurchasesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final WebBridge module;

    public InappPurchasesCoroutine(WebBridge bridge, Continuation completion) {
        super(2, completion);
        this.module = bridge;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InappPurchasesCoroutine(this.module, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        InappPurchasesCoroutine inappPurchasesCoroutine = (InappPurchasesCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;


        return inappPurchasesCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown before any store query runs.
        ResultKt.throwOnFailure(result);
        BillingModule billingModule = ((WebBridge) this.module).getBillingModule();
        LazyValue key = BillingModule.coroutineKey;
        // The false flag selects the purchase-history path, keyed by first product id.
        return billingModule.getPurchases(false);
    }
}
