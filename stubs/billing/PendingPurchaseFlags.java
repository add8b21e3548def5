// Stands in for the Play Billing library's pending purchases parameters.
package billing;

public final class PendingPurchaseFlags {

    public boolean oneTimePurchases = true;
    public boolean subscriptions;
}
