// Stands in for the Play Billing library's PurchaseHistoryResult.
package playbilling;

import billing.BillingResult;

import java.util.List;

public final class PurchaseHistoryResult {

    public final BillingResult billingResult;
    public final List purchaseHistoryRecordList;

    public PurchaseHistoryResult(BillingResult billingResult, List purchaseHistoryRecordList) {
        this.billingResult = billingResult;
        this.purchaseHistoryRecordList = purchaseHistoryRecordList;
    }
}
