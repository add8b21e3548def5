/*
 * Queries owned purchases for one product type inside a cancellable suspension. The two Refs and
 * the continuation go to PurchasesResponseHandler, and nothing here resumes the continuation
 * directly. Each failure branch (client not ready, empty type, submit returning null) logs an
 * event and calls the handler with an empty list. A scheduled call reaches the handler through the
 * service answer or the 30000 ms timeout. The result is a Pair of untyped values.
 */
package app.billing

import android.text.TextUtils
import android.util.Log
import billing.BillingErrors
import billing.BillingResponseCodes
import billing.BillingResult
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import playbilling.CallParams
import playbilling.ServiceCall
import playbilling.TimeoutAnswer

class QueryPurchasesCoroutine(val module: BillingModule, val params: CallParams, c: Continuation<*>?) : suspend (CoroutineScope) -> Pair<Any?, Any?> {
    override suspend fun invoke(scope: CoroutineScope) = with(module) { suspendCancellableCoroutine<Pair<Any?, Any?>> { continuation ->
    Log.d("BillingModule", "queryPurchases")
    val purchasesRef: Ref.ObjectRef<Any> = Ref.ObjectRef()
    val billingResultRef: Ref.ObjectRef<Any> = Ref.ObjectRef()
    val completer = PurchasesResponseHandler(billingResultRef, purchasesRef, module, continuation)
    val billingClient = billingClient
    // A null type throws, while an empty but non-null type takes the invalid-type branch below.
    val productType = params.productType
        ?: throw IllegalArgumentException("Product type must be set")
    val billingResult: BillingResult
    val errorCode: Int
    if (!billingClient.isReady()) {
        billingResult = BillingResponseCodes.DISCONNECTED
        errorCode = 2
        billingClient.logEvent(BillingErrors.create(errorCode, 9, billingResult))
        completer.onQueryPurchasesResponse(billingResult, emptyList<Any>())
    } else if (TextUtils.isEmpty(productType)) {
        com.google.android.gms.internal.play_billing.BillingLogger.warn("BillingClient", "Please provide a valid product type.")
        billingResult = BillingResponseCodes.INVALID_PRODUCT_TYPE
        errorCode = 50
        billingClient.logEvent(BillingErrors.create(errorCode, 9, billingResult))
        completer.onQueryPurchasesResponse(billingResult, emptyList<Any>())
    } else if (billingClient.submit(ServiceCall(billingClient, productType, completer, 3), 30000L, TimeoutAnswer(billingClient, completer, 4), billingClient.callbackHandler) == null) {
        billingResult = billingClient.unscheduledResult()
        errorCode = 25
        billingClient.logEvent(BillingErrors.create(errorCode, 9, billingResult))
        completer.onQueryPurchasesResponse(billingResult, emptyList<Any>())
    }

}
}
}
