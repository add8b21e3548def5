package app.billing;

import com.google.android.gms.internal.play_billing.i0_2;

import continuations.SuspendCallback;
import core.LazyValue;
import core.UnitValue;
import coroutines.TaskScope;
import functions.TwoArgFunction;
import tasks.SuspendTask;

/**
 * Suspend task that returns in-app purchases from the bridge's billing module. The call inside
 * blocks, so the running thread waits for the store.
 */
public final class InappPurchasesCoroutine extends SuspendTask implements TwoArgFunction {

    public final WebBridge module;

    public InappPurchasesCoroutine(WebBridge bridge, SuspendCallback completion) {
        super(2, completion);
        this.module = bridge;
    }

    @Override
    public final SuspendCallback create(Object value, SuspendCallback completion) {
        return new InappPurchasesCoroutine(this.module, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh task directly with the unit value instead of running this instance.
        InappPurchasesCoroutine inappPurchasesCoroutine = (InappPurchasesCoroutine) create((TaskScope) scope, (SuspendCallback) completion);
        UnitValue unit = UnitValue.INSTANCE;


        return inappPurchasesCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        i0_2.o(result);
        BillingModule billingModule = ((WebBridge) this.module).getBillingModule();
        LazyValue key = BillingModule.coroutineKey;
        return billingModule.getPurchases(false);
    }
}
