/*
 * Makes the same suspendable consume call as the other consume wrapper: invoke passes the module's
 * billingClient and the stored params to consumePurchase and returns its ConsumeResult directly.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import playbilling.CallParams
import playbilling.ConsumeResult
import playbilling.consumePurchase

/**
 * Makes the same consumePurchase call as ConsumeProductCoroutine.
 */
class ConsumePurchaseCoroutine(val module: BillingModule, val params: CallParams, c: Continuation<*>?) : suspend (CoroutineScope) -> ConsumeResult {
    override suspend fun invoke(scope: CoroutineScope) = with(module) { consumePurchase(billingClient, params) }
}
