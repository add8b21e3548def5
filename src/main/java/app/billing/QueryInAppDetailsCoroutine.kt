package app.billing

import kotlin.jvm.internal.Ref

internal suspend fun BillingModule.QueryInAppDetailsCoroutine(productDetail: Ref.ObjectRef<Any>) {
    val billingClient = billingClient
    val productDetailsParams = androidx.lifecycle.t_2.d().queryProductDetailsParamsINAPP
    // Stores the fetched in-app result in the shared ref for the caller.
    productDetail.element = v3.v_2.S(billingClient, productDetailsParams)
}
