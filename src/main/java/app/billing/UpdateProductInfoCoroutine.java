package app.billing;

import com.google.android.gms.internal.play_billing.i0_2;

import continuations.SuspendCallback;
import core.UnitValue;
import coroutines.TaskScope;
import functions.TwoArgFunction;
import tasks.SuspendTask;

/**
 * Suspend task that refreshes product details through the bridge's billing module. It returns the
 * shared details map, and its queries block.
 */
public final class UpdateProductInfoCoroutine extends SuspendTask implements TwoArgFunction {

    public final WebBridge module;

    public UpdateProductInfoCoroutine(WebBridge bridge, SuspendCallback completion) {
        super(2, completion);
        this.module = bridge;
    }


    @Override
    public final SuspendCallback create(Object value, SuspendCallback completion) {

        return new UpdateProductInfoCoroutine(this.module, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh task directly with the unit value instead of running this instance.
        UpdateProductInfoCoroutine inappPurchasesCoroutine = (UpdateProductInfoCoroutine) create((TaskScope) scope, (SuspendCallback) completion);
        UnitValue unit = UnitValue.INSTANCE;


        return inappPurchasesCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        i0_2.o(result);
        BillingModule billingModule = ((WebBridge) this.module).getBillingModule();
        
        return billingModule.updateProductInfo();
    }
}
