package app.billing

import androidx.emoji2.text.t_2

internal suspend fun BillingModule.QueryProductDetailsCoroutine(params: t_2): Any? {
    val billingClient = billingClient
    // A null product type throws before any client call.
    val productType = params.b
        ?: throw IllegalArgumentException("Product type must be set")

    val deferred = v3.n_2(null)
    val productDetailsResponseListener = q1.b_2(deferred)

    val billingResult: q1.g_2
    val errorCode: Int
    // A disconnected client is logged with code 2 and answered through the same listener with null
    // details.
    if (!billingClient.a()) {
        billingResult = q1.a0_2.j
        errorCode = 2
        billingClient.g(q1.y_2.a(errorCode, 11, billingResult))
        productDetailsResponseListener.c(billingResult, null)
    } else if (billingClient.f(q1.u_2(billingClient, productType, productDetailsResponseListener, 0), 30000L,
            i.h_2(billingClient, productDetailsResponseListener, 5), billingClient.b()) == null) {
        billingResult = billingClient.d()
        errorCode = 25
        billingClient.g(q1.y_2.a(errorCode, 11, billingResult))
        productDetailsResponseListener.c(billingResult, null)
    }
    return deferred.S()
}
