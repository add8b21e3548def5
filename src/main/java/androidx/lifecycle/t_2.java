package androidx.lifecycle;

import app.billing.BillingModule;
import app.billing.ModuleHolder;
import app.billing.StoreHolder;
import app.billing.WebBridge;

/**
 * The app's shared instances under the short name its code reaches them by: d() is the shared
 * BillingModule, e() the shared WebBridge.
 */
public final class t_2 {

    private t_2() {
    }

    public static BillingModule d() {
        return StoreHolder.instance;
    }

    public static WebBridge e() {
        return ModuleHolder.instance;
    }
}
