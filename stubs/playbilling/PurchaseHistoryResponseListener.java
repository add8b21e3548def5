// Stands in for the Play Billing library's PurchaseHistoryResponseListener: the listener of a purchase history query (records may be null).
package playbilling;

import billing.BillingResult;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult result, List records);
}
