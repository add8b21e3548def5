// Stands in for the Play Billing library's table of ready-made results (codes as its public API
// documents them: OK 0, USER_CANCELED 1, BILLING_UNAVAILABLE 3, DEVELOPER_ERROR 5, ERROR 6,
// SERVICE_DISCONNECTED -1, FEATURE_NOT_SUPPORTED -2, SERVICE_TIMEOUT -3).
package billing;

public final class BillingResponseCodes {

    public static final BillingResult OK = fromResponse(0, "");
    public static final BillingResult ALREADY_CONNECTING =
            fromResponse(5, "Client is already connecting to the billing service.");
    public static final BillingResult CLIENT_CLOSED = fromResponse(5, "Client was closed and can't be reused.");
    public static final BillingResult BILLING_UNAVAILABLE = fromResponse(3, "Billing service unavailable on device.");
    public static final BillingResult LISTENER_MISSING = fromResponse(5, "No purchases updated listener was given.");
    public static final BillingResult DISCONNECTED = fromResponse(-1, "Service connection is disconnected.");
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = unsupported("Subscriptions");
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = unsupported("Extra params for the buy intent");
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = unsupported("Multi-item purchases");
    public static final BillingResult PRODUCT_DETAILS_UNSUPPORTED = unsupported("Purchases with ProductDetails");
    public static final BillingResult OFFER_IDS_UNSUPPORTED = unsupported("Offer ids");
    public static final BillingResult ACKNOWLEDGE_UNSUPPORTED = unsupported("Acknowledging purchases");
    public static final BillingResult TIMEOUT = fromResponse(-3, "Timeout communicating with service.");
    public static final BillingResult INVALID_PURCHASE_TOKEN = fromResponse(5, "Invalid purchase token.");
    public static final BillingResult INVALID_PRODUCT_TYPE = fromResponse(5, "Invalid product type.");

    private BillingResponseCodes() {
    }

    public static BillingResult fromResponse(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    private static BillingResult unsupported(String feature) {
        return fromResponse(-2, feature + " not supported by the Play Store on this device.");
    }
}
