/*
 * Acknowledges a purchase from a coroutine by suspending on a cancellable continuation. Three
 * pre-checks (client ready, non-empty token, acknowledge supported) each log an error event and
 * resume at once with a fixed result. Otherwise the call is submitted with a 30000 ms timeout, and
 * the completer resumes the continuation when the service answers or the timeout handler runs. A
 * null from submit means nothing was scheduled, so that branch resumes the continuation itself.
 */
package app.billing

import android.text.TextUtils
import billing.BillingErrors
import billing.BillingResponseCodes
import billing.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import playbilling.CallParams
import playbilling.ServiceCall
import playbilling.TimeoutAnswer

/**
 * Check failures resume right away with their result; otherwise completer resumes once the acknowledge
 * call answers.
 */
class AcknowledgePurchaseCoroutine(val module: BillingModule, val purchase: Purchase, c: Continuation<*>?) : suspend (CoroutineScope) -> BillingResult {
    override suspend fun invoke(scope: CoroutineScope) = with(module) { suspendCancellableCoroutine<BillingResult> { continuation ->
    val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
    // Starts at 2 for the disconnected case; every later branch overwrites it before logging.
    var errorCode = 2
    val consumeParams = CallParams(2).apply {
        this.purchaseToken = purchaseToken
    }
    val billingClient = billingClient
    val completer = AcknowledgeResponseHandler(continuation)
    val billingResult: BillingResult
    if (!billingClient.isReady()) {
        billingResult = BillingResponseCodes.DISCONNECTED
        billingClient.logEvent(BillingErrors.create(errorCode, 3, billingResult))
        continuation.resume(billingResult)
        return@suspendCancellableCoroutine
    } else if (TextUtils.isEmpty(consumeParams.purchaseToken)) {
        com.google.android.gms.internal.play_billing.BillingLogger.warn("BillingClient", "Please provide a valid purchase token.")
        billingResult = BillingResponseCodes.INVALID_PURCHASE_TOKEN
        errorCode = 26
        billingClient.logEvent(BillingErrors.create(errorCode, 3, billingResult))
        continuation.resume(billingResult)
    }else  if (!billingClient.acknowledgeSupported) {
        billingResult = BillingResponseCodes.ACKNOWLEDGE_UNSUPPORTED
        errorCode = 27
        billingClient.logEvent(BillingErrors.create(errorCode, 3, billingResult))
        continuation.resume(billingResult)

    }else if (billingClient.submit(ServiceCall(billingClient, consumeParams, completer, 5), 30000L, TimeoutAnswer(billingClient, completer, 8), billingClient.callbackHandler) == null) {
        billingResult = billingClient.unscheduledResult()
        errorCode = 25
        billingClient.logEvent(BillingErrors.create(errorCode, 3, billingResult))
        continuation.resume(billingResult)
    }
}
}
}
