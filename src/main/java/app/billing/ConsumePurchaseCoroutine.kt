package app.billing

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Check failures resume right away with their result; otherwise completer resumes once the consume
 * call answers.
 */
internal suspend fun BillingModule.ConsumePurchaseCoroutine(purchase: Purchase) = suspendCancellableCoroutine<q1.g_2> { continuation ->
    val purchaseToken = purchase.b() ?: throw IllegalArgumentException("Purchase token must be set")
    // Starts at 2, the code logged for a disconnected client.
    var errorCode = 2
    val consumeParams = androidx.emoji2.text.t_2(2, 0).apply {
        b = purchaseToken
    }
    val billingClient = billingClient
    val completer = ConsumeResponseHandler(continuation)
    val billingResult: q1.g_2
    if (!billingClient.a()) {
        billingResult = q1.a0_2.j
        // Every log entry here carries 3 for this operation.
        billingClient.g(q1.y_2.a(errorCode, 3, billingResult))
        continuation.resume(billingResult)
        return@suspendCancellableCoroutine
    } else if (TextUtils.isEmpty(consumeParams.c())) {
        com.google.android.gms.internal.play_billing.s_2.f("BillingClient", "Please provide a valid purchase token.")
        billingResult = q1.a0_2.g
        errorCode = 26
        billingClient.g(q1.y_2.a(errorCode, 3, billingResult))
        continuation.resume(billingResult)
    }else  if (!billingClient.l) {
        billingResult = q1.a0_2.b
        errorCode = 27
        billingClient.g(q1.y_2.a(errorCode, 3, billingResult))
        continuation.resume(billingResult)

    }else if (billingClient.f(q1.u_2(billingClient, consumeParams, completer, 5), 30000L, i.h_2(billingClient, completer, 8), billingClient.b()) == null) {
        billingResult = billingClient.d()
        errorCode = 25
        billingClient.g(q1.y_2.a(errorCode, 3, billingResult))
        continuation.resume(billingResult)
    }
}
