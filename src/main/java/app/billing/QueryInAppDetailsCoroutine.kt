/*
 * Loads in-app product details using the params kept on StoreHolder.instance. The result is
 * written into the caller's Ref rather than returned, so the caller reads productDetail.element
 * after this finishes.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import playbilling.queryProductDetails

class InappDetailsCoroutine(val productDetail: Ref.ObjectRef<Any>, val module: BillingModule, c: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(module) {
    val billingClient = billingClient
    val productDetailsParams = StoreHolder.instance.inappParams
    productDetail.element = queryProductDetails(billingClient, productDetailsParams)
}
}
