package app.billing

import androidx.emoji2.text.t_2
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import playbilling.ConsumeResult
import playbilling.consumePurchase

/**
 * Makes the same consumePurchase call as ConsumeProductCoroutine.
 */
class ConsumePurchaseCoroutine(val module: BillingModule, val params: t_2, c: Continuation<*>?) : suspend (CoroutineScope) -> ConsumeResult {
    override suspend fun invoke(scope: CoroutineScope) = with(module) { consumePurchase(billingClient, params) }
}
