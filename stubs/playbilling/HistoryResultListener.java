// Stands in for the Play Billing library's listener behind the suspend purchase history query:
// it completes the awaited result.
package playbilling;

import billing.BillingResult;

import java.util.List;

import kotlinx.coroutines.CompletableDeferred;

public final class HistoryResultListener implements PurchaseHistoryResponseListener {

    private final CompletableDeferred<PurchaseHistoryResult> deferred;

    public HistoryResultListener(CompletableDeferred<PurchaseHistoryResult> deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List records) {
        deferred.complete(new PurchaseHistoryResult(result, records));
    }
}
