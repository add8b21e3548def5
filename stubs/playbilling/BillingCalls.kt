// Stands in for the Play Billing library's Kotlin extensions: the suspend product details query
// and the suspend consume, each run on the client's executor against the Play Store service.
package playbilling

import billing.BillingClient
import billing.BillingErrors
import billing.BillingResponseCodes
import billing.BillingResult
import billing.ProductDetails
import java.util.concurrent.Callable
import kotlinx.coroutines.CompletableDeferred

suspend fun queryProductDetails(client: BillingClient, params: QueryProductParams): ProductDetailsResult =
    call(client, 7, { ProductDetailsResult(it, null) }) { service ->
        val type = params.productList.firstOrNull()?.productType ?: "inapp"
        val answer = service.getProductDetails(type, params.productList.map { it.productId })
        val result = result(answer)
        val details = answer.getStringArrayList("DETAILS_LIST")?.map { ProductDetails(it) }
        ProductDetailsResult(result, if (result.responseCode == 0) details.orEmpty() else null)
    }

suspend fun consumePurchase(client: BillingClient, params: CallParams): ConsumeResult {
    val token = params.purchaseToken
    if (token.isNullOrEmpty()) {
        client.logEvent(BillingErrors.create(26, 4, BillingResponseCodes.INVALID_PURCHASE_TOKEN))
        return ConsumeResult(BillingResponseCodes.INVALID_PURCHASE_TOKEN, token)
    }
    return call(client, 4, { ConsumeResult(it, token) }) { service ->
        ConsumeResult(BillingResponseCodes.fromResponse(service.consume(token), ""), token)
    }
}

private fun result(answer: android.os.Bundle) = BillingResponseCodes.fromResponse(
    com.google.android.gms.internal.play_billing.BillingLogger.getResponseCode(answer, "BillingClient"),
    com.google.android.gms.internal.play_billing.BillingLogger.getDebugMessage(answer, "BillingClient"))

/** Runs work on the client's executor; the answer (or a failure's) arrives on the callback thread. */
private suspend fun <T> call(client: BillingClient, op: Int, failed: (BillingResult) -> T,
        work: (BillingService) -> T): T {
    if (!client.isReady()) {
        client.logEvent(BillingErrors.create(2, op, BillingResponseCodes.DISCONNECTED))
        return failed(BillingResponseCodes.DISCONNECTED)
    }
    val answer = CompletableDeferred<T>()
    val task = Callable {
        val value = try {
            work(client.service)
        } catch (e: Exception) {
            client.logEvent(BillingErrors.create(5, op, BillingResponseCodes.DISCONNECTED))
            failed(BillingResponseCodes.DISCONNECTED)
        }
        client.callbackHandler.post { answer.complete(value) }
    }
    val timeout = Runnable {
        client.logEvent(BillingErrors.create(4, op, BillingResponseCodes.TIMEOUT))
        answer.complete(failed(BillingResponseCodes.TIMEOUT))
    }
    if (client.submit(task, 30000L, timeout, client.callbackHandler) == null) {
        val result = client.unscheduledResult()
        client.logEvent(BillingErrors.create(25, op, result))
        return failed(result)
    }
    return answer.await()
}
