package app.billing

import androidx.emoji2.text.t_2

/**
 * Makes the same v3.v_2.n call as BillingConnectionCoroutine.
 */
internal suspend fun BillingModule.BillingRetryCoroutine(params: t_2) = v3.v_2.n(billingClient, params)
