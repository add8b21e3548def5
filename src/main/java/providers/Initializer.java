package providers;

import app.billing.StoreHolder;
import kotlin.jvm.functions.Function0;

/**
 * Initializers of the app's lazy values: COROUTINE_KEY yields the shared BillingModule.
 */
public enum Initializer implements Function0 {
    COROUTINE_KEY;

    @Override
    public Object invoke() {
        return StoreHolder.instance;
    }
}
