// Stands in for the Play Billing library's ConsumeResult (the answer of the suspend consume).
package playbilling;

import billing.BillingResult;

public final class ConsumeResult {

    public final BillingResult billingResult;
    public final String purchaseToken;

    public ConsumeResult(BillingResult billingResult, String purchaseToken) {
        this.billingResult = billingResult;
        this.purchaseToken = purchaseToken;
    }
}
