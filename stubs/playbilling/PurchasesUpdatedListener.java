// Stands in for the Play Billing library's PurchasesUpdatedListener: the listener of purchase updates.
package playbilling;

import billing.BillingResult;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult result, List purchases);
}
