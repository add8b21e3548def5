package app.billing

import android.text.TextUtils
import android.util.Log
import androidx.emoji2.text.t_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The continuation is resumed only through completer; each branch either schedules the query or
 * calls completer directly.
 */
internal suspend fun BillingModule.QueryPurchasesCoroutine(params: t_2) = suspendCancellableCoroutine<Unit> { continuation ->
    Log.d("BillingModule", "queryPurchases")
    // Held by reference so PurchasesResponseHandler can store its results into them.
    val productDetail: Ref.ObjectRef<Any> = Ref.ObjectRef()
    val purchases: Ref.ObjectRef<Any> = Ref.ObjectRef()
    val completer = PurchasesResponseHandler(purchases, productDetail, this@QueryPurchasesCoroutine, continuation)
    val billingClient = billingClient
    val productType = params.b
        ?: throw IllegalArgumentException("Product type must be set")
    val billingResult: q1.g_2
    val errorCode: Int
    if (!billingClient.a()) {
        billingResult = q1.a0_2.j
        errorCode = 2
        // Every log entry here carries 9 for this operation, beside the error code.
        billingClient.g(q1.y_2.a(errorCode, 9, billingResult))
        completer.a(billingResult, com.google.android.gms.internal.play_billing.j_2.g)
    } else if (TextUtils.isEmpty(productType)) {
        com.google.android.gms.internal.play_billing.s_2.f("BillingClient", "Please provide a valid product type.")
        billingResult = q1.a0_2.e
        errorCode = 50
        billingClient.g(q1.y_2.a(errorCode, 9, billingResult))
        completer.a(billingResult, com.google.android.gms.internal.play_billing.j_2.g)
    } else if (billingClient.f(q1.u_2(billingClient, productType, completer, 3), 30000L, i.h_2(billingClient, completer, 4), billingClient.b()) == null) {
        billingResult = billingClient.d()
        errorCode = 25
        billingClient.g(q1.y_2.a(errorCode, 9, billingResult))
        completer.a(billingResult, com.google.android.gms.internal.play_billing.j_2.g)
    }

}
