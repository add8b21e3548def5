package app.billing;

/**
 * Single shared BillingModule, created once when this class first loads.
 */
public abstract class StoreHolder {
    public static final BillingModule instance = new BillingModule();
}
