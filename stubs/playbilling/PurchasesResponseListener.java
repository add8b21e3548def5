// Stands in for the Play Billing library's PurchasesResponseListener: the listener of a purchases query.
package playbilling;

import billing.BillingResult;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult result, List purchases);
}
