/*
 * Fetches purchase history for one product type and returns it once a listener completes a
 * CompletableDeferred. The listener gets its result from the scheduled service call or its 30000
 * ms timeout handler, or directly here when the client is not ready or submit returns null. Each
 * of these failures is logged first with its own error code.
 */
package app.billing

import billing.BillingErrors
import billing.BillingResponseCodes
import billing.BillingResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import playbilling.CallParams
import playbilling.HistoryResultListener
import playbilling.PurchaseHistoryResult
import playbilling.ServiceCall
import playbilling.TimeoutAnswer

class PurchaseHistoryCoroutine(val module: BillingModule, val params: CallParams, c: Continuation<*>?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? { with(module) {
    val billingClient = billingClient
    val productType = params.productType
        ?: throw IllegalArgumentException("Product type must be set")

    val deferred = CompletableDeferred<PurchaseHistoryResult>()
    val productDetailsResponseListener = HistoryResultListener(deferred)

    val billingResult: BillingResult
    val errorCode: Int
    if (!billingClient.isReady()) {
        billingResult = BillingResponseCodes.DISCONNECTED
        errorCode = 2
        billingClient.logEvent(BillingErrors.create(errorCode, 11, billingResult))
        productDetailsResponseListener.onPurchaseHistoryResponse(billingResult, null)
    } else if (billingClient.submit(ServiceCall(billingClient, productType, productDetailsResponseListener, 0), 30000L,
            TimeoutAnswer(billingClient, productDetailsResponseListener, 5), billingClient.callbackHandler) == null) {
        billingResult = billingClient.unscheduledResult()
        errorCode = 25
        billingClient.logEvent(BillingErrors.create(errorCode, 11, billingResult))
        productDetailsResponseListener.onPurchaseHistoryResponse(billingResult, null)
    }
    // Suspends until the listener completes the deferred; on the scheduled path that waits for the
    // service call or its timeout to answer.
    return deferred.await()
}
}
}
