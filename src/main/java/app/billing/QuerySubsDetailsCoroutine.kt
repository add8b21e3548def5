package app.billing

import kotlin.jvm.internal.Ref

internal suspend fun BillingModule.QuerySubsDetailsCoroutine(productDetail: Ref.ObjectRef<Any>) {
    val billingClient = billingClient
    val productDetailsParams = androidx.lifecycle.t_2.d().queryProductDetailsParamsSUBS
    // Stores the fetched subscription result in the shared ref for the caller.
    productDetail.element = v3.v_2.S(billingClient, productDetailsParams)
}
