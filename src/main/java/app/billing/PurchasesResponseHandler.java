/*
 * Adapts a callback-style purchases query to a coroutine. On the store's response it keeps the
 * billing result and purchase list in two shared refs, logs any failure, and resumes the waiting
 * continuation with both as a Pair. It resumes on every response, success or not, so the caller
 * decides what a non-zero code means.
 */
package app.billing;

import android.util.Log;

import java.util.List;

import billing.BillingResult;
import internal.Checks;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CancellableContinuation;
import playbilling.PurchasesResponseListener;

public final class PurchasesResponseHandler implements PurchasesResponseListener {
    public final Ref.ObjectRef billingResultRef;
    public final Ref.ObjectRef purchasesRef;
    public final BillingModule billingModule;
    public final Continuation callback;

    public PurchasesResponseHandler(
            Ref.ObjectRef billingResultRef, 
            Ref.ObjectRef purchasesRef,
            BillingModule billingModule, 
            CancellableContinuation callback
    ) {
        this.billingResultRef = billingResultRef;
        this.purchasesRef = purchasesRef;
        this.billingModule = billingModule;
        this.callback = callback;
    }

    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        Checks.checkNotNullParameter(billingResult, "billingResult");
        Checks.checkNotNullParameter(purchases, "purchases");

        // Both refs are filled before resuming, so whoever holds them sees the same values as the
        // Pair.
        billingResultRef.element = billingResult;
        purchasesRef.element = purchases;

        BillingResult br = (BillingResult) billingResultRef.element;

        if (br == null) {
            Checks.throwUninitializedPropertyAccessException("br");
            throw null;
        }

        if (br.responseCode != 0) {
            billingModule.getClass();

            if (billingResultRef.element == null) {
                Checks.throwUninitializedPropertyAccessException("br");
                throw null;
            }

            StringBuilder sb = new StringBuilder("Problem getting purchases: ");
            sb.append(((BillingResult) billingResultRef.element).debugMessage);

            Log.e("BillingModule", sb.toString());
        }


        // The BillingResult comes first and the list second, the order in which getPurchases
        // unpacks the Pair it receives.
        Pair pair = new Pair(
                billingResultRef.element, 
                purchasesRef.element
        );

        callback.resumeWith(pair);
    }
}
