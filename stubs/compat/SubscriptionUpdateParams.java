// Stands in for the Play Billing library's BillingFlowParams.SubscriptionUpdateParams.
package compat;

public final class SubscriptionUpdateParams {

    public Object oldPurchaseToken;
    public int replacementMode;
    public Object externalTransactionId;

    public SubscriptionUpdateParams(int unused) {
    }
}
