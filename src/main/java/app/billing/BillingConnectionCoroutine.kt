package app.billing

import androidx.emoji2.text.t_2

/**
 * Delegates to v3.v_2.n with this module's billingClient, returning its result.
 */
internal suspend fun BillingModule.BillingConnectionCoroutine(params: t_2) = v3.v_2.n(billingClient, params)
